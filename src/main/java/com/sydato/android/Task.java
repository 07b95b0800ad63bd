/*
 * Holds a row of the tasks table as plain, nullable fields; TaskDao builds it with the full
 * constructor when loading, updates it through the setters on refresh and after insert, and reads
 * the getters when binding. Its fields mirror MysTask exactly.
 */
package com.sydato.android;

/**
 * Entity mapped to table "tasks".
 */
public class Task {

    /**
     * Null for a task never inserted; TaskDao sets it to the row ID after insert.
     */
    private Long id;
    private String productIdentifier;
    private String title;
    private String attachmentName;
    private String attachmentUrl;
    /**
     * Stored as 1 or 0, or as NULL when this is null.
     */
    private Boolean completed;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Task() {
    }

    /**
     * Argument order follows the columns TaskDao.readEntity reads, id through completed.
     */
    public Task(Long id, String productIdentifier, String title, String attachmentName, String attachmentUrl, Boolean completed) {
        this.id = id;
        this.productIdentifier = productIdentifier;
        this.title = title;
        this.attachmentName = attachmentName;
        this.attachmentUrl = attachmentUrl;
        this.completed = completed;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // TaskDao's attachEntity calls this with its own session.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

}
