/*
 * Pairs with LoadingStarted through an id string; the no-argument constructor is shorthand for a
 * null id.
 */
package com.sydato.android.messaging.event;

/**
 * Ends the loading started with the same id; the id is null when none is given.
 */
public class LoadingFinished {

    private final String id;

    public LoadingFinished() {
        this(null);
    }

    public LoadingFinished(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
