/*
 * Holds one geographic point for a tour stop, stored in guidebook_tour_stop_point. Latitude and
 * longitude are nullable Doubles, so NULL coordinates survive a round trip. Note that the
 * constructor takes latitude before longitude, which is the opposite of GuideVenue's constructor
 * order.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_tour_stop_point".
 */
public class GuideTourStopPoint {

    private Long id;
    private Long tourStopId;
    private Double latitude;
    private Double longitude;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideTourStopPoint() {
    }

    /**
     * Both coordinates are Double, so swapping the latitude and longitude arguments still
     * compiles. The order here is latitude, then longitude.
     */
    public GuideTourStopPoint(Long id, Long tourStopId, Double latitude, Double longitude) {
        this.id = id;
        this.tourStopId = tourStopId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTourStopId() {
        return tourStopId;
    }

    public void setTourStopId(Long tourStopId) {
        this.tourStopId = tourStopId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
