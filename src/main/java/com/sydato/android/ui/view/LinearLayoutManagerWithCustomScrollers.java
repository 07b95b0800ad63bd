/*
 * Each snapToPosition call creates a fresh smooth scroller whose snap preferences align the target
 * row's start edge with the list's start edge in either orientation. It then starts that scroller
 * on this manager.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Linear layout manager that can glide to a row and leave it at the top of the list.
 */
public class LinearLayoutManagerWithCustomScrollers extends LinearLayoutManager {

    /**
     * Kept because each new scroller needs a context.
     */
    private final Context context;

    public LinearLayoutManagerWithCustomScrollers(Context context) {
        super(context);
        this.context = context;
    }

    public void snapToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the row's start edge with the list's start edge, whichever side the row
                // comes from.
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // An adapter position; the scroller finds the view once it is laid out.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
