/*
 * Event reporting a size value for the guide with the given product identifier, posted on the
 * default EventBus.
 */
package com.sydato.android.messaging.event;

import de.greenrobot.event.EventBus;

public class GuideSizeReceived extends GuideSaveEvent {

    public final int size;

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

    public GuideSizeReceived(String productIdentifier, int size) {
        super(productIdentifier);
        this.size = size;
    }
}
