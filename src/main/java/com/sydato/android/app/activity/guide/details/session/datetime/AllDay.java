/*
 * Fills the left slots with the weekday (bold) and the full date of a single day. It leaves both
 * right slots empty and hides the divider, because there is no time to show.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDate;

/**
 * A session that takes up one whole day: the day alone, no times.
 */
public class AllDay extends ViewModel {

    private final LocalDate date;

    public AllDay(LocalDate date) {
        this.date = date;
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
        return null;
    }

    @Override
    public String getRight() {
        return null;
    }

    @Override
    public boolean getShowDivider() {
        return false;
    }
}
