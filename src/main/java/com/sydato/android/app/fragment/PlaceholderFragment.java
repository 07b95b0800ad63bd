/*
 * Displays one centred line of text from Build.getStringModNotSupported in place of a module's
 * view.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.controller.Build;
import com.sydato.android.model.GuideParams;

/**
 * Shown in the guide container for a menu item that this version of the app can't show.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * The guide id goes into the arguments in the GuideParams bundle form that guide fragments
     * read; onCreateView itself does not use it.
     */
    public static Fragment create(int guideId) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(new GuideParams(guideId).toBundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(Build.getStringModNotSupported(getActivity()));
        return view;
    }
}
