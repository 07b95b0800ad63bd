/*
 * Posted when a browse request begins; it carries the request so subscribers can match the later
 * completed or failed event.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;

public class BrowseRequestStarted extends BrowseRequestEvent {

    public BrowseRequestStarted(BrowseRequest request) {
        super(request);
    }
}
