/*
 * Holds one guidebook_tour row: a key, an Integer guide id, a name and an Integer rank, all
 * nullable. GuideTourDao fills it from a cursor or writes it back, and sets id after insert.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_tour".
 */
public class GuideTour {

    private Long id;
    private Integer guideId;
    private String name;
    /**
     * Nullable Integer, so a tour may have no rank; the DAO stores that as NULL.
     */
    private Integer rank;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideTour() {
    }

    public GuideTour(Long id, Integer guideId, String name, Integer rank) {
        this.id = id;
        this.guideId = guideId;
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

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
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
