/*
 * Immutable holder for the per-session data of a guide, built through its constructor; getEvents
 * returns the same list it was given.
 */
package com.sydato.android.model;

import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;

import java.util.List;

/**
 * Per session of a guide: registration figures and the user's connections attending (see
 * ScheduleConnectionsResponseDeserializer).
 */
public class ScheduleConnectionsResponse {

    private final List<EventLimitedSync> events;

    public ScheduleConnectionsResponse(List<EventLimitedSync> events) {
        this.events = events;
    }

    public List<EventLimitedSync> getEvents() {
        return events;
    }
}
