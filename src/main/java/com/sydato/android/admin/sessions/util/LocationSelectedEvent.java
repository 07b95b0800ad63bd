/*
 * Carries the Location tapped in the picker to whoever receives the event; the location is fixed
 * at construction.
 */
package com.sydato.android.admin.sessions.util;

/**
 * Posted when a location of the picker was tapped.
 */
public class LocationSelectedEvent {
    private final Location location;

    public LocationSelectedEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
