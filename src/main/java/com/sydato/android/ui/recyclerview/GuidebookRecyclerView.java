/*
 * A RecyclerView that, when inflated from XML, reads two optional drawables from its styleable
 * attributes and installs them as a regular divider and a last-item divider. It lays out
 * vertically with a TopPinnedLinearLayoutManager. Each setter removes the decoration it installed
 * before, so repeated calls replace the divider rather than stacking them.
 */
package com.sydato.android.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.sydato.android.R;

/**
 * Guidebook implementation of the recycler view. Adds the ability to add item decorations easily.
 */
public class GuidebookRecyclerView extends RecyclerView {

    private DividerItemDecoration dividerItemDecoration;
    private LastDividerItemDecoration lastDividerItemDecoration;

    public GuidebookRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);

        setLayoutManager(new TopPinnedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public void setDivider(Drawable drawable) {
        if (dividerItemDecoration != null) {
            removeItemDecoration(dividerItemDecoration);
        }
        dividerItemDecoration = new DividerItemDecoration(drawable);
        addItemDecoration(dividerItemDecoration);
    }

    public void setLastDivider(Drawable drawable) {
        if (lastDividerItemDecoration != null) {
            removeItemDecoration(lastDividerItemDecoration);
        }
        lastDividerItemDecoration = new LastDividerItemDecoration(drawable);
        addItemDecoration(lastDividerItemDecoration);
    }

    protected void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GuidebookRecyclerView);

        // Indices 0 and 1 are the first two entries of the GuidebookRecyclerView styleable array;
        // a missing attribute yields null and installs no decoration.
        Drawable divider = a.getDrawable(0);
        if (divider != null) {
            setDivider(divider);
        }

        Drawable lastDivider = a.getDrawable(1);
        if (lastDivider != null) {
            setLastDivider(lastDivider);
        }
        // The TypedArray must be recycled once read, and nothing uses it after this.
        a.recycle();
    }
}
