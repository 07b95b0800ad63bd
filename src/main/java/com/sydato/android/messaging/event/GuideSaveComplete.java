/*
 * Save-finished event carrying the saved Guide. Its product identifier is read from the guide, so
 * the guide must not be null.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

public class GuideSaveComplete extends GuideSaveEvent {
    public final Guide guide;

    public GuideSaveComplete(Guide guide) {
        super(guide.getProductIdentifier());
        this.guide = guide;
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
