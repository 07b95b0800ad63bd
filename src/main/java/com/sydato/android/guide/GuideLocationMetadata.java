/*
 * Links a location id to some object, identified by a type string and an id, with its own key; all
 * fields are nullable. GuideLocationMetadataDao maps the fields to the guidebook_location_metadata
 * columns obj_type, obj_id and loc_id and hands the entity its session.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_location_metadata".
 */
public class GuideLocationMetadata {

    private Long id;
    /**
     * Free-form type string; nothing here limits its values, and null is stored as NULL.
     */
    private String objType;
    private Long objId;
    private Long locId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideLocationMetadata() {
    }

    public GuideLocationMetadata(Long id, String objType, Long objId, Long locId) {
        this.id = id;
        this.objType = objType;
        this.objId = objId;
        this.locId = locId;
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

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getLocId() {
        return locId;
    }

    public void setLocId(Long locId) {
        this.locId = locId;
    }

}
