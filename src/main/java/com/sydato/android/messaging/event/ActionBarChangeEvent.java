/*
 * Immutable carrier: the visibility value is fixed when the event is built and only read back.
 */
package com.sydato.android.messaging.event;

/**
 * Asks the details screen to show (View.VISIBLE) or hide (View.GONE) its tinted action bar.
 */
public class ActionBarChangeEvent {

    private final int visibility;

    public ActionBarChangeEvent(int visibility) {
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }
}
