/*
 * Save-failure event carrying a product identifier and guide id. It does not extend
 * GuideSaveEvent, so subscribers to that type do not receive it.
 */
package com.sydato.android.messaging.event;

import de.greenrobot.event.EventBus;

public class GuideSaveFailed {

    public final String productIdentifier;
    public final int guideId;

    public GuideSaveFailed(String productIdentifier, int guideId) {
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
