/*
 * Holds a push message in the flat JSON form, with every value at the top level, and carries it as
 * a Parcelable. Unlike PushNotification it writes no presence flags: all five values always go
 * into the parcel in one fixed order, so a null link or message is written as a null string.
 */
package com.sydato.android.util.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A push message in the old flat format.
 */
public class PushNotificationLegacy implements Parcelable {

    @SerializedName("type")
    private int typeCode;

    @SerializedName("guide_id")
    private int guideId;

    @SerializedName("gb_url")
    private String gbUrl;

    @SerializedName("message")
    private String message;

    @SerializedName("display")
    private boolean display;

    public int getTypeCode() {
        return typeCode;
    }

    public int getGuideId() {
        return guideId;
    }

    public String getGbUrl() {
        return gbUrl;
    }

    public void setGbUrl(String gbUrl) {
        this.gbUrl = gbUrl;
    }

    public String getMessage() {
        return message;
    }

    public boolean shouldDisplay() {
        return display;
    }

    /**
     * Reads the values in the exact order writeToParcel writes them. Reordering either side shifts
     * every later value.
     */
    public PushNotificationLegacy(Parcel source) {
        typeCode = source.readInt();
        guideId = source.readInt();
        gbUrl = source.readString();
        message = source.readString();
        display = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeCode);
        dest.writeInt(guideId);
        dest.writeString(gbUrl);
        dest.writeString(message);
        // The boolean goes as 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(display ? 1 : 0);
    }

    public static final Parcelable.Creator<PushNotificationLegacy> CREATOR = new Parcelable.Creator<PushNotificationLegacy>() {
        public PushNotificationLegacy createFromParcel(Parcel source) {
            return new PushNotificationLegacy(source);
        }

        public PushNotificationLegacy[] newArray(int size) {
            return new PushNotificationLegacy[size];
        }
    };
}
