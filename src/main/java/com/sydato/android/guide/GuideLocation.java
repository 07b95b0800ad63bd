/*
 * Represents one location of a guide with a name, a type string and optional latitude and
 * longitude, all nullable. GuideLocationDao copies these fields to and from the guidebook_location
 * table, where locationType is stored in a column named locType. The one hand-written method,
 * isGmaps, classifies a location by comparing that type string.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_location".
 */
public class GuideLocation {

    private Long id;
    private Integer guideId;
    private String name;
    private String locationType;
    /**
     * Double so a missing coordinate stays null; the DAO writes it to a REAL column and reads it
     * with getDouble.
     */
    private Double latitude;
    private Double longitude;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideLocation() {
    }

    public GuideLocation(Long id, Integer guideId, String name, String locationType, Double latitude, Double longitude) {
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.locationType = locationType;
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

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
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

    // KEEP METHODS - put your custom methods here
    /** True for a location placed on Google Maps rather than on a guide map. */
    public boolean isGmaps() {
        // The comparison ignores case, so "GMAPS" and "Gmaps" both match; calling equalsIgnoreCase
        // on the constant also makes a null locationType return false instead of throwing.
        return "gmaps".equalsIgnoreCase(locationType);
    }
    // KEEP METHODS END

}
