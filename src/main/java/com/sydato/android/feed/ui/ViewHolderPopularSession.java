/*
 * Holds the inflated popular-sessions card and keeps no view references of its own, so callers
 * look up its views through itemView.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydato.android.R;

/**
 * Feed card of the most popular sessions; SessionCardViewHelper fills its list, with date headers.
 */
public class ViewHolderPopularSession extends RecyclerView.ViewHolder {

    public ViewHolderPopularSession(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent only
        // supplies layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_popular_sessions, parent, false));
    }
}
