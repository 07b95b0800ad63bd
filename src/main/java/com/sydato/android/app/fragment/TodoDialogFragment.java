/*
 * Builds a vertical layout with an EditText prefilled from the title argument and, when a location
 * argument is given, a line below it showing that location. getPoiText returns the edited text, or
 * the title argument when the view was never built.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * Asks for the text of a new to-do item about a place, starting from the place's name.
 */
public class TodoDialogFragment extends YesNoDialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_LOCATION = "location";

    private EditText poiText;

    public static TodoDialogFragment newInstance(String title, String location) {
        TodoDialogFragment fragment = new TodoDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_LOCATION, location);
        fragment.setArguments(arguments);
        return fragment;
    }

    public String getPoiText() {
        // Before createView has run, the unedited title argument is returned.
        return poiText != null ? poiText.getText().toString() : getArguments().getString(KEY_TITLE);
    }

    @Override
    protected int getTitle() {
        return R.string.INFO_TODO;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        int padding = getResources().getDimensionPixelSize(R.dimen.base_h_padding);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        poiText = new EditText(getActivity());
        poiText.setText(getArguments().getString(KEY_TITLE));
        layout.addView(poiText);

        String location = getArguments().getString(KEY_LOCATION);
        // A null or empty location adds no row, so the dialog then holds only the edit field.
        if (!TextUtils.isEmpty(location)) {
            TextView locationView = new TextView(getActivity());
            locationView.setText(location);
            layout.addView(locationView);
        }
        return layout;
    }
}
