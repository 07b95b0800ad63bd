/*
 * Holds a push message in its nested JSON form, whose field names the SerializedName annotations
 * bind for Gson, and carries it between components as a Parcelable. Any of the three nested parts
 * may be absent. The parcel form writes a 1 or 0 flag before each part, so an absent part comes
 * back as null rather than as an empty object. The constructor must read the values in exactly the
 * order writeToParcel writes them.
 */
package com.sydato.android.util.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A push message in the current format: a type code, the data it concerns, the notification text
 * and whether to show it.
 */
public class PushNotification implements Parcelable {

    @SerializedName("type_code")
    private int typeCode;

    @SerializedName("data")
    private Data data;

    @SerializedName("notification")
    private Notification notification;

    @SerializedName("notification_metadata")
    private NotificationMetadata notificationMetadata;

    public int getTypeCode() {
        return typeCode;
    }

    public Data getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public NotificationMetadata getNotificationMetadata() {
        return notificationMetadata;
    }

    /**
     * Holds the link and guide that PushMessageHelperActivity opens. A guide id of 0 counts there
     * as no guide.
     */
    public static class Data {

        @SerializedName("guide_id")
        private int guideId;

        @SerializedName("gb_url")
        private String gbUrl;

        public int getGuideId() {
            return guideId;
        }

        public String getGbUrl() {
            return gbUrl;
        }

        public void setGbUrl(String gbUrl) {
            this.gbUrl = gbUrl;
        }
    }

    public static class Notification {

        @SerializedName("body")
        private String body;

        public String getBody() {
            return body;
        }
    }

    public static class NotificationMetadata {

        @SerializedName("display")
        private boolean display;

        public boolean shouldDisplay() {
            return display;
        }
    }

    /**
     * Parts that were absent stay null.
     */
    public PushNotification(Parcel source) {
        typeCode = source.readInt();
        // A flag of 1 means data follows: first the guide id, then the link. Any other value
        // leaves data null and reads nothing more for that part.
        if (source.readInt() == 1) {
            data = new Data();
            data.guideId = source.readInt();
            data.gbUrl = source.readString();
        }
        if (source.readInt() == 1) {
            notification = new Notification();
            notification.body = source.readString();
        }
        if (source.readInt() == 1) {
            notificationMetadata = new NotificationMetadata();
            // The boolean travels as an int. Only 1 reads as true.
            notificationMetadata.display = source.readInt() == 1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeCode);
        // The presence flag is written first and matched by the constructor's readInt() == 1
        // checks. Skipping an absent part's values keeps the later reads aligned.
        dest.writeInt(data != null ? 1 : 0);
        if (data != null) {
            dest.writeInt(data.guideId);
            dest.writeString(data.gbUrl);
        }
        dest.writeInt(notification != null ? 1 : 0);
        if (notification != null) {
            dest.writeString(notification.body);
        }
        dest.writeInt(notificationMetadata != null ? 1 : 0);
        if (notificationMetadata != null) {
            dest.writeInt(notificationMetadata.display ? 1 : 0);
        }
    }

    /**
     * Android uses this to rebuild instances, for example through getParcelable in
     * PushMessageHelperActivity. It must be public, static and named CREATOR.
     */
    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };
}
