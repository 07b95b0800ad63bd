/*
 * Gives every map marker the same two queries, a name and world coordinates, however its place is
 * stored. Location pins load a GuideLocation by id from the DaoSession passed in on each call.
 * Ad-hoc pins read the app database and ignore that session, and coordinate pins carry their own
 * values and ignore it too. A missing record or missing coordinates give null rather than an
 * exception.
 */
package com.sydato.android.controller;

import com.google.android.gms.maps.model.LatLng;
import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.feature.schedule.adhoc.Location;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideVenue;
import com.sydato.android.persistence.Persistence;

/**
 * A place shown on a map: a location of the guide on Google Maps (for a session or a POI), a
 * place given by its coordinates, an ad-hoc schedule item, or a location on one of the guide's
 * own image maps.
 */
public abstract class Pin {

    public abstract String getLocationName(DaoSession session);

    /**
     * Null for a pin that sits on one of the guide's own maps rather than on a world map.
     */
    public abstract LatLng getLatLng(DaoSession session);

    /**
     * Takes the venue's name and coordinates when the pin is made; the pin never looks the venue
     * up again.
     */
    public static Pin getVenuePin(GuideVenue venue) {
        return new GmapWebPin(venue.getName(), venue.getLatitude(), venue.getLongitude());
    }

    private static LatLng toLatLng(Double latitude, Double longitude) {
        // Both parts must be present, so a location with only one coordinate yields null, as does
        // one with neither. The boxed values are unboxed only after the null check.
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    /**
     * A pin at one of the guide's locations, looked up by id.
     */
    private abstract static class LocationPin extends Pin {
        protected final int locationId;

        LocationPin(int locationId) {
            this.locationId = locationId;
        }

        protected GuideLocation getLocation(DaoSession session) {
            // The int id is widened to the long key that the DAO load takes. The callers below
            // treat a null result as no location.
            return session.getGuideLocationDao().load((long) locationId);
        }

        @Override
        public String getLocationName(DaoSession session) {
            GuideLocation location = getLocation(session);
            return location == null ? null : location.getName();
        }

        @Override
        public LatLng getLatLng(DaoSession session) {
            GuideLocation location = getLocation(session);
            // A location with no record, or without both coordinates, has no place on a world map.
            return location == null ? null : toLatLng(location.getLatitude(), location.getLongitude());
        }
    }

    public static class GmapEventPin extends LocationPin {
        public GmapEventPin(int locationId, int eventId) {
            super(locationId);
        }
    }

    public static class GmapPoiPin extends LocationPin {
        public GmapPoiPin(int locationId, int poiId) {
            super(locationId);
        }
    }

    /**
     * A pin on one of the guide's image maps.
     */
    public static class Interactive extends LocationPin {
        public Interactive(int locationId, int mapId) {
            super(locationId);
        }

        @Override
        public LatLng getLatLng(DaoSession session) {
            return null;
        }
    }

    /**
     * A place given by its coordinates, for when the Google Maps library can't be used.
     */
    public static class GmapWebPin extends Pin {
        private final String name;
        private final Double latitude;
        private final Double longitude;

        public GmapWebPin(GuideLocation location) {
            this(location.getName(), location.getLatitude(), location.getLongitude());
        }

        public GmapWebPin(Location location) {
            // The coordinates are cast to double before boxing, so this pin never has null
            // coordinates and always yields a LatLng. Its name is null.
            this(null, (double) location.getLatitude(), (double) location.getLongitude());
        }

        private GmapWebPin(String name, Double latitude, Double longitude) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String getLocationName(DaoSession session) {
            return name;
        }

        @Override
        public LatLng getLatLng(DaoSession session) {
            return toLatLng(latitude, longitude);
        }
    }

    /**
     * The place of an ad-hoc schedule item; the item is kept in the app database.
     */
    public static class GmapAdHocSchedulePin extends Pin {
        private final int adHocEventId;

        public GmapAdHocSchedulePin(int adHocEventId) {
            this.adHocEventId = adHocEventId;
        }

        private AdHocScheduleItem getItem() {
            // Reads the app-wide session rather than the guide session given to the getters,
            // because ad-hoc items live in the app database. Each getter loads the item again.
            return Persistence.APP_SESSION.get().getAdHocScheduleItemDao().load((long) adHocEventId);
        }

        @Override
        public String getLocationName(DaoSession session) {
            AdHocScheduleItem item = getItem();
            return item == null ? null : item.getLocationName();
        }

        @Override
        public LatLng getLatLng(DaoSession session) {
            AdHocScheduleItem item = getItem();
            return item == null ? null : toLatLng(item.getLocationLat(), item.getLocationLon());
        }
    }
}
