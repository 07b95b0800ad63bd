/*
 * One entry of a LatestCheckIn card's "attendance" list, holding the user whose avatar and name
 * the feed shows. It is not a feed card itself, and its setters let an entry be filled in on the
 * device as well as by Gson.
 */
package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.AttendeeConnection;

/**
 * One user's check-in to a guide.
 */
public class Attendance {

    @SerializedName("user")
    private AttendeeConnection user;

    @SerializedName("attending")
    private boolean attending;

    @SerializedName("guide_id")
    private int guideId;

    /**
     * ISO 8601 time of the check-in.
     */
    @SerializedName("last_updated")
    private String lastUpdated;

    public AttendeeConnection getUser() {
        return user;
    }

    public void setUser(AttendeeConnection user) {
        this.user = user;
    }

    public void setAttending(boolean attending) {
        this.attending = attending;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
