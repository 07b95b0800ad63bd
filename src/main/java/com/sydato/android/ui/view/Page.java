/*
 * The pager supplies the inflater and parent, and the page returns the view to show.
 */
package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a ViewPagerAdapter, which builds its view when the pager needs it.
 */
public interface Page {

    View inflate(LayoutInflater inflater, ViewGroup parent);
}
