/*
 * Draws a divider drawable under list children and reserves room for it. With a Decoratable
 * adapter, each child's view tag is read as its adapter position and passed to shouldDecorate;
 * otherwise every visible child except the last gets a divider.
 */
package com.sydato.android.ui.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (parent.getAdapter() instanceof Decoratable) {
            for (int index = 0; index < parent.getChildCount() - 1; index++) {
                // Unboxing the tag requires an Integer on every child, as the header adapter sets
                // in onBindViewHolder.
                if (((Decoratable) parent.getAdapter()).shouldDecorate((Integer) parent.getChildAt(index).getTag())) {
                    drawDivider(c, parent, parent.getChildAt(index));
                }
            }
        } else {
            for (int index = 0; index < parent.getChildCount() - 1; index++) {
                drawDivider(c, parent, parent.getChildAt(index));
            }
        }
    }

    protected void drawDivider(Canvas c, RecyclerView parent, View child) {
        if (child != null) {
            int top = child.getBottom();
            // The divider spans the parent's full width, starting at the child's bottom and as
            // tall as its intrinsic height.
            int bottom = top + divider.getIntrinsicHeight();
            int left = parent.getLeft();
            int right = parent.getRight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every adapter item except the last gets bottom space, including positions that
        // shouldDecorate refuses.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }
}
