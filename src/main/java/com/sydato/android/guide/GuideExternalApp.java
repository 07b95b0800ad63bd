/*
 * Carries one external-app row for a guide: its key, the guide id as an Integer, a url and an
 * Android intent activity path, all nullable. GuideExternalAppDao fills these fields from the
 * cursor, reads them through the getters when binding, and passes its session in via
 * __setDaoSession.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_externalapp".
 */
public class GuideExternalApp {

    private Long id;
    /**
     * Kept as Integer although the column is SQLite INTEGER; the DAO widens it to long when
     * binding and reads it back with getInt.
     */
    private Integer guideId;
    private String url;
    private String androidIntentActivityPath;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideExternalApp() {
    }

    public GuideExternalApp(Long id, Integer guideId, String url, String androidIntentActivityPath) {
        this.id = id;
        this.guideId = guideId;
        this.url = url;
        this.androidIntentActivityPath = androidIntentActivityPath;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAndroidIntentActivityPath() {
        return androidIntentActivityPath;
    }

    public void setAndroidIntentActivityPath(String androidIntentActivityPath) {
        this.androidIntentActivityPath = androidIntentActivityPath;
    }

}
