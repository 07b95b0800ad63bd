/*
 * Holds one media-track row in memory. Every column is a nullable boxed or reference type, so a
 * SQL NULL comes back as Java null. GuideTourMediaTrackDao builds instances with the four-argument
 * constructor in column order and refills existing ones through the setters. It also hands each
 * instance its session through __setDaoSession.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_tour_media_track".
 */
public class GuideTourMediaTrack {

    /**
     * Null for a track that has not been inserted yet; after insert the DAO writes the SQLite row
     * id here, and its getKey reads it back as the identity.
     */
    private Long id;
    private Long tourMediaId;
    private String name;
    private String url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideTourMediaTrack() {
    }

    public GuideTourMediaTrack(Long id, Long tourMediaId, String name, String url) {
        this.id = id;
        this.tourMediaId = tourMediaId;
        this.name = name;
        this.url = url;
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

    public Long getTourMediaId() {
        return tourMediaId;
    }

    public void setTourMediaId(Long tourMediaId) {
        this.tourMediaId = tourMediaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
