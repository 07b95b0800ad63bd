/*
 * Tabs are recognised by the "tab" tag both when they are added and on each selection pass, and
 * other children are left alone. One shared click listener routes every tab click to setSelectedId
 * with the tab's id. That method marks the matching tabs selected and notifies the listener only
 * when the id actually changes.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs: the children tagged "tab". Each tab is chosen by its view id; the chosen tab is
 * selected and the listener is told when the choice changes.
 */
public class TabGroup extends LinearLayout {

    private static final String TAB_TAG = "tab";

    public interface OnTabSelectedListener {
        void onTabSelected(int id);
    }

    /**
     * NO_ID means nothing is selected.
     */
    private int selectedId = View.NO_ID;
    private OnTabSelectedListener listener;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            setSelectedId(view.getId());
        }
    };

    public TabGroup(Context context) {
        super(context);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (TAB_TAG.equals(child.getTag())) {
            child.setOnClickListener(tabClickListener);
            // A tab added after a selection shows as selected if its id matches.
            child.setSelected(child.getId() == selectedId);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Cleared once the views are gone, so a rebuilt row starts with nothing selected; the
        // listener is not told.
        selectedId = View.NO_ID;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int id) {
        // Compared before the update, so selecting the current tab again refreshes the marks but
        // does not notify.
        boolean changed = id != selectedId;
        selectedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (TAB_TAG.equals(child.getTag())) {
                // Tabs that share an id are all selected together.
                child.setSelected(child.getId() == id);
            }
        }
        if (changed && listener != null) {
            listener.onTabSelected(id);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
