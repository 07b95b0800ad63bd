/*
 * A user post, read for card type "comment" and shown as view type 1. A post written on this
 * device keeps its picked bitmap and album id so the adapter can start the upload; a localAlbumId
 * of -1 means nothing is pending.
 */
package com.sydato.android.feed.model.card;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.DateUtil;

import java.util.Date;
import java.util.Map;

/**
 * A user's post, optionally with a photo. A post whose photo is still uploading holds the picked
 * bitmap and the target album locally.
 */
public class Post extends Posting {

    @SerializedName("text")
    protected String text;

    @SerializedName("author")
    protected User author;

    @SerializedName("photo")
    protected Photo photo;

    /**
     * ISO 8601 creation time.
     */
    @SerializedName("created_at")
    protected String createdAt;

    /**
     * Transient, so Gson leaves it out of the parcel JSON; a parcelled post comes back without its
     * bitmap and no longer counts as pending.
     */
    protected transient Bitmap localBitmap;
    protected int localAlbumId = -1;

    public Post() {
    }

    /**
     * A photo post written on this device, shown under a temporary id until its upload gives the
     * server's post.
     */
    public Post(int tempId, String text, Map<String, Tag> tags, User author, Bitmap localBitmap, int localAlbumId) {
        // Set by hand so getCardViewType gives 1 and the adapter shows it as a post.
        this.cardType = "comment";
        this.id = tempId;
        this.text = text;
        this.tags = tags;
        this.author = author;
        this.createdAt = DateUtil.dateToIso8601String(new Date());
        this.localBitmap = localBitmap;
        this.localAlbumId = localAlbumId;
    }

    public String getText() {
        return text;
    }

    public User getAuthor() {
        return author;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Bitmap getLocalBitmap() {
        return localBitmap;
    }

    public int getLocalAlbumId() {
        return localAlbumId;
    }

    /**
     * getCardViewType reads this field, so changing it changes the row type the card maps to.
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
