package com.sydato.android.admin.notifications.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message of a guide as the admin API gives it (api/messages/): scheduled until the server has
 * sent it. Every field is an object, so a field left null is not sent: a PATCH carries only what
 * was set.
 */
public class Notification implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("guide")
    private Integer guide;

    @SerializedName("inbox")
    private Integer inbox;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("is_push_notification")
    private Boolean isPushNotification;

    @SerializedName("push_notification_sent")
    private Boolean pushNotificationSent;

    @SerializedName("scheduled_send_time")
    private String scheduledSendTime;

    @SerializedName("sent")
    private Boolean sent;

    public Notification() {
    }

    public Integer getId() {
        return id;
    }

    public void setGuide(int guide) {
        this.guide = guide;
    }

    public Integer getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getIsPushNotification() {
        return isPushNotification != null && isPushNotification;
    }

    public void setIsPushNotification(boolean isPushNotification) {
        this.isPushNotification = isPushNotification;
    }

    public void setPushNotificationSent(boolean pushNotificationSent) {
        this.pushNotificationSent = pushNotificationSent;
    }

    public String getScheduledSendTime() {
        return scheduledSendTime;
    }

    public void setScheduledSendTime(String scheduledSendTime) {
        this.scheduledSendTime = scheduledSendTime;
    }

    public boolean isSent() {
        return sent != null && sent;
    }

    private Notification(Parcel source) {
        ClassLoader classLoader = Notification.class.getClassLoader();
        id = (Integer) source.readValue(classLoader);
        guide = (Integer) source.readValue(classLoader);
        inbox = (Integer) source.readValue(classLoader);
        title = source.readString();
        message = source.readString();
        isPushNotification = (Boolean) source.readValue(classLoader);
        pushNotificationSent = (Boolean) source.readValue(classLoader);
        scheduledSendTime = source.readString();
        sent = (Boolean) source.readValue(classLoader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(guide);
        dest.writeValue(inbox);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeValue(isPushNotification);
        dest.writeValue(pushNotificationSent);
        dest.writeString(scheduledSendTime);
        dest.writeValue(sent);
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
