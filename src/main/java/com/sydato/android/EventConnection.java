/*
 * Links an event to a user through one row holding a Long eventId and a String userId plus its own
 * Long id, with no check here that either side exists.
 */
package com.sydato.android;

/**
 * Entity mapped to table "event_connection".
 */
public class EventConnection {

    private Long id;
    private Long eventId;
    private String userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public EventConnection() {
    }

    /**
     * eventId is a Long while userId is a String, so a numeric user id has to be converted by the
     * caller before it is passed.
     */
    public EventConnection(Long id, Long eventId, String userId) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
