/*
 * Hooks the adapter's insert notification. After the normal handling, if the inserts began at
 * position 0 and the first row is fully visible, it scrolls to position 0 so the new rows show.
 */
package com.sydato.android.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Linear layout manager that keeps a list shown from its top when rows are inserted above the
 * first row, instead of keeping the old first row in place.
 */
public class TopPinnedLinearLayoutManager extends LinearLayoutManager {

    public TopPinnedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        // Runs the normal handling first, before the pinning check below.
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        // Only inserts at the very start count, and a list already scrolled away from its first
        // row is left where it is.
        if (positionStart == 0 && findFirstCompletelyVisibleItemPosition() == 0) {
            scrollToPosition(0);
        }
    }
}
