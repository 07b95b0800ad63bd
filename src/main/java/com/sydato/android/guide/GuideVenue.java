/*
 * Holds one venue in memory, with a name, a description, an image string, a postal address,
 * coordinates, a zoom level and a last-updated value. Every field is a nullable boxed or reference
 * type, so a missing value is represented as null rather than a default. Instances are built
 * either empty and filled through the setters, or all at once with the thirteen-argument
 * constructor. That constructor takes longitude before latitude, the reverse of
 * GuideTourStopPoint.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_venue".
 */
public class GuideVenue {

    /**
     * Null until the venue has been given a key.
     */
    private Long id;
    /**
     * A Long here, whereas GuideTrack keeps its guideId as an Integer.
     */
    private Long guideId;
    private String name;
    private String description;
    private String image;
    private String street;
    private String city;
    private String state;
    private String zipcode;
    /**
     * Declared before latitude, and the constructor takes them in the same order: longitude, then
     * latitude.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Nullable Integer, so an unset zoom stays null instead of becoming 0.
     */
    private Integer zoom;
    /**
     * Kept as a raw String with no parsing or format check anywhere in this class.
     */
    private String lastUpdated;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideVenue() {
    }

    /**
     * Thirteen positional arguments, with several of them sharing the String or Double type.
     * Swapping street and city, or longitude and latitude, therefore compiles without error and
     * stores the values in the wrong fields.
     */
    public GuideVenue(Long id, Long guideId, String name, String description, String image, String street, String city, String state, String zipcode, Double longitude, Double latitude, Integer zoom, String lastUpdated) {
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.description = description;
        this.image = image;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zipcode = zipcode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.zoom = zoom;
        this.lastUpdated = lastUpdated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The field is transient, so Java serialization of a venue leaves the session out.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGuideId() {
        return guideId;
    }

    public void setGuideId(Long guideId) {
        this.guideId = guideId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

}
