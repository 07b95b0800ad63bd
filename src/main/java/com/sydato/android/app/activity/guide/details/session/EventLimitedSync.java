/*
 * Gson model of one session's registration figures as sent by the server, read through getters
 * only.
 */
package com.sydato.android.app.activity.guide.details.session;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's live figures for a limited session, with the ids of the user's connections who
 * attend it.
 */
public class EventLimitedSync {

    @SerializedName("id")
    private long id;

    /**
     * Boxed types let a missing JSON field stay null, so callers must check before unboxing.
     */
    @SerializedName("max_capacity")
    private Integer maxCapacity;

    @SerializedName("registered_users")
    private Integer registeredUsers;

    @SerializedName("waitlist")
    private Boolean waitlist;

    /**
     * Null when the JSON has no such field.
     */
    @SerializedName("connections_attending_event")
    private List<String> connectionsAttendingEvent;

    public long getId() {
        return id;
    }

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public Integer getRegisteredUsers() {
        return registeredUsers;
    }

    /**
     * Returns the boxed value, and unboxing a null here in a boolean context throws
     * NullPointerException.
     */
    public Boolean isWaitlist() {
        return waitlist;
    }

    public List<String> getConnectionsAttendingEvent() {
        return connectionsAttendingEvent;
    }
}
