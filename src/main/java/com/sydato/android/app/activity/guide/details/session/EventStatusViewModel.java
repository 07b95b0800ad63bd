/*
 * Turns a session's open spaces, capacity and waitlist flag into three states that exclude each
 * other: open registration, open waitlist, or full. Exactly one of the three checks is true for
 * any input.
 */
package com.sydato.android.app.activity.guide.details.session;

/**
 * Whether a limited session still has places, or only its waitlist, or neither. A session
 * without a capacity (-1) always has places.
 */
public class EventStatusViewModel {

    private final int openSpaces;
    private final int maxCapacity;
    private final boolean waitlist;

    public EventStatusViewModel(int openSpaces, int maxCapacity, boolean waitlist) {
        this.openSpaces = openSpaces;
        this.maxCapacity = maxCapacity;
        this.waitlist = waitlist;
    }

    public EventStatusViewModel(EventLimitedData data) {
        this(data.getOpenSpaces(), data.getMaxCapacity(), data.getWaitList());
    }

    public boolean isOpenRegistration() {
        // For example, maxCapacity 20 with openSpaces 0 gives false, while maxCapacity -1 gives
        // true whatever openSpaces is.
        return maxCapacity < 0 || openSpaces > 0;
    }

    /**
     * No places left and no waitlist to join.
     */
    public boolean isEventFull() {
        return !isOpenRegistration() && !waitlist;
    }

    /**
     * No places left, but the waitlist can be joined.
     */
    public boolean isOpenWaitlist() {
        return !isOpenRegistration() && waitlist;
    }
}
