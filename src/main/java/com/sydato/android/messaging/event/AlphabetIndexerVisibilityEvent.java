/*
 * Immutable event whose single flag, fixed at construction, tells subscribers whether to show or
 * hide the indexer.
 */
package com.sydato.android.messaging.event;

public class AlphabetIndexerVisibilityEvent {

    private final boolean shouldShow;

    public AlphabetIndexerVisibilityEvent(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public boolean getShouldShow() {
        return shouldShow;
    }
}
