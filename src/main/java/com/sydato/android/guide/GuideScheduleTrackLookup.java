/*
 * Holds one guidebook_event_scheduletrack row that pairs an event id with a schedule id under its
 * own key. All three are nullable Long, so any of them can be absent. GuideScheduleTrackLookupDao
 * fills them from a cursor, writes them out and sets id after insert.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_event_scheduletrack".
 */
public class GuideScheduleTrackLookup {

    private Long id;
    private Long eventId;
    private Long scheduleId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideScheduleTrackLookup() {
    }

    public GuideScheduleTrackLookup(Long id, Long eventId, Long scheduleId) {
        this.id = id;
        this.eventId = eventId;
        this.scheduleId = scheduleId;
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

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

}
