/*
 * Save-started event carrying product identifier, guide id, name and owner id. GuideDetails can be
 * attached after construction.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.model.GuideDetails;

import de.greenrobot.event.EventBus;

public class GuideSaveStarted extends GuideSaveEvent {

    public final String name;
    public final int guideId;
    /**
     * Unlike the other fields, this one is public and mutable.
     */
    public long mOwnerId;

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

    public GuideSaveStarted(String productIdentifier, int guideId, String name, long ownerId) {
        super(productIdentifier);
        this.name = name;
        this.guideId = guideId;
        this.mOwnerId = ownerId;
    }

    private GuideDetails guideDetails;

    /**
     * Returns this, so details can be chained before posting, e.g. new
     * GuideSaveStarted(...).setGuideDetails(details).post().
     */
    public GuideSaveStarted setGuideDetails(GuideDetails guideDetails) {
        this.guideDetails = guideDetails;
        return this;
    }

    public GuideDetails getGuideDetails() {
        return guideDetails;
    }
}
