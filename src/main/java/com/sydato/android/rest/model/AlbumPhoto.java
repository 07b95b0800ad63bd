/*
 * Holds one album photo as read from JSON by Gson through the @SerializedName keys, plus mIsLiked
 * and mRowPosition, which only the app sets. It can also be built from a feed Photo, and it is
 * Parcelable so it can travel in a Bundle or Intent: writeToParcel and the Parcel constructor walk
 * the fields in one fixed order, and CREATOR links the two.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * A photo of a guide's photo album. The liked flag and the row position are kept on the device.
 */
public class AlbumPhoto implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("album")
    private int mAlbumId;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("small")
    private String mSmall;

    @SerializedName("medium")
    private String mMedium;

    @SerializedName("large")
    private String mLarge;

    @SerializedName("caption")
    private String mCaption;

    @SerializedName("author")
    private User mAuthor;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("user_avatar")
    private String mUserAvatar;

    /**
     * Boxed, so it can hold null; it starts at 0 until Gson or a setter sets it.
     */
    @SerializedName("like_count")
    private Integer mLikeCount = 0;

    @SerializedName("tags")
    private Map<String, Tag> mTags;

    /**
     * Upload time in milliseconds since the epoch.
     */
    @SerializedName("uploaded")
    private long mUploaded;

    /**
     * Not among the named JSON fields; it is set through setIsLiked and is false by default.
     */
    private boolean mIsLiked;
    /**
     * Null until setRowPosition is called.
     */
    private Integer mRowPosition;

    public AlbumPhoto() {
    }

    /**
     * The album entry of a photo shown in the feed.
     */
    public AlbumPhoto(Photo photo) {
        mId = photo.getId();
        mAlbumId = photo.getAlbumId();
        mUrl = photo.getUrl();
        mLikeCount = photo.getLikeCount();
        // Without an image the medium and large URLs stay null.
        if (photo.getImage() != null) {
            mMedium = photo.getImage().getMediumUrl();
            mLarge = photo.getImage().getLargeUrl();
        }
    }

    public int getId() {
        return mId;
    }

    public int getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(int albumId) {
        mAlbumId = albumId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSmall() {
        return mSmall;
    }

    public String getMedium() {
        return mMedium;
    }

    public String getLarge() {
        return mLarge;
    }

    public String getCaption() {
        return mCaption;
    }

    public User getAuthor() {
        return mAuthor;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public Integer getLikeCount() {
        return mLikeCount;
    }

    /**
     * Takes an int, so this setter cannot set the count back to null.
     */
    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public Map<String, Tag> getTags() {
        return mTags;
    }

    public long getUploaded() {
        return mUploaded;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public void setIsLiked(boolean isLiked) {
        mIsLiked = isLiked;
    }

    public Integer getRowPosition() {
        return mRowPosition;
    }

    public void setRowPosition(int rowPosition) {
        mRowPosition = rowPosition;
    }

    /**
     * Read order must match writeToParcel.
     */
    public AlbumPhoto(Parcel source) {
        mId = source.readInt();
        mAlbumId = source.readInt();
        mUrl = source.readString();
        mSmall = source.readString();
        mMedium = source.readString();
        mLarge = source.readString();
        mCaption = source.readString();
        mAuthor = source.readParcelable(User.class.getClassLoader());
        mUsername = source.readString();
        mUserAvatar = source.readString();
        // readValue pairs with writeValue, which records the type, so a null count survives the
        // round trip.
        mLikeCount = (Integer) source.readValue(Integer.class.getClassLoader());
        // The 1 or 0 written before the tags tells whether a map follows; 0 leaves mTags null
        // rather than empty.
        if (source.readInt() == 1) {
            mTags = new HashMap<>();
            source.readMap(mTags, Tag.class.getClassLoader());
        }
        mUploaded = source.readLong();
        // The flag travels as an int, 1 for liked.
        mIsLiked = source.readInt() == 1;
        mRowPosition = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mAlbumId);
        dest.writeString(mUrl);
        dest.writeString(mSmall);
        dest.writeString(mMedium);
        dest.writeString(mLarge);
        dest.writeString(mCaption);
        // readParcelable rebuilds the author with User's class loader, at the same position in the
        // order.
        dest.writeParcelable(mAuthor, flags);
        dest.writeString(mUsername);
        dest.writeString(mUserAvatar);
        dest.writeValue(mLikeCount);
        dest.writeInt(mTags != null ? 1 : 0);
        if (mTags != null) {
            dest.writeMap(mTags);
        }
        dest.writeLong(mUploaded);
        dest.writeInt(mIsLiked ? 1 : 0);
        dest.writeValue(mRowPosition);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AlbumPhoto> CREATOR = new Parcelable.Creator<AlbumPhoto>() {
        public AlbumPhoto createFromParcel(Parcel source) {
            return new AlbumPhoto(source);
        }

        // Returns an array of nulls of the given size, used when Parcel reads an array of photos.
        public AlbumPhoto[] newArray(int size) {
            return new AlbumPhoto[size];
        }
    };
}
