/*
 * One class for four card types, view types 9 to 12; only the session ids come from the JSON, and
 * the view type picks the title.
 */
package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Lists sessions of the guide (upcoming, most popular, limited space, or from My Schedule).
 */
public class SessionCard extends FeedCard {

    @SerializedName("session_ids")
    private List<Integer> sessionIds;

    public List<Integer> getSessionIds() {
        return sessionIds;
    }

    public void setSessionIds(List<Integer> sessionIds) {
        this.sessionIds = sessionIds;
    }
}
