package com.sydato.android;

/**
 * Entity mapped to table "todo_list".
 */
public class TodoList {

    /**
     * Null before the first insert; the DAO then writes the SQLite row id here.
     */
    private Long id;
    private String productIdentifier;
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public TodoList() {
    }

    /**
     * Parameters are in the order the DAO reads columns: id, productIdentifier, edited, received.
     */
    public TodoList(Long id, String productIdentifier, Long edited, Long received) {
        this.id = id;
        this.productIdentifier = productIdentifier;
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

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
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
