/*
 * Plain key/value record for one row of guidebook_options, created and refilled by GuideOptionDao
 * through the all-argument constructor and the setters; id stays null until the row is inserted.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_options".
 */
public class GuideOption {

    private Long id;
    private String key;
    private String value;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideOption() {
    }

    /**
     * Argument order matches the column order GuideOptionDao reads: id, key, value; any of them
     * may be null.
     */
    public GuideOption(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
