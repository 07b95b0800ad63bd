/*
 * Shows the start day and time on the left and the end day and time on the right, with a divider
 * between them. Both days use the short date form.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDateTime;

/**
 * A session over several days: start day and time on the left, end day and time on the right;
 * all-day sessions show the days alone.
 */
public class MultiDay extends ViewModel {

    private final LocalDateTime start;
    private final LocalDateTime end;
    private final boolean allDay;

    public MultiDay(LocalDateTime start, LocalDateTime end, boolean allDay) {
        this.start = start;
        this.end = end;
        this.allDay = allDay;
    }

    @Override
    public String getBoldLeft() {
        return shortDate(start.toLocalDate());
    }

    @Override
    public String getLeft() {
        // For an all-day session both time slots are null, so only the two days remain, for
        // example "Mon, Mar 3" and "Wed, Mar 5".
        return allDay ? null : time(start.toLocalTime());
    }

    @Override
    public String getBoldRight() {
        return shortDate(end.toLocalDate());
    }

    @Override
    public String getRight() {
        return allDay ? null : time(end.toLocalTime());
    }

    @Override
    public boolean getShowDivider() {
        return true;
    }
}
