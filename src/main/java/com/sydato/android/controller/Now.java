/*
 * Coordinates the jump to the current moment through posted events, where the day events move the
 * schedule. showNowTime records the date before it posts ShowNowTime. The day list can then ask
 * isNowTimePending once it has loaded and call onNowTimeShown afterwards. The pending date is one
 * static field shared by all callers, so a later showNowTime replaces an earlier one.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.messaging.event.Event;

import org.joda.time.LocalDate;

/**
 * Moves the schedule to the current day and then its list to the current time. Showing the
 * time waits until the day's list has loaded, so the day is kept as pending until then.
 */
public class Now {

    /**
     * Null when no time is waiting. It is compared with equals, so only the same calendar date
     * matches.
     */
    private static LocalDate pendingNowTimeDate;

    /**
     * Asked for by the user: the schedule says so when the event is not on today.
     */
    public static void showNowDate() {
        new ShowNowDateExplicit().post();
    }

    /**
     * Asked for by the schedule itself when it opens: nothing is said when the event is not on
     * today.
     */
    public static void showNowDateImplicit(Context context) {
        new ShowNowDateImplicit().post();
    }

    /**
     * Drops a current time still waiting to be shown, as when the schedule opens on another day.
     */
    public static void clearShowNowDateImplicit(Context context) {
        pendingNowTimeDate = null;
    }

    public static void showNowTime(LocalDate date) {
        // Set before posting, so a listener that handles the event at once already sees the date
        // as pending.
        pendingNowTimeDate = date;
        new ShowNowTime().post();
    }

    public static boolean isNowTimePending(LocalDate date) {
        return pendingNowTimeDate != null && pendingNowTimeDate.equals(date);
    }

    public static void onNowTimeShown() {
        pendingNowTimeDate = null;
    }

    public static class ShowNowDateExplicit extends Event {
    }

    public static class ShowNowDateImplicit extends Event {
    }

    public static class ShowNowTime extends Event {
    }

    /**
     * Today is after the event's last day.
     */
    public static class AfterEventException extends RuntimeException {
    }

    /**
     * Today is before the event's first day.
     */
    public static class BeforeEventException extends RuntimeException {
    }
}
