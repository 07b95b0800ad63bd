/*
 * A Post read with one extra key, object_id, naming what it comments on.
 */
package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a post, photo or other object, given by objectId.
 */
public class Comment extends Post {

    @SerializedName("object_id")
    protected int objectId;

    public int getObjectId() {
        return objectId;
    }
}
