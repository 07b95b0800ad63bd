/*
 * Holds the values of one row as a plain data object: ids, a title and description, start and end
 * Dates with an allDay flag, a reminder count, a location given as locationLat/locationLon and as
 * address parts, plus the Longs edited and received. Every field is a boxed type, so each can be
 * null, and nothing here checks ranges or consistency, such as an end before the start. An
 * instance is filled either through the full constructor in field order or field by field through
 * the setters; a DaoSession is handed in afterwards through __setDaoSession.
 */
package com.sydato.android;

/**
 * Entity mapped to table "ad_hoc_shedule_item".
 */
public class AdHocScheduleItem {

    /**
     * Null on a new object until the constructor or setId assigns it.
     */
    private Long id;
    private Integer userId;
    private Integer builderId;
    private Integer guideId;
    private String productIdentifier;
    private String title;
    private String description;
    /**
     * Three states: true, false or null; a caller that unboxes it in a plain boolean test gets a
     * NullPointerException when it is null.
     */
    private Boolean allDay;
    /**
     * Kept by reference: the constructor and setters store the caller's Date object itself, so
     * later changes made to that Date show up in this entity.
     */
    private java.util.Date timeStart;
    private java.util.Date timeEnd;
    /**
     * A plain Integer with no bounds check; negative values and null are stored as given.
     */
    private Integer reminderMinutesBefore;
    private String locationName;
    /**
     * locationLat and locationLon are independent Doubles; either can be null while the other is
     * set, and no numeric range is enforced.
     */
    private Double locationLat;
    private Double locationLon;
    private String locationAddress;
    private String locationStreet;
    private String locationCity;
    private String locationZipcode;
    private String locationState;
    private String locationCountry;
    private String clientID;
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Leaves every field null, for code that fills the entity through setters.
     */
    public AdHocScheduleItem() {
    }

    /**
     * Takes all 23 values positionally in field order and stores them unchecked. Neighbouring
     * parameters share types (userId, builderId and guideId are all Integer; locationLat and
     * locationLon are both Double; six location Strings are followed by clientID), so swapping two
     * of them still compiles and silently stores the values in the wrong fields.
     */
    public AdHocScheduleItem(Long id, Integer userId, Integer builderId, Integer guideId, String productIdentifier, String title, String description, Boolean allDay, java.util.Date timeStart, java.util.Date timeEnd, Integer reminderMinutesBefore, String locationName, Double locationLat, Double locationLon, String locationAddress, String locationStreet, String locationCity, String locationZipcode, String locationState, String locationCountry, String clientID, Long edited, Long received) {
        this.id = id;
        this.userId = userId;
        this.builderId = builderId;
        this.guideId = guideId;
        this.productIdentifier = productIdentifier;
        this.title = title;
        this.description = description;
        this.allDay = allDay;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.reminderMinutesBefore = reminderMinutesBefore;
        this.locationName = locationName;
        this.locationLat = locationLat;
        this.locationLon = locationLon;
        this.locationAddress = locationAddress;
        this.locationStreet = locationStreet;
        this.locationCity = locationCity;
        this.locationZipcode = locationZipcode;
        this.locationState = locationState;
        this.locationCountry = locationCountry;
        this.clientID = clientID;
        this.edited = edited;
        this.received = received;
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

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getBuilderId() {
        return builderId;
    }

    public void setBuilderId(Integer builderId) {
        this.builderId = builderId;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the Boolean itself, so null is passed through rather than turned into false.
     */
    public Boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(Boolean allDay) {
        this.allDay = allDay;
    }

    public java.util.Date getTimeStart() {
        return timeStart;
    }

    /**
     * Stores the given reference; null clears the start, and nothing compares it with timeEnd.
     */
    public void setTimeStart(java.util.Date timeStart) {
        this.timeStart = timeStart;
    }

    public java.util.Date getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(java.util.Date timeEnd) {
        this.timeEnd = timeEnd;
    }

    public Integer getReminderMinutesBefore() {
        return reminderMinutesBefore;
    }

    public void setReminderMinutesBefore(Integer reminderMinutesBefore) {
        this.reminderMinutesBefore = reminderMinutesBefore;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Double getLocationLat() {
        return locationLat;
    }

    public void setLocationLat(Double locationLat) {
        this.locationLat = locationLat;
    }

    public Double getLocationLon() {
        return locationLon;
    }

    public void setLocationLon(Double locationLon) {
        this.locationLon = locationLon;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLocationStreet() {
        return locationStreet;
    }

    public void setLocationStreet(String locationStreet) {
        this.locationStreet = locationStreet;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getLocationZipcode() {
        return locationZipcode;
    }

    public void setLocationZipcode(String locationZipcode) {
        this.locationZipcode = locationZipcode;
    }

    public String getLocationState() {
        return locationState;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    public String getLocationCountry() {
        return locationCountry;
    }

    public void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * Returns the stored Long as is; this class gives edited and received no unit or default, so
     * null just means no value was stored.
     */
    public Long getEdited() {
        return edited;
    }

    public void setEdited(Long edited) {
        this.edited = edited;
    }

    public Long getReceived() {
        return received;
    }

    public void setReceived(Long received) {
        this.received = received;
    }

}
