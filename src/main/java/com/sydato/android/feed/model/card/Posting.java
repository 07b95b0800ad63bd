/*
 * Base of the cards that carry likes, comments and tags: posts, comments, admin posts and
 * sponsors. getCommentCount reads the size of the comments list, so it follows setComments.
 */
package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Tag;

import java.util.List;
import java.util.Map;

/**
 * A card that can be liked and commented on. Its tags are keyed by their tag representation.
 */
public abstract class Posting extends FeedCard {

    @SerializedName("id")
    protected int id;

    @SerializedName("like_count")
    protected int likeCount;

    @SerializedName("comments")
    protected List<Comment> comments;

    @SerializedName("tags")
    protected Map<String, Tag> tags;

    /**
     * Whether the current user likes it; kept on the device.
     */
    protected boolean liked;

    public int getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Lets the count follow a like on the device without reading the card again.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public int getCommentCount() {
        // A null list, as when the JSON has no comments, counts as zero.
        return comments != null ? comments.size() : 0;
    }

    public Map<String, Tag> getTags() {
        return tags;
    }
}
