/*
 * Puts a five-star RatingBar, centred in a frame, into the YesNoDialogFragment dialog. The
 * starting value is the rating RATING_PREFERENCES holds for the type and id arguments. getRating
 * reads the bar's value after the user answers.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.sydato.android.R;
import com.sydato.android.persistence.Persistence;

/**
 * Lets the user pick one to five stars for a session, a POI or the guide; starts at the rating the
 * user gave before.
 */
public class RateDialogFragment extends YesNoDialogFragment {

    private static final String KEY_TYPE = "type";
    private static final String KEY_ID = "id";

    private RatingBar ratingBar;

    public static RateDialogFragment create(String productIdentifier, String type, long id) {
        RateDialogFragment fragment = new RateDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TYPE, type);
        arguments.putLong(KEY_ID, id);
        fragment.setArguments(arguments);
        return fragment;
    }

    public int getRating() {
        // With a step size of 1 the bar holds whole stars, so the cast to int loses nothing.
        // ratingBar exists only after createView has run.
        return (int) ratingBar.getRating();
    }

    @Override
    protected int getTitle() {
        return R.string.RATE_THIS;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // The saved rating is looked up by the type string and the numeric id, so the same id
        // under different types gives separate ratings.
        ratingBar.setRating(Persistence.RATING_PREFERENCES.get()
                .getUserRating(getArguments().getString(KEY_TYPE), getArguments().getLong(KEY_ID)));

        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(ratingBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }
}
