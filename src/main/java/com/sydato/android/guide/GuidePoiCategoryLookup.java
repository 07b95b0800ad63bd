/*
 * Row of guidebook_poi_category_lookup pairing a poiId with a categoryId under its own Long id;
 * all three are nullable and are read and written by GuidePoiCategoryLookupDao.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_poi_category_lookup".
 */
public class GuidePoiCategoryLookup {

    private Long id;
    /**
     * Long, the same type as the ids of GuidePoi and GuidePoiCategory, so values compare directly
     * with those keys.
     */
    private Long poiId;
    private Long categoryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuidePoiCategoryLookup() {
    }

    /**
     * Argument order matches the column order the DAO reads: id, poiId, categoryId.
     */
    public GuidePoiCategoryLookup(Long id, Long poiId, Long categoryId) {
        this.id = id;
        this.poiId = poiId;
        this.categoryId = categoryId;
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

    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

}
