/*
 * Shows the weekday and the full date on the left, and the start-to-end range in the single bold
 * right slot, with a divider.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * A session that starts and ends on one day: the day, then start and end time, e.g. "9:00 AM –
 * 10:30 AM".
 */
public class SameDay extends ViewModel {

    private final LocalDate date;
    private final LocalTime start;
    private final LocalTime end;

    public SameDay(LocalDate date, LocalTime start, LocalTime end) {
        this.date = date;
        this.start = start;
        this.end = end;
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
        // Both times use the locale's short time style, joined by a spaced en dash. The plain
        // right slot stays empty because the range fills the bold one.
        return time(start) + " \u2013 " + time(end);
    }

    @Override
    public String getRight() {
        return null;
    }

    @Override
    public boolean getShowDivider() {
        return true;
    }
}
