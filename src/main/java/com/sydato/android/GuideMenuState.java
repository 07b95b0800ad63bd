/*
 * Holds a guideId together with a current folder id and a selected menu item id, stored as one row
 * that GuideMenuStateDao binds and reads column by column in field order.
 */
package com.sydato.android;

/**
 * Entity mapped to table "guide_menu_state".
 */
public class GuideMenuState {

    /**
     * Null until the row is inserted; GuideMenuStateDao.updateKeyAfterInsert then writes the new
     * row id here.
     */
    private Long id;
    private Integer guideId;
    private Long currentFolderId;
    private Long selectedMenuItemId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GuideMenuState() {
    }

    /**
     * Argument order mirrors the table columns and the order in which GuideMenuStateDao.readEntity
     * passes cursor values.
     */
    public GuideMenuState(Long id, Integer guideId, Long currentFolderId, Long selectedMenuItemId) {
        this.id = id;
        this.guideId = guideId;
        this.currentFolderId = currentFolderId;
        this.selectedMenuItemId = selectedMenuItemId;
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

    public Long getCurrentFolderId() {
        return currentFolderId;
    }

    public void setCurrentFolderId(Long currentFolderId) {
        this.currentFolderId = currentFolderId;
    }

    public Long getSelectedMenuItemId() {
        return selectedMenuItemId;
    }

    /**
     * With null here, GuideMenuStateDao binds nothing for this column, so the next write stores
     * NULL.
     */
    public void setSelectedMenuItemId(Long selectedMenuItemId) {
        this.selectedMenuItemId = selectedMenuItemId;
    }

}
