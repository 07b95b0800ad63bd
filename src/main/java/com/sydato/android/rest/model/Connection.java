/*
 * Gson model of an active connection: its id, the guide it was made in, and the other user as an
 * AttendeeConnection. The nested ConnectionGuide, which Invitation reuses, carries the guide's id
 * as a string together with its name.
 */
package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * An active connection of the current user with another user, made in a guide.
 */
public class Connection {

    @SerializedName("id")
    private long mId;

    @SerializedName("connection_guide")
    private ConnectionGuide mConnectionGuide;

    @SerializedName("connection_user")
    private AttendeeConnection mConnectionUser;

    public long getId() {
        return mId;
    }

    public ConnectionGuide getConnectionGuide() {
        return mConnectionGuide;
    }

    public AttendeeConnection getConnectionUser() {
        return mConnectionUser;
    }

    /**
     * The guide in which a connection or invitation was made.
     */
    public static class ConnectionGuide {

        @SerializedName("id")
        private String mId;

        @SerializedName("name")
        private String mName;

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }
}
