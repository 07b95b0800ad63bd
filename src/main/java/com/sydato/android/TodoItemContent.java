package com.sydato.android;

/**
 * Entity mapped to table "todo_item_content".
 */
public class TodoItemContent {

    /**
     * Null until the row is inserted or loaded; boxed types let every column's SQL NULL map to
     * null instead of a default value.
     */
    private Long id;
    private String title;
    private String attachmentName;
    private String attachmentUrl;
    /**
     * Kept in the table as INTEGER 1 or 0.
     */
    private Boolean completed;
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public TodoItemContent() {
    }

    /**
     * Argument order is the column order the DAO reads from the cursor.
     */
    public TodoItemContent(Long id, String title, String attachmentName, String attachmentUrl, Boolean completed, Long edited, Long received) {
        this.id = id;
        this.title = title;
        this.attachmentName = attachmentName;
        this.attachmentUrl = attachmentUrl;
        this.completed = completed;
        this.edited = edited;
        this.received = received;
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

}
