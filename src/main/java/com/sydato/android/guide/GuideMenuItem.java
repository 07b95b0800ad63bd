/*
 * Holds one menu entry of a guide: its key, guide id, a parent id, name, purpose, url, image and
 * rank, all nullable. The type has no behaviour beyond the two constructors and the field
 * accessors. The full constructor takes the eight values in declaration order.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_menuitem".
 */
public class GuideMenuItem {

    private Long id;
    private Integer guideId;
    /**
     * Nullable Integer; nothing here checks it against any other item's id, so a null or unknown
     * value is kept as given.
     */
    private Integer parentId;
    private String name;
    private String purpose;
    private String url;
    private String image;
    private Integer rank;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideMenuItem() {
    }

    /**
     * Arguments are positional: name, purpose, url and image are all String, so swapping two of
     * them still compiles and stores each in the wrong field.
     */
    public GuideMenuItem(Long id, Integer guideId, Integer parentId, String name, String purpose, String url, String image, Integer rank) {
        this.id = id;
        this.guideId = guideId;
        this.parentId = parentId;
        this.name = name;
        this.purpose = purpose;
        this.url = url;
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

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
