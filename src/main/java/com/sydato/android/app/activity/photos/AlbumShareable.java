/*
 * Supplies the share message, subject, link and analytics event for sharing one photo album
 * through the Sharer.Shareable contract. All values except the event are fixed at construction
 * from the guide globals and the given album id, so later changes to the global guide do not reach
 * an existing instance.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.GlobalsUtil;

public class AlbumShareable implements Sharer.Shareable {
    /**
     * Read from GlobalsUtil once per instance; the link and the tracker event both use this same
     * value.
     */
    private final long guideId = GlobalsUtil.GUIDE_ID;
    private final long albumId;
    private final String message;
    private final String title;
    private final String content;

    public AlbumShareable(Context context, long albumId) {
        this.albumId = albumId;
        this.message = context.getString(R.string.SHARE_ON);

        // With no guide loaded, the subject is formatted with an empty name instead of failing.
        String guideName = GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getName() : "";
        this.title = context.getString(R.string.SHARE_MESSAGE_ALBUM_EMAIL_SUBJECT, guideName);

        // The path puts the guide id before the album id, so guide 7 and album 42 end in
        // "/guide/7/album/42".
        this.content = "http://share.example/guide/" + guideId + "/album/" + albumId;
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
        return new TrackerEventBuilder()
            .setEvent("SocialShare")
            .addProperty("guide_id", guideId)
            .addProperty("content_type", "Album")
            .addProperty("content_id", albumId)
            .build();
    }
}
