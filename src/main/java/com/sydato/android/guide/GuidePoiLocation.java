/*
 * Holds one guidebook_poi_location row, pairing a poi id with a location id under its own key, and
 * lazily loads the GuideLocation that locationId points to. The DAO fills the fields from a cursor
 * and, on attach, hands over the DaoSession that getLocation needs; an instance built by hand has
 * no session until then.
 */
package com.sydato.android.guide;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "guidebook_poi_location".
 */
public class GuidePoiLocation {

    private Long id;
    private Long poiId;
    private Long locationId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private GuideLocation location;
    /**
     * The locationId the cached location was loaded for; null means nothing has been loaded yet.
     */
    private Long location__resolvedKey;


    public GuidePoiLocation() {
    }

    public GuidePoiLocation(Long id, Long poiId, Long locationId) {
        this.id = id;
        this.poiId = poiId;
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

    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    /** To-one relationship, resolved on first access. */
    public GuideLocation getLocation() {
        Long __key = this.locationId;
        // The cache is reused only while locationId still equals the key it was loaded for. For
        // example, after a load for 5, setLocationId(7) makes 7 differ from 5, so the next call
        // reloads. A null resolved key always enters this branch, so with locationId null the load
        // runs on every call.
        if (location__resolvedKey == null || !location__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                // Without a session there is no DAO to load through, so a detached entity fails
                // here instead of returning a stale or empty location.
                throw new DaoException("Entity is detached from DAO context");
            }
            GuideLocationDao targetDao = daoSession.getGuideLocationDao();
            GuideLocation locationNew = targetDao.load(__key);
            // The new object and its key are stored together under the lock, so a reader never
            // pairs one key with another key's location.
            synchronized (this) {
                location = locationNew;
            	location__resolvedKey = __key;
            }
        }
        return location;
    }

}
