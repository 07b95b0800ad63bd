/*
 * Describes one map of a guide: key, guide id, name, a map type string and a rank, all nullable.
 * GuideMapDao copies them to and from the guidebook_map table and gives each attached entity its
 * session.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_map".
 */
public class GuideMap {

    private Long id;
    private Integer guideId;
    private String name;
    private String mapType;
    /**
     * Nullable Integer; the DAO stores it in an INTEGER column named rank and reads it back with
     * getInt, so a map without a rank stays null rather than 0.
     */
    private Integer rank;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideMap() {
    }

    public GuideMap(Long id, Integer guideId, String name, String mapType, Integer rank) {
        this.id = id;
        this.guideId = guideId;
        this.name = name;
        this.mapType = mapType;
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

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
