/*
 * Shows the weekday and the full date on the left, and the start time alone in the bold right
 * slot, with a divider.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * A session with a start only: the day, then the start time.
 */
public class NoEndTime extends ViewModel {

    private final LocalDate date;
    private final LocalTime time;

    public NoEndTime(LocalDate date, LocalTime time) {
        this.date = date;
        this.time = time;
    }

    @Override
    public String getBoldLeft() {
        return weekday(date);
    }

    @Override
    public String getLeft() {
        return date(date);
    }

    @Override
    public String getBoldRight() {
        return time(time);
    }

    @Override
    public String getRight() {
        // There is no end time, so the plain right slot always stays empty.
        return null;
    }

    @Override
    public boolean getShowDivider() {
        return true;
    }
}
