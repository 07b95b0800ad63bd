/*
 * Builds all share text once, in the constructor, from resources and the guide, so later changes
 * to the guide object do not change what is shared. getTrackerEvent builds a new analytics event
 * on each call.
 */
package com.sydato.android.model;

import android.content.res.Resources;

import com.sydato.android.R;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.Guide;

/**
 * Shares a guide's name and link.
 */
public class GuideShareable implements Sharer.Shareable {

    private final long guideId;
    private final String message;
    private final String title;
    private final String content;

    public GuideShareable(Resources resources, Guide guide) {
        this.guideId = guide.getId();
        this.message = resources.getString(R.string.SHARE_ON);
        this.title = guide.getName();
        this.content = "http://" + resources.getString(R.string.app_host_http) + "/guide/" + guideId + "/";
    }

    @Override
    public String getShareMessage() {
        return message;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public TrackerEvent getTrackerEvent() {
        // The guide id is sent twice, as guide_id and as content_id, alongside content_type Guide.
        return new TrackerEventBuilder()
            .setEvent("SocialShare")
            .addProperty("guide_id", guideId)
            .addProperty("content_type", "Guide")
            .addProperty("content_id", guideId)
            .build();
    }
}
