/*
 * Gson model of the registration reply. The helper compares status against the constants below and
 * copies the figures onto the session.
 */
package com.sydato.android.app.activity.guide.details.session;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to a registration: the outcome, the sessions it conflicts with and the
 * session's new figures.
 */
public class RegistrationResponse {

    /**
     * The helper treats any status other than these six, or null, as an error.
     */
    public static final String REGISTERED = "registered";
    public static final String WAITLISTED = "waitlisted";
    public static final String FULL = "full";
    public static final String CONFLICT = "conflict";
    public static final String NOT_OPEN = "not_open";
    public static final String CLOSED = "closed";

    @SerializedName("status")
    private String status;

    /**
     * Session ids, read only for a conflict status. The helper copes with a null list.
     */
    @SerializedName("conflicts")
    private List<Long> conflicts;

    /**
     * When this is null the helper skips updating the session, so registeredUsers and waitlist are
     * then ignored too.
     */
    @SerializedName("max_capacity")
    private Integer maxCapacity;

    @SerializedName("registered_users")
    private Integer registeredUsers;

    @SerializedName("waitlist")
    private Boolean waitlist;

    public String getStatus() {
        return status;
    }

    public List<Long> getConflicts() {
        return conflicts;
    }

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public Integer getRegisteredUsers() {
        return registeredUsers;
    }

    public Boolean getWaitlist() {
        return waitlist;
    }
}
