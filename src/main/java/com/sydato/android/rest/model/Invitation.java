/*
 * Gson model of a connection request: its id, inviter and invitee as AttendeeConnection objects,
 * and the guide it was sent from, reusing Connection.ConnectionGuide. Only Gson sets these fields,
 * from the keys on each field.
 */
package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A pending connection request from inviter to invitee.
 */
public class Invitation {

    @SerializedName("id")
    private long mId;

    @SerializedName("inviter")
    private AttendeeConnection mInviter;

    @SerializedName("invitee")
    private AttendeeConnection mInvitee;

    @SerializedName("connection_guide")
    private Connection.ConnectionGuide mConnectionGuide;

    public long getId() {
        return mId;
    }

    public AttendeeConnection getInviter() {
        return mInviter;
    }

    public AttendeeConnection getInvitee() {
        return mInvitee;
    }

    public Connection.ConnectionGuide getConnectionGuide() {
        return mConnectionGuide;
    }
}
