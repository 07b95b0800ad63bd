/*
 * Holds one activity alert as Gson reads it from JSON, each field bound to its key through
 * SerializedName. The content type is kept as the raw string and only converted through NaturalKey
 * when getContentType is called, and the read flag is the one field that can change after reading.
 */
package com.sydato.android.feed.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.NaturalKey;

/**
 * One alert of the user's activity feed: another user liked, commented on or tagged the user in
 * some content of a guide.
 */
public class ActivityFeedEvent {

    /**
     * Gson matches event_type to these constants by their SerializedName values; a string outside
     * the three is read as a null event type.
     */
    public enum EventType {
        @SerializedName("user_liked_content")
        USER_LIKED_CONTENT,
        @SerializedName("user_posted_comment")
        USER_POSTED_COMMENT,
        @SerializedName("user_tagged_other_user")
        USER_TAGGED_OTHER_USER
    }

    @SerializedName("id")
    private int id;

    @SerializedName("event_type")
    private EventType eventType;

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("object_id")
    private int objectId;

    @SerializedName("guide_id")
    private int guideId;

    @SerializedName("guide_name")
    private String guideName;

    /**
     * ISO 8601 time of the event.
     */
    @SerializedName("time")
    private String time;

    @SerializedName("user_avatar")
    private String userAvatar;

    @SerializedName("user_first_name")
    private String userFirstName;

    @SerializedName("user_last_name")
    private String userLastName;

    @SerializedName("read")
    private boolean read;

    public int getId() {
        return id;
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * Converts on every call, so the result always follows the string that was read;
     * getContentTypeString gives that string unchanged.
     */
    public NaturalKey.ContentType getContentType() {
        return NaturalKey.getContentTypeForString(contentType);
    }

    public String getContentTypeString() {
        return contentType;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getGuideId() {
        return guideId;
    }

    public String getGuideName() {
        return guideName;
    }

    public String getTime() {
        return time;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes only this object, so an alert can be marked read on the device without reading it
     * again.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
