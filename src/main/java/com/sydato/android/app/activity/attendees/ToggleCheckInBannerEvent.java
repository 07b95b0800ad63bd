/*
 * Immutable message with a single flag: true asks to show the tip, false to hide it.
 */
package com.sydato.android.app.activity.attendees;

/**
 * Shows or hides the "check in to connect" tip above the attendee list.
 */
public class ToggleCheckInBannerEvent {

    private final boolean shouldShow;

    public ToggleCheckInBannerEvent(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public boolean getShouldShow() {
        return shouldShow;
    }
}
