/*
 * Holds one guidebook_sponsor row: a key, the owning guide id, image and url strings, and a
 * weight. GuideSponsorDao fills it from a cursor or reads its getters to write the row; the
 * session is only set on attach.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_sponsor".
 */
public class GuideSponsor {

    private Long id;
    private Long guideId;
    private String image;
    private String url;
    /**
     * Primitive, so it can never be null. The no-argument constructor leaves it at 0, and the DAO
     * always binds it, matching the NOT NULL column.
     */
    private int weight;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideSponsor() {
    }

    public GuideSponsor(Long id, Long guideId, String image, String url, int weight) {
        this.id = id;
        this.guideId = guideId;
        this.image = image;
        this.url = url;
        this.weight = weight;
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

    public Long getGuideId() {
        return guideId;
    }

    public void setGuideId(Long guideId) {
        this.guideId = guideId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

}
