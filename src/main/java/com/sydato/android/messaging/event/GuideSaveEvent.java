/*
 * Base for guide save events, keyed by product identifier. post sends the event on the default
 * EventBus.
 */
package com.sydato.android.messaging.event;

import de.greenrobot.event.EventBus;

public class GuideSaveEvent {

    public void post() {
        EventBus.getDefault().post(this);
    }

    public final String productIdentifier;

    protected GuideSaveEvent(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
