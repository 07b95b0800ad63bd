/*
 * An organizer's announcement, read for card type "admin_post" and shown as view type 2; as a
 * Posting it also carries an id, likes, comments and tags.
 */
package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;

/**
 * An announcement of the guide's organizer.
 */
public class AdminPost extends Posting {

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    /**
     * ISO 8601 time the announcement was sent.
     */
    @SerializedName("scheduled_send_time")
    private String scheduledSendTime;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getScheduledSendTime() {
        return scheduledSendTime;
    }
}
