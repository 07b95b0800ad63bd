/*
 * Gson model pairing the comment list under "comments" with the object's card under "feed_card".
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.FeedCard;

import java.util.List;

/**
 * The comments on an object, with the object's feed card when it is one.
 */
public class GetCommentsResponse {

    @SerializedName("comments")
    private List<Comment> comments;

    @SerializedName("feed_card")
    private FeedCard feedCard;

    public List<Comment> getComments() {
        return comments;
    }

    /**
     * Null when the response has no feed_card.
     */
    public FeedCard getFeedCard() {
        return feedCard;
    }
}
