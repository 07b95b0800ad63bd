/*
 * Success outcome of a browse request. It pairs the request, kept by BrowseRequestEvent, with the
 * list it produced, so subscribers can tell which request a result belongs to.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;
import com.sydato.android.ui.view.BrowseList;

/**
 * Carries the list a browse request produced.
 */
public class BrowseRequestCompleted extends BrowseRequestEvent {

    /**
     * The list produced for that request.
     */
    public final BrowseList store;

    public BrowseRequestCompleted(BrowseRequest request, BrowseList store) {
        super(request);
        this.store = store;
    }
}
