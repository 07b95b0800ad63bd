/*
 * Gson model of the alerts response: the events under "results" and the unread count under
 * "num_unread".
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.ActivityFeedEvent;

import java.util.List;

/**
 * The user's alerts and how many of them are unread.
 */
public class GetFeedActivityListResponse {

    @SerializedName("results")
    private List<ActivityFeedEvent> results;

    @SerializedName("num_unread")
    private int numUnread;

    public List<ActivityFeedEvent> getResults() {
        return results;
    }

    /**
     * 0 when num_unread is absent, since Gson then leaves the int at its default.
     */
    public int getNumUnread() {
        return numUnread;
    }
}
