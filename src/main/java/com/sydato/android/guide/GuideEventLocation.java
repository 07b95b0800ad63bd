/*
 * Links one event id to one location id in guidebook_event_location; several rows can share an
 * event id. getLocation loads the GuideLocation through the session's GuideLocationDao and caches
 * it together with the locationId it was loaded for.
 */
package com.sydato.android.guide;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "guidebook_event_location".
 */
public class GuideEventLocation {

    private Long id;
    private Long eventId;
    private Long locationId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private GuideLocation location;
    private Long location__resolvedKey;


    public GuideEventLocation() {
    }

    public GuideEventLocation(Long id, Long eventId, Long locationId) {
        this.id = id;
        this.eventId = eventId;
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

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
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
        // Reloads when nothing is cached or locationId has changed: after resolving id 5,
        // setLocationId(7) makes the next call load 7.
        if (location__resolvedKey == null || !location__resolvedKey.equals(__key)) {
            // An entity without a session, such as one built with new or attached by a DAO that
            // has no session, cannot resolve and throws.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GuideLocationDao targetDao = daoSession.getGuideLocationDao();
            GuideLocation locationNew = targetDao.load(__key);
            // The location and its key are assigned together under the entity's lock.
            synchronized (this) {
                location = locationNew;
            	location__resolvedKey = __key;
            }
        }
        return location;
    }

}
