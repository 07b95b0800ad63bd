/*
 * Plain holder for one guidebook_region row: a Long key plus nullable Integer map and location
 * ids. GuideRegionDao fills it from a cursor or reads it for writing; the session field is only
 * set on attach.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_region".
 */
public class GuideRegion {

    private Long id;
    /**
     * Integer, not Long, unlike the key, so it holds only int-range values and is read back with
     * getInt.
     */
    private Integer mapId;
    private Integer locationId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideRegion() {
    }

    public GuideRegion(Long id, Integer mapId, Integer locationId) {
        this.id = id;
        this.mapId = mapId;
        this.locationId = locationId;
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

    public Integer getMapId() {
        return mapId;
    }

    public void setMapId(Integer mapId) {
        this.mapId = mapId;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

}
