/*
 * Holds one message row: its own id, the id of its inbox and a Boolean read flag that MessageDao
 * stores as 1 or 0.
 */
package com.sydato.android;

/**
 * Entity mapped to table "message".
 */
public class Message {

    private Long id;
    private Long inboxId;
    /**
     * Null is a third state besides true and false; MessageDao then leaves the column NULL.
     */
    private Boolean hasRead;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Message() {
    }

    /**
     * Stores the arguments in field order without checks.
     */
    public Message(Long id, Long inboxId, Boolean hasRead) {
        this.id = id;
        this.inboxId = inboxId;
        this.hasRead = hasRead;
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

    public Long getInboxId() {
        return inboxId;
    }

    public void setInboxId(Long inboxId) {
        this.inboxId = inboxId;
    }

    public Boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(Boolean hasRead) {
        this.hasRead = hasRead;
    }

}
