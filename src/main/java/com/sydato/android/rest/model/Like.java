/*
 * Gson model of a like that keeps the content type as the server's string key and converts it to
 * and from NaturalKey.ContentType in its accessors.
 */
package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * The current user's like of one object, keyed by content type and object id.
 */
public class Like {

    @SerializedName("object_id")
    private int mObjectId;

    @SerializedName("content_type")
    private String mContentType;

    @SerializedName("liked")
    private boolean mLiked;

    public Like() {
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        mObjectId = objectId;
    }

    public NaturalKey.ContentType getContentType() {
        // Reverse lookup through NaturalKey: "photo" gives PHOTO, while a key with no match, or a
        // missing one, gives null.
        return NaturalKey.getContentTypeForString(mContentType);
    }

    public void setContentType(NaturalKey.ContentType contentType) {
        mContentType = NaturalKey.sContentTypeMap.get(contentType);
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setLiked(boolean liked) {
        mLiked = liked;
    }
}
