package com.sydato.android;

/**
 * Entity mapped to table "todo_item_rank".
 */
public class TodoItemRank {

    private Long id;
    /**
     * Stored as a nullable INTEGER; null is written as NULL rather than 0.
     */
    private Integer rank;
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public TodoItemRank() {
    }

    /**
     * Arguments follow the table's column order.
     */
    public TodoItemRank(Long id, Integer rank, Long edited, Long received) {
        this.id = id;
        this.rank = rank;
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

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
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
