/*
 * Holds one guidebook_tour_media row: a key, the id of the tour stop it belongs to, a url string
 * and an Integer rank, all nullable. GuideTourMediaDao fills it from a cursor or writes it back,
 * and sets id after insert.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_tour_media".
 */
public class GuideTourMedia {

    private Long id;
    /**
     * Long reference to a tour stop row; null means the media is tied to none.
     */
    private Long tourStopId;
    private String url;
    private Integer rank;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideTourMedia() {
    }

    public GuideTourMedia(Long id, Long tourStopId, String url, Integer rank) {
        this.id = id;
        this.tourStopId = tourStopId;
        this.url = url;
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

    public Long getTourStopId() {
        return tourStopId;
    }

    public void setTourStopId(Long tourStopId) {
        this.tourStopId = tourStopId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
