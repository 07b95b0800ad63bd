package com.sydato.android;

/**
 * Entity mapped to table "todo_item".
 */
public class TodoItem {

    /**
     * Long rather than long, so an unset id is null, not 0.
     */
    private Long id;
    private String guid;
    private Long todoListId;
    /**
     * Boolean, not boolean, so it can be true, false or null.
     */
    private Boolean hidden;
    /**
     * edited and received are boxed Longs, null when unset.
     */
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public TodoItem() {
    }

    /**
     * Assigns all six fields as given, in declaration order; the no-argument constructor leaves
     * them all null.
     */
    public TodoItem(Long id, String guid, Long todoListId, Boolean hidden, Long edited, Long received) {
        this.id = id;
        this.guid = guid;
        this.todoListId = todoListId;
        this.hidden = hidden;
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

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getTodoListId() {
        return todoListId;
    }

    public void setTodoListId(Long todoListId) {
        this.todoListId = todoListId;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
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
