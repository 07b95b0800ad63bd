/*
 * Which payload fields are set depends on the constructor used: type only, a card, an uploaded
 * post with its temporary id and placeholder, or a photo or album photo with a like flag. Every
 * field a constructor does not set stays null, or false for photoLiked. Subscribers therefore
 * switch on getEventType and then check which getter returns non-null. Both photo constructors fix
 * the type to UPDATED_POST.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.model.AlbumPhoto;

/**
 * A change in the feed: a card created, updated, deleted, copied or checked in, a like, or a
 * photo whose like state changed. A photo post that finished uploading also carries the temporary
 * id and the placeholder post it replaces.
 */
public class FeedEvent {

    public enum EventType {
        CREATED,
        DELETED,
        UPDATED_POST,
        COPY,
        LIKED,
        UNLIKED,
        CHECKED_IN,
        CHECK_IN_ERROR,
        SESSION_UPDATED,
        JOIN_THE_FUN
    }

    /**
     * The only final field; the type cannot change after construction, but the temporary post id
     * can.
     */
    private final EventType eventType;
    private FeedCard feedItem;
    private FeedCard oldFeedItem;
    /**
     * Boxed so that null can mean no temporary id, which is the case for every constructor except
     * the post-replacement one.
     */
    private Integer tempPostId;
    private Photo photo;
    private AlbumPhoto albumPhoto;
    /**
     * Only meaningful when photo or albumPhoto is set; otherwise it stays false.
     */
    private boolean photoLiked;

    public FeedEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public FeedEvent(FeedCard feedItem, EventType eventType) {
        this.feedItem = feedItem;
        this.eventType = eventType;
    }

    /**
     * The only constructor that sets oldFeedItem and tempPostId, so subscribers can find the
     * placeholder by its temporary id and swap in post.
     */
    public FeedEvent(Post post, EventType eventType, Integer tempPostId, Post oldPost) {
        this.feedItem = post;
        this.eventType = eventType;
        this.tempPostId = tempPostId;
        this.oldFeedItem = oldPost;
    }

    /**
     * The like state of a photo changed; the feed updates the post that shows it.
     */
    public FeedEvent(Photo photo, boolean photoLiked) {
        this.photo = photo;
        this.photoLiked = photoLiked;
        this.eventType = EventType.UPDATED_POST;
    }

    /**
     * Same UPDATED_POST type as the Photo variant, so subscribers tell them apart by whether
     * getPhoto or getAlbumPhoto returns non-null.
     */
    public FeedEvent(AlbumPhoto albumPhoto, boolean photoLiked) {
        this.albumPhoto = albumPhoto;
        this.photoLiked = photoLiked;
        this.eventType = EventType.UPDATED_POST;
    }

    public EventType getEventType() {
        return eventType;
    }

    public FeedCard getFeedItem() {
        return feedItem;
    }

    public FeedCard getOldFeedItem() {
        return oldFeedItem;
    }

    public Integer getTempPostId() {
        return tempPostId;
    }

    /**
     * Takes a primitive int, so it can set a temporary id after construction but never reset it to
     * null.
     */
    public void setTempPostId(int tempPostId) {
        this.tempPostId = tempPostId;
    }

    public Photo getPhoto() {
        return photo;
    }

    public AlbumPhoto getAlbumPhoto() {
        return albumPhoto;
    }

    public boolean isPhotoLiked() {
        return photoLiked;
    }
}
