/*
 * Holds one tour stop read from or written to guidebook_tour_stop. It is tied to its tour only by
 * the plain tourId key, with no object reference. GuideTourStopDao creates instances through the
 * four-argument constructor in column order and sets id once the row is inserted.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_tour_stop".
 */
public class GuideTourStop {

    private Long id;
    private Long tourId;
    private String name;
    /**
     * Boxed so that a NULL rank column stays null. The DAO widens it to a long when binding and
     * reads it back with getInt.
     */
    private Integer rank;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideTourStop() {
    }

    public GuideTourStop(Long id, Long tourId, String name, Integer rank) {
        this.id = id;
        this.tourId = tourId;
        this.name = name;
        this.rank = rank;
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

    public Long getTourId() {
        return tourId;
    }

    public void setTourId(Long tourId) {
        this.tourId = tourId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
