/*
 * Turns an AttendeeConnection into an Attendee that keeps both its user fields and its connection
 * state, and rebuilds one from a Parcel using the parent's layout.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An attendee of a guide; as an AttendeeConnection it can carry the current user's connection to
 * them.
 */
public class Attendee extends AttendeeConnection {

    public Attendee() {
    }

    public Attendee(AttendeeConnection connection) {
        // super(connection) resolves to the User copy constructor, which copies only the user
        // fields and leaves the status at NONE, so the connection fields must be copied here. Both
        // statuses are assigned directly, so the last status is not shifted the way
        // setConnectionStatus would shift it.
        super(connection);
        mConnectionId = connection.getConnectionId();
        mInvitationId = connection.getInvitationId();
        mConnectionGuideName = connection.getConnectionGuideName();
        mConnectionStatus = connection.getConnectionStatus();
        mConnectionStatusLast = connection.getConnectionStatusLast();
    }

    public Attendee(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<Attendee> CREATOR = new Parcelable.Creator<Attendee>() {
        public Attendee createFromParcel(Parcel source) {
            return new Attendee(source);
        }

        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };
}
