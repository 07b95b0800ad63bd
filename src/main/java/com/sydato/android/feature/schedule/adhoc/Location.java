package com.sydato.android.feature.schedule.adhoc;

import com.google.android.gms.location.places.Place;
import com.sydato.android.AdHocScheduleItem;

/**
 * Where one of the user's own schedule items takes place; coordinates of 0 mean none are known.
 */
public class Location {

    private final String name;
    private final String address;
    private final double latitude;
    private final double longitude;

    /**
     * A place found by a Places search.
     */
    public Location(Place place) {
        this.name = null;
        this.address = null;
        this.latitude = place.getLatLng().latitude;
        this.longitude = place.getLatLng().longitude;
    }

    public Location(AdHocScheduleItem item) {
        this.name = item.getLocationName();
        this.address = item.getLocationAddress();
        this.latitude = item.getLocationLat() != null ? item.getLocationLat() : 0;
        this.longitude = item.getLocationLon() != null ? item.getLocationLon() : 0;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
