/*
 * Holds a feed photo as read from JSON: its ids, link, like count and the scaled image URLs under
 * the "image" key. Only the like count can change after reading.
 */
package com.sydato.android.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * The photo of a photo post in the feed.
 */
public class Photo {

    @SerializedName("id")
    private int id;

    /**
     * Read from the "album" key as the album's id, not an album object.
     */
    @SerializedName("album")
    private int albumId;

    @SerializedName("url")
    private String url;

    @SerializedName("like_count")
    private int likeCount;

    @SerializedName("image")
    private Image image;

    public int getId() {
        return id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getUrl() {
        return url;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Lets the count be changed on the device, for example after a like, without reading the photo
     * again.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public Image getImage() {
        return image;
    }

    /**
     * URLs of the photo's scaled versions.
     */
    public static class Image {

        @SerializedName("medium_url")
        private String mediumUrl;

        @SerializedName("large_url")
        private String largeUrl;

        public String getMediumUrl() {
            return mediumUrl;
        }

        public String getLargeUrl() {
            return largeUrl;
        }
    }
}
