/*
 * Keeps one guide's attendees in a cache database named after the product identifier. A single
 * attendee is found by a linear search over all of them.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.User;

import java.util.List;

/**
 * Cache of one guide's attendees, keyed by user id.
 */
public class AttendeeCache extends Cache {

    private static final String DB_NAME = "attendees";

    public AttendeeCache(Context context, String productIdentifier) {
        super(context, String.format("%s:%s", DB_NAME, productIdentifier));
    }

    public List<Attendee> getAttendees() {
        return readAll(Attendee.class);
    }

    /**
     * Reads every attendee on each call and returns null when none has the id.
     */
    public User getAttendee(int id) {
        for (Attendee attendee : getAttendees()) {
            if (attendee != null && attendee.getId() == id) {
                return attendee;
            }
        }
        return null;
    }

    @Override
    protected String generateKey(Object obj) {
        // The id is zero-padded to 20 digits so that keys sort like the ids.
        return String.format("%020d", ((Attendee) obj).getId());
    }
}
