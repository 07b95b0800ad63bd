/*
 * Gson model of the attendee list response, whose attendees arrive as Attendee objects under the
 * "data" key.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.Attendee;

import java.util.List;

public class GetAttendeesResponse {

    @SerializedName("data")
    private List<Attendee> attendees;

    public List<Attendee> getAttendees() {
        return attendees;
    }
}
