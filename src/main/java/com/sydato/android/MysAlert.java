/*
 * Holds the same seven values as Alert (a product identifier, an event id, title, and local start
 * and end as text, and an Integer alertTime) as a separate class, so a change to one class does
 * not carry over to the other. All fields are boxed and unchecked, so any can be null.
 */
package com.sydato.android;

/**
 * Entity mapped to table "mysalerts".
 */
public class MysAlert {

    private Long id;
    private String productIdentifier;
    private String eventIdString;
    private String eventTitle;
    private String eventLocalStartString;
    private String eventLocalEndString;
    private Integer alertTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public MysAlert() {
    }

    /**
     * Arguments are stored in field order; the four event Strings sit side by side, so mixing up
     * start and end is not caught.
     */
    public MysAlert(Long id, String productIdentifier, String eventIdString, String eventTitle, String eventLocalStartString, String eventLocalEndString, Integer alertTime) {
        this.id = id;
        this.productIdentifier = productIdentifier;
        this.eventIdString = eventIdString;
        this.eventTitle = eventTitle;
        this.eventLocalStartString = eventLocalStartString;
        this.eventLocalEndString = eventLocalEndString;
        this.alertTime = alertTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Overwrites any earlier session.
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

    public String getEventIdString() {
        return eventIdString;
    }

    public void setEventIdString(String eventIdString) {
        this.eventIdString = eventIdString;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventLocalStartString() {
        return eventLocalStartString;
    }

    public void setEventLocalStartString(String eventLocalStartString) {
        this.eventLocalStartString = eventLocalStartString;
    }

    public String getEventLocalEndString() {
        return eventLocalEndString;
    }

    public void setEventLocalEndString(String eventLocalEndString) {
        this.eventLocalEndString = eventLocalEndString;
    }

    /**
     * Returns null when alertTime was never given; unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(Integer alertTime) {
        this.alertTime = alertTime;
    }

}
