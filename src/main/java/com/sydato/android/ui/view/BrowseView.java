/*
 * Connects BrowseRequest bus events to a BrowseGrid. show queues a request and remembers it, and
 * only events matching that request change the grid and currentList. Results can arrive only after
 * open, which registers this object and the grid; close unregisters both. currentList holds the
 * last completed results and is null while loading or after a failure.
 */
package com.sydato.android.ui.view;

import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.messaging.event.BrowseRequestFailed;
import com.sydato.android.messaging.event.BrowseRequestStarted;
import com.sydato.android.network.BrowseRequest;

import de.greenrobot.event.EventBus;

public class BrowseView {

    private final BrowseGrid browseGrid;
    private BrowseRequest currentRequest;
    private BrowseList currentList;

    public void onEventMainThread(BrowseRequestStarted event) {
        if (event.matches(currentRequest)) {
            currentList = null;
            browseGrid.showLoading();
        }
    }

    public void onEventMainThread(BrowseRequestCompleted event) {
        if (event.matches(currentRequest)) {
            // An empty result shows the empty view, but the empty list is still stored as the
            // current list.
            if (event.store.isEmpty()) {
                browseGrid.showNoResults();
            } else {
                browseGrid.showResults(event.store);
            }

            currentList = event.store;
        }
    }

    public void onEventMainThread(BrowseRequestFailed event) {
        if (event.matches(currentRequest)) {
            currentList = null;
            browseGrid.showFailed();
        }
    }

    public BrowseList getCurrentList() {
        return currentList;
    }

    /**
     * A newer request replaces the remembered one, so later events from the earlier request no
     * longer match and are ignored.
     */
    public void show(BrowseRequest request) {
        this.currentRequest = request;
        this.currentRequest.queue();
    }

    /**
     * Re-queues the remembered request; before any show call it does nothing.
     */
    public void refresh() {
        if (currentRequest != null) {
            currentRequest.queue();
        }
    }

    public void open() {
        browseGrid.showClosed();
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(browseGrid);
    }

    public void close() {
        browseGrid.showClosed();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(browseGrid);
    }

    public BrowseView(BrowseGrid browseGrid) {
        this.browseGrid = browseGrid;
    }
}
