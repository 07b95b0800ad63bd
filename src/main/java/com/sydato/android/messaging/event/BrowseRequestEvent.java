/*
 * Event carrying a BrowseRequest. matches compares by reference, so only the very same request
 * object matches, not an equal one.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;

public class BrowseRequestEvent extends Event {

    public final BrowseRequest request;

    public BrowseRequestEvent(BrowseRequest request) {
        this.request = request;
    }

    public boolean matches(BrowseRequest request) {
        return this.request == request;
    }
}
