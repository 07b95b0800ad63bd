/*
 * Extends the user model with the current user's link to that person: connection and invitation
 * ids, the guide the link was made in, and a current and previous status. setConnectionStatus
 * moves the old value into mConnectionStatusLast, so that field is filled only after a change. As
 * a Parcelable, the User fields are written first and this class's fields follow in a fixed order
 * that the Parcel constructor must read back identically.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user together with the state of the current user's connection to them. The connection fields
 * are filled in on the device from the connections and invitations lists.
 */
public class AttendeeConnection extends User {

    public enum ConnectionStatus {
        ACTIVE,
        INBOUND,
        OUTBOUND,
        NONE
    }

    protected long mConnectionId;
    protected long mInvitationId;
    protected String mConnectionGuideName;
    /**
     * Every new or copied instance starts as NONE, so a user with no connection record reads as
     * unconnected; mConnectionStatusLast starts as null.
     */
    protected ConnectionStatus mConnectionStatus = ConnectionStatus.NONE;
    /**
     * The status before the last setConnectionStatus, so a view can tell what just changed.
     */
    protected ConnectionStatus mConnectionStatusLast;

    public AttendeeConnection() {
    }

    /**
     * Copies the user's fields; the connection starts with status NONE.
     */
    public AttendeeConnection(User user) {
        mPhoneNumber = user.getPhoneNumber();
        mUpdated = user.getUpdated();
        mIdLegacy = user.getIdLegacy();
        mFirstName = user.getFirstName();
        mAppProfile = user.getAppProfile();
        mGender = user.getGender();
        mCover = user.getCover();
        mEmail = user.getEmail();
        mHeadline = user.getHeadline();
        mUserAccountList = user.getUserAccountList();
        mAvatar = user.getAvatar();
        mLastName = user.getLastName();
        mId = user.getId();
    }

    public long getConnectionId() {
        return mConnectionId;
    }

    public void setConnectionId(long connectionId) {
        mConnectionId = connectionId;
    }

    public long getInvitationId() {
        return mInvitationId;
    }

    public void setInvitationId(long invitationId) {
        mInvitationId = invitationId;
    }

    public String getConnectionGuideName() {
        return mConnectionGuideName;
    }

    public void setConnectionGuideName(String connectionGuideName) {
        mConnectionGuideName = connectionGuideName;
    }

    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public ConnectionStatus getConnectionStatusLast() {
        return mConnectionStatusLast;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        // The old value is saved before the new one is set. For example, going from NONE to
        // OUTBOUND leaves last = NONE and current = OUTBOUND, and setting the same value twice
        // makes both equal.
        mConnectionStatusLast = mConnectionStatus;
        mConnectionStatus = connectionStatus;
    }

    public AttendeeConnection(Parcel source) {
        // The User part is read first because writeToParcel calls super.writeToParcel first; the
        // reads below follow the writes field for field.
        super(source);
        mConnectionId = source.readLong();
        mInvitationId = source.readLong();
        mConnectionGuideName = source.readString();
        mConnectionStatus = readStatus(source);
        mConnectionStatusLast = readStatus(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mConnectionId);
        dest.writeLong(mInvitationId);
        dest.writeString(mConnectionGuideName);
        // Each status is written as its enum name, or as a null string when unset, which
        // readStatus turns back into null.
        dest.writeString(mConnectionStatus != null ? mConnectionStatus.name() : null);
        dest.writeString(mConnectionStatusLast != null ? mConnectionStatusLast.name() : null);
    }

    private static ConnectionStatus readStatus(Parcel source) {
        String status = source.readString();
        // valueOf accepts only an exact constant name; the only strings written are those produced
        // by name() above.
        return status != null ? ConnectionStatus.valueOf(status) : null;
    }

    public static final Parcelable.Creator<AttendeeConnection> CREATOR = new Parcelable.Creator<AttendeeConnection>() {
        public AttendeeConnection createFromParcel(Parcel source) {
            return new AttendeeConnection(source);
        }

        public AttendeeConnection[] newArray(int size) {
            return new AttendeeConnection[size];
        }
    };
}
