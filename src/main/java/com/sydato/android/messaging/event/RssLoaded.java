/*
 * Pairs an outcome code with the item list. Nothing here ties the list to the code, so subscribers
 * should check getErrCode before reading items.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.model.RssItem;

import java.util.List;

/**
 * Result of loading an RSS feed: the items on SUCCESS, otherwise the reason it failed.
 */
public class RssLoaded {

    public enum ERROR_CODE {
        SUCCESS,
        INVALID_URL,
        NO_CONNECTION
    }

    private final ERROR_CODE errCode;
    private final List<RssItem> rssItems;

    /**
     * The list is stored as the given reference without copying, and it may be null.
     */
    public RssLoaded(ERROR_CODE errCode, List<RssItem> rssItems) {
        this.errCode = errCode;
        this.rssItems = rssItems;
    }

    public ERROR_CODE getErrCode() {
        return errCode;
    }

    public List<RssItem> getRssItems() {
        return rssItems;
    }
}
