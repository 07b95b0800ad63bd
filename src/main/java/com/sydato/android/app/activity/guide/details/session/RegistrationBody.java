/*
 * Gson request body sent by the interactor. Its fields are set once in the constructor and have no
 * getters, so they are only serialized.
 */
package com.sydato.android.app.activity.guide.details.session;

import com.google.gson.annotations.SerializedName;

/**
 * A request to register for a limited session, or to join its waitlist.
 */
public class RegistrationBody {

    @SerializedName("event_id")
    private final long eventId;

    @SerializedName("product_identifier")
    private final String productIdentifier;

    @SerializedName("waitlist")
    private final boolean waitlist;

    /**
     * True on the retry after the user accepts the conflicts the server reported.
     */
    @SerializedName("ignore_conflicts")
    private final boolean ignoreConflicts;

    public RegistrationBody(long eventId, String productIdentifier, boolean waitlist, boolean ignoreConflicts) {
        this.eventId = eventId;
        this.productIdentifier = productIdentifier;
        this.waitlist = waitlist;
        this.ignoreConflicts = ignoreConflicts;
    }
}
