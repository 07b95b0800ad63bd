/*
 * Stores the content type as a string, so the JSON form, the parcel form and the tag
 * representation all use it directly, and converts to and from the NaturalKey enum only in the
 * constructor and in getContentType. Parcelling writes and reads the three fields in one fixed
 * order.
 */
package com.sydato.android.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.NaturalKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A mention of a session or user in a text. The text holds the tag representation, e.g.
 * "<@user:12>", which is shown as the object's name or, failing that, the backup title.
 */
public class Tag implements Parcelable {

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("object_id")
    private long objectId;

    @SerializedName("backup_title")
    private String backupTitle;

    public Tag(NaturalKey.ContentType contentType, long objectId, String backupTitle) {
        // The enum is stored as its string from sContentTypeMap, so a Tag built here is written
        // and parcelled like one read from JSON.
        this.contentType = NaturalKey.sContentTypeMap.get(contentType);
        this.objectId = objectId;
        this.backupTitle = backupTitle;
    }

    public NaturalKey.ContentType getContentType() {
        return NaturalKey.getContentTypeForString(contentType);
    }

    public long getObjectId() {
        return objectId;
    }

    public String getBackupTitle() {
        return backupTitle;
    }

    public String getTagRepresentation() {
        return "<@" + contentType + ":" + objectId + ">";
    }

    /**
     * Copies the list's elements into a new ArrayList; a null list throws a NullPointerException.
     */
    public static ArrayList<Tag> convertToArrayList(List<Tag> tags) {
        return new ArrayList<>(tags);
    }

    /**
     * Reads in the order writeToParcel writes, content type, object id, backup title; changing one
     * order without the other mixes up the fields.
     */
    public Tag(Parcel source) {
        contentType = source.readString();
        objectId = source.readLong();
        backupTitle = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentType);
        dest.writeLong(objectId);
        dest.writeString(backupTitle);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
