/*
 * Immutable message holding a reminder lead time in minutes, stored as given with no range check.
 */
package com.sydato.android.app.activity.guide.details.session;

/**
 * A reminder lead time picked in the reminder sheet, in minutes.
 */
public class ReminderTimeSelectedEvent {

    private final long minutes;

    public ReminderTimeSelectedEvent(long minutes) {
        this.minutes = minutes;
    }

    public long getMinutes() {
        return minutes;
    }
}
