/*
 * Immutable request body for a comment on any content type. Unlike LikePayload it needs no custom
 * Gson, because the constructor stores the content type as its server string.
 */
package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.rest.model.NaturalKey;

import java.util.List;

/**
 * Creates a comment by a user on the object given by content type and id.
 */
public class PostingPayload {

    @SerializedName("product_identifier")
    private final String productIdentifier;

    @SerializedName("content_type")
    private final String contentType;

    @SerializedName("object_id")
    private final int objectId;

    @SerializedName("text")
    private final String text;

    @SerializedName("user_id")
    private final int userId;

    @SerializedName("tags")
    private final List<Tag> tags;

    public PostingPayload(String productIdentifier, NaturalKey.ContentType contentType, int objectId, String text, int userId, List<Tag> tags) {
        this.productIdentifier = productIdentifier;
        // Converted once here: COMMENT becomes "comment", and a null type stores null because an
        // EnumMap returns null for a null key.
        this.contentType = NaturalKey.sContentTypeMap.get(contentType);
        this.objectId = objectId;
        this.text = text;
        this.userId = userId;
        this.tags = tags;
    }
}
