/*
 * Each inflate call makes a new view from the same layout and overwrites the stored one, so
 * getView returns the most recent.
 */
package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page made of one layout; keeps the view it inflated last (null before).
 */
public class PageImpl implements Page {

    private final int layoutId;
    private View view;

    public PageImpl(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        // Not attached to the parent; the caller adds it.
        view = inflater.inflate(layoutId, parent, false);
        return view;
    }

    public View getView() {
        return view;
    }
}
