/*
 * Failure outcome of a browse request; it carries only the request, so subscribers can match it to
 * the one they started.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;

public class BrowseRequestFailed extends BrowseRequestEvent {

    public BrowseRequestFailed(BrowseRequest request) {
        super(request);
    }
}
