/*
 * Holds one row linking an event id to a track id, keyed by its own id; all three values are
 * nullable Longs. GuideEventTrackDao copies them to and from the table's columns and hands each
 * loaded or inserted instance its session through __setDaoSession.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_event_track".
 */
public class GuideEventTrack {

    private Long id;
    private Long eventId;
    private Long trackId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideEventTrack() {
    }

    public GuideEventTrack(Long id, Long eventId, Long trackId) {
        this.id = id;
        this.eventId = eventId;
        this.trackId = trackId;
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

    public Long getTrackId() {
        return trackId;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

}
