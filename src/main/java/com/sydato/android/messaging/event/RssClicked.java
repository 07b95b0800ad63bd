/*
 * Immutable event handing the tapped item to subscribers unchanged.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.model.RssItem;

/**
 * Posted when an item of an RSS list was tapped.
 */
public class RssClicked {

    public final RssItem rssItem;

    public RssClicked(RssItem rssItem) {
        this.rssItem = rssItem;
    }
}
