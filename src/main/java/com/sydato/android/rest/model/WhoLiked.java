/*
 * Holds one page of a who-liked list as Gson parses it: the users under results, the total count,
 * and next and previous page links. It also carries the liked object's id and content type, which
 * have no @SerializedName and are set through setObjectId and setContentType. The content type is
 * stored as its string from NaturalKey.sContentTypeMap and mapped back to the enum when read.
 * Parcelling writes and reads all six fields in one fixed order.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WhoLiked implements Parcelable {

    @SerializedName("results")
    private List<AttendeeConnection> mUserList;

    @SerializedName("count")
    private int mCount;

    @SerializedName("next")
    private String mNext;

    @SerializedName("previous")
    private String mPrevious;

    long mObjectId;
    /**
     * Holds the mapped string, not the enum. getContentType reverses the mapping and
     * getContentTypeString returns the raw value.
     */
    String mContentType;

    public WhoLiked() {
    }

    public List<AttendeeConnection> getUserList() {
        return mUserList;
    }

    public void setUserList(List<AttendeeConnection> userList) {
        mUserList = userList;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getNext() {
        return mNext;
    }

    public void setNext(String next) {
        mNext = next;
    }

    public String getPrevious() {
        return mPrevious;
    }

    public void setPrevious(String previous) {
        mPrevious = previous;
    }

    public long getObjectId() {
        return mObjectId;
    }

    public void setObjectId(long objectId) {
        mObjectId = objectId;
    }

    /**
     * Reverse lookup by scanning the map's keys. It returns the first type whose string equals
     * mContentType, or null when none matches, which includes a null mContentType.
     */
    public NaturalKey.ContentType getContentType() {
        NaturalKey.ContentType contentType = null;

        for (NaturalKey.ContentType type : NaturalKey.sContentTypeMap.keySet()) {
            if (NaturalKey.sContentTypeMap.get(type).equals(mContentType)) {
                contentType = type;
                break;
            }
        }

        return contentType;
    }

    public String getContentTypeString() {
        return mContentType;
    }

    public void setContentType(NaturalKey.ContentType type) {
        // A type with no entry in the map stores null, and getContentType then returns null.
        mContentType = NaturalKey.sContentTypeMap.get(type);
    }

    /**
     * Reads in the order writeToParcel writes: count, next, previous, users, object id, content
     * type.
     */
    public WhoLiked(Parcel source) {
        mCount = source.readInt();
        mNext = source.readString();
        mPrevious = source.readString();
        // readTypedList fills a given list, so the list is created first. After unparcelling
        // mUserList is never null.
        mUserList = new ArrayList<>();
        source.readTypedList(mUserList, AttendeeConnection.CREATOR);
        mObjectId = source.readLong();
        mContentType = source.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCount);
        dest.writeString(mNext);
        dest.writeString(mPrevious);
        // A null user list is written as empty, so the reader's readTypedList still finds a list
        // and the later fields stay aligned.
        dest.writeTypedList(mUserList != null ? mUserList : new ArrayList());

        dest.writeLong(mObjectId);
        dest.writeString(mContentType);
    }

    public static final Parcelable.Creator<WhoLiked> CREATOR = new Parcelable.Creator<WhoLiked>() {
        public WhoLiked createFromParcel(Parcel source) {
            return new WhoLiked(source);
        }

        public WhoLiked[] newArray(int size) {
            return new WhoLiked[size];
        }
    };

}
