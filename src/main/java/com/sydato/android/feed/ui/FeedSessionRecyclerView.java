/*
 * A RecyclerView with only the constructor used for inflation from layout XML, and with nested
 * scrolling switched off before any layout or touch happens.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The session list inside a feed card; it scrolls with the feed, not on its own.
 */
public class FeedSessionRecyclerView extends RecyclerView {

    public FeedSessionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }
}
