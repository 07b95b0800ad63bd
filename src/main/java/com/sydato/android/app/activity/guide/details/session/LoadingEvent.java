/*
 * Immutable message with one loading flag. The interactor posts it as a sticky event, true before
 * a request and false after it.
 */
package com.sydato.android.app.activity.guide.details.session;

/**
 * Posted while a session action talks to the server, and again when it is done.
 */
public class LoadingEvent {

    private final boolean loading;

    public LoadingEvent(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
