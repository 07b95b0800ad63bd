/*
 * Immutable request body for a new feed post. Gson writes the product identifier, text, user id
 * and tags under the snake_case keys set on each field.
 */
package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Tag;

import java.util.List;

/**
 * Body of creating a feed post (FeedApi.createPost): a text by a user in a guide, with its tags.
 */
public class PostPayload {

    @SerializedName("product_identifier")
    private final String productIdentifier;

    @SerializedName("text")
    private final String text;

    @SerializedName("user_id")
    private final int userId;

    /**
     * Written as a JSON array of Tag objects in whatever form Gson gives Tag.
     */
    @SerializedName("tags")
    private final List<Tag> tags;

    public PostPayload(String productIdentifier, String text, int userId, List<Tag> tags) {
        this.productIdentifier = productIdentifier;
        this.text = text;
        this.userId = userId;
        this.tags = tags;
    }
}
