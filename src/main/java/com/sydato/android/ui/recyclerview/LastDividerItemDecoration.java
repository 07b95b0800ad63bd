/*
 * Draws a divider only under the last visible child, and reserves room for it only on the child
 * whose layout position equals the child count minus one.
 */
package com.sydato.android.ui.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LastDividerItemDecoration extends DividerItemDecoration {

    public LastDividerItemDecoration(Drawable divider) {
        super(divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no children, getChildAt returns null and drawDivider draws nothing.
        drawDivider(c, parent, parent.getChildAt(parent.getChildCount() - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildLayoutPosition(view) == parent.getChildCount() - 1) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
