package com.sydato.android;

/**
 * Entity mapped to table "todo_list_details".
 */
public class TodoListDetails {

    /**
     * Null until inserted or loaded; a null id lets SQLite choose the row id.
     */
    private Long id;
    private String name;
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public TodoListDetails() {
    }

    public TodoListDetails(Long id, String name, Long edited, Long received) {
        this.id = id;
        this.name = name;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
