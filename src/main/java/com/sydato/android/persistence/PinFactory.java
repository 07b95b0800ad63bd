/*
 * Builds lists of map pins for a location, event, point of interest or ad hoc event from the guide
 * database. Locations flagged as gmaps become Google Maps pins when Util1 reports Google Maps, and
 * web pins otherwise. Other locations go through addPinsAtLocation. It adds one Interactive pin
 * for each map that has a region for the location, and falls back to the top-ranked image map when
 * no region matches. The Google Maps check is read once at construction, and every query uses the
 * DAOs taken from the given session.
 */
package com.sydato.android.persistence;

import android.database.sqlite.SQLiteException;

import com.sydato.android.controller.Pin;
import com.sydato.android.feature.schedule.adhoc.Location;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideLocationDao;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuideMapDao;
import com.sydato.android.guide.GuidePoiLocation;
import com.sydato.android.guide.GuidePoiLocationDao;
import com.sydato.android.guide.GuideRegion;
import com.sydato.android.guide.GuideRegionDao;
import com.sydato.android.util.Util1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PinFactory {

    /**
     * Captured once in the constructor, so a change in Google Maps availability is not seen by an
     * existing factory.
     */
    private final boolean hasGoogleMaps;

    private final GuideLocationDao locationDao;
    private final GuideRegionDao regionDao;
    private final GuidePoiLocationDao poiLocationDao;
    private final GuideEventLocationDao eventLocationDao;
    private final GuideMapDao mapDao;

    public PinFactory(final DaoSession daoSession) {
        locationDao = daoSession.getGuideLocationDao();
        regionDao = daoSession.getGuideRegionDao();
        poiLocationDao = daoSession.getGuidePoiLocationDao();
        eventLocationDao = daoSession.getGuideEventLocationDao();
        mapDao = daoSession.getGuideMapDao();

        hasGoogleMaps = Util1.hasGoogleMaps();
    }

    /**
     * Unknown ids pass the gmaps check because load returns null for them. They still go through
     * region lookup, which may yield only the image-map fallback or an empty list.
     */
    public ArrayList<Pin> fromLocation(final int locationId) {
        // Verify this isn't a gmaps location
        final GuideLocation location = locationDao.load((long) locationId);
        if (location != null && "gmaps".equalsIgnoreCase(location.getLocationType())) {
            throw new RuntimeException("Use fromPoiLocation() or fromEventLocation() for gmaps location.");
        }

        final ArrayList<Pin> newPins = new ArrayList<>();
        addPinsAtLocation(locationId, newPins);
        return newPins;
    }

    public ArrayList<Pin> fromEvent(final int eventId) {
        final List<GuideEventLocation> eventLocations = eventLocationDao
          .queryBuilder()
          .where(GuideEventLocationDao.Properties.EventId.eq(eventId))
          .list();

        return fromEventLocations(eventLocations);
    }

    public ArrayList<Pin> fromPoi(final int poiId) {
        final List<GuidePoiLocation> poiLocations = poiLocationDao
          .queryBuilder()
          .where(GuidePoiLocationDao.Properties.PoiId.eq(poiId))
          .list();

        return fromPoiLocations(poiLocations);
    }

    /**
     * Entries are handled in list order and their pins are appended, so a non-gmaps location
     * shared by two entries adds its pins twice. Entries whose location is null add nothing.
     */
    public ArrayList<Pin> fromEventLocations(final List<GuideEventLocation> eventLocations) {
        final ArrayList<Pin> newPins = new ArrayList<>();

        for (GuideEventLocation eventLocation : eventLocations) {
            final GuideLocation location = eventLocation.getLocation();

            if (location == null) {
                continue;
            }

            if (location.isGmaps()) {
                if (hasGoogleMaps) {
                    // Long ids are narrowed to int for the pin constructor.
                    newPins.add(new Pin.GmapEventPin((int) location.getId().longValue(), (int) eventLocation.getEventId().longValue()));
                } else {
                    newPins.add(new Pin.GmapWebPin(location));
                }
            } else {
                addPinsAtLocation((int) location.getId().longValue(), newPins);
            }
        }
        return newPins;
    }

    /**
     * Each location with both coordinates non-zero adds one pin, and a coordinate of exactly 0
     * drops the location. With Google Maps every such pin is built from the same ad hoc event id,
     * so two valid locations give two pins carrying that one id.
     */
    public ArrayList<Pin> fromAdHocEventLocations(final List<Location> eventLocations, final long adHocEventId) {
        final ArrayList<Pin> newPins = new ArrayList<>();

        for (Location location : eventLocations) {

            if (location == null) {
                continue;
            }

            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                if (hasGoogleMaps) {
                    newPins.add(new Pin.GmapAdHocSchedulePin((int) adHocEventId));
                } else {
                    newPins.add(new Pin.GmapWebPin(location));
                }
            }
        }
        return newPins;
    }

    /**
     * Mirrors fromEventLocations, using the POI id in place of the event id for Google Maps pins.
     */
    public ArrayList<Pin> fromPoiLocations(final List<GuidePoiLocation> poiLocations) {
        final ArrayList<Pin> newPins = new ArrayList<>();

        for (final GuidePoiLocation poiLocation : poiLocations) {
            final GuideLocation location = poiLocation.getLocation();

            if (location == null) {
                continue;
            }

            if (location.isGmaps()) {
                if (hasGoogleMaps) {
                    newPins.add(new Pin.GmapPoiPin((int) location.getId().longValue(), (int) poiLocation.getPoiId().longValue()));
                }
                else {
                    newPins.add(new Pin.GmapWebPin(location));
                }
            }
            else {
                addPinsAtLocation((int) location.getId().longValue(), newPins);
            }
        }

        return newPins;
    }

    /**
     * size records the list length before this location's pins, so the later comparison tells
     * whether a map matched this location rather than an earlier one.
     */
    private void addPinsAtLocation(final int location, final List<Pin> pins) {
        int size = pins.size();

        Set<Integer> maps = mapsWithLocation(location);

        for (int map : maps) {
            Pin pin = new Pin.Interactive(location, map);
            pins.add(pin);
        }

        // The fallback runs whenever no map region matched this location, so a lone location with
        // no regions still gets a fallback pin when the guide has an image map.
        if (size == pins.size()) {
            addPinlessLocation(location, pins);
        }
    }

    /**
     * Duplicate map ids collapse in the set. For example, regions on maps 4, 4 and 9 give {4, 9}
     * and so two Interactive pins, ordered by HashSet iteration and not by map rank.
     */
    private Set<Integer> mapsWithLocation(final int location) {
        Set<Integer> maps = new HashSet<>();
        for (GuideRegion r : regionsWithLocation(location)) {
            maps.add(r.getMapId());
        }
        return maps;
    }

    /**
     * Returns an empty list if the query throws a SQLiteException.
     */
    private List<GuideRegion> regionsWithLocation(final int location) {
        List<GuideRegion> regions;

        try {
            regions = regionDao
                    .queryBuilder()
                    .where(GuideRegionDao.Properties.LocationId.eq(location))
                    .list();
        } catch (SQLiteException ex) {
            regions = Collections.emptyList();
        }

        return regions;
    }

    /**
     * Adds nothing when neither an existing Interactive pin nor an image map is found.
     */
    private void addPinlessLocation(final int location, final List<Pin> pins) {
        Pin pin = getPin(location, pins);
        if (pin != null) {
            pins.add(pin);
        }
    }

    /**
     * If the list already holds an Interactive pin, possibly one added for an earlier location,
     * that same object is returned and added again instead of a default for this location.
     */
    private Pin getPin(final int location, final List<Pin> pins) {
        Pin pin = getExisting(pins);
        return pin == null ? getDefaultFromGuide(location) : pin;
    }

    private Pin getExisting(final List<Pin> pins) {
        for (Pin pin : pins) {
            if (pin instanceof Pin.Interactive) {
                return pin;
            }
        }
        return null;
    }

    /**
     * Maps are sorted by Rank ascending, and the first whose type equals "Image" ignoring case
     * wins. For example, ranks 1 (non-image), 2 (Image) and 3 (Image) pick the rank-2 map. Returns
     * null when the guide has no image map.
     */
    private Pin getDefaultFromGuide(final int location) {
        final List<GuideMap> guideMaps = mapDao
          .queryBuilder()
          .orderAsc(GuideMapDao.Properties.Rank)
          .list();
        for (GuideMap map : guideMaps) {
            if ("Image".equalsIgnoreCase(map.getMapType())) {
                return new Pin.Interactive(location, map.getId().intValue());
            }
        }
        return null;
    }
}
