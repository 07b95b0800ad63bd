/*
 * Immutable event whose id lets the matching LoadingFinished end this particular loading.
 */
package com.sydato.android.messaging.event;

public class LoadingStarted {

    private final String id;

    public LoadingStarted(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
