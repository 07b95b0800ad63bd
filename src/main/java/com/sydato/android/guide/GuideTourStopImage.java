/*
 * Holds one image entry for a tour stop, stored in guidebook_tour_stop_image. The entry is linked
 * to its stop by tourStopId and carries a rank. GuideTourStopImageDao fills it field by field from
 * a cursor and writes the generated id back after an insert.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_tour_stop_image".
 */
public class GuideTourStopImage {

    private Long id;
    private Long tourStopId;
    /**
     * Kept as a plain string and stored unchanged in a TEXT column.
     */
    private String image;
    /**
     * Nullable ordering value; a NULL rank in the table becomes null here, not zero.
     */
    private Integer rank;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideTourStopImage() {
    }

    public GuideTourStopImage(Long id, Long tourStopId, String image, Integer rank) {
        this.id = id;
        this.tourStopId = tourStopId;
        this.image = image;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

}
