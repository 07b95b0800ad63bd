/*
 * Holds one row with guideId, productIdentifier, a hidden flag, prior, status and the Longs edited
 * and received, and can save itself. Once MyScheduleItemDao attaches it, __setDaoSession caches
 * the session's MyScheduleItemDao in myDao, and update() sends changes through that DAO; an
 * instance made with new and never attached has no DAO, so update() throws.
 */
package com.sydato.android;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "my_schedule_item".
 */
public class MyScheduleItem {

    private Long id;
    private Integer guideId;
    private String productIdentifier;
    private Boolean hidden;
    private Long prior;
    private Integer status;
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MyScheduleItemDao myDao;


    public MyScheduleItem() {
    }

    public MyScheduleItem(Long id, Integer guideId, String productIdentifier, Boolean hidden, Long prior, Integer status, Long edited, Long received) {
        this.id = id;
        this.guideId = guideId;
        this.productIdentifier = productIdentifier;
        this.hidden = hidden;
        this.prior = prior;
        this.status = status;
        this.edited = edited;
        this.received = received;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, detaching the entity.
        myDao = daoSession != null ? daoSession.getMyScheduleItemDao() : null;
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

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public Boolean getHidden() {
        return hidden;
    }

    /**
     * null is stored as NULL by MyScheduleItemDao, distinct from false, which is stored as 0.
     */
    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Long getPrior() {
        return prior;
    }

    public void setPrior(Long prior) {
        this.prior = prior;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getEdited() {
        return edited;
    }

    public void setEdited(Long edited) {
        this.edited = edited;
    }

    public Long getReceived() {
        return received;
    }

    public void setReceived(Long received) {
        this.received = received;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            // Thrown for an entity never attached or detached with a null session, e.g. new
            // MyScheduleItem() followed directly by update().
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

}
