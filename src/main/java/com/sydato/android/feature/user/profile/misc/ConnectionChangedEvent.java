package com.sydato.android.feature.user.profile.misc;

import com.sydato.android.rest.model.AttendeeConnection;

/**
 * Posted when the current user's connection to someone changed, so every list can update that
 * person's row.
 */
public class ConnectionChangedEvent {

    private final AttendeeConnection user;

    public ConnectionChangedEvent(AttendeeConnection user) {
        this.user = user;
    }

    public AttendeeConnection getUser() {
        return user;
    }
}
