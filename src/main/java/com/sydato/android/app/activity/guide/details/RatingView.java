/*
 * Shows a tappable rating row on a details screen: its text either invites the user to rate or
 * reports their saved rating, and a tap opens a rate dialog. Confirming the dialog saves the
 * rating locally, refreshes the text at once and sends the rating to the server in a background
 * call. That call's response updates the stars with the average rating. The hosting context must
 * be a DetailsContext, and a FragmentActivity for the dialog, except in the layout editor.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.fragment.RateDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.model.Ratings;
import com.sydato.android.network.ApiAdapterProvider;
import com.sydato.android.network.RateApi;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.thread.CallTask;
import com.sydato.android.thread.Tasks;

import retrofit.Call;

public class RatingView extends RelativeLayout implements View.OnClickListener, YesNoDialogFragment.DismissListener,
        YesNoDialogFragment.YesNoListener {
    /**
     * Dialog currently shown. It is set in onClick and cleared in onDismiss, and onPositive and
     * onNegative use it while the dialog is up.
     */
    private RateDialogFragment rateFragment;
    protected final DetailsContext context;

    private TextView textView;
    private StarsView starsView;

    @Override
    public void onPositive() {
        int rating = rateFragment.getRating();
        // Saving locally before refreshText lets the text show the new value without waiting for
        // the network call.
        Persistence.RATING_PREFERENCES.get().setUserRating(context.getType(), context.getId(), rating);
        rateFragment.dismiss();
        // The server response updates only the stars, and with the average from the server rather
        // than the user's own value.
        Tasks.executeTask(this, new SetRating(context, rating));
        refreshText();
    }

    @Override
    public void onNegative() {
        rateFragment.dismiss();
    }

    @Override
    public void onDismiss() {
        rateFragment = null;
    }

    @Override
    public void onClick(View view) {
        FragmentManager manager = ((FragmentActivity) this.context.getBaseContext()).getSupportFragmentManager();
        // Looking up the tag first stops a second tap from adding another dialog while one is
        // already attached.
        this.rateFragment = (RateDialogFragment) manager.findFragmentByTag("RATE");
        if (this.rateFragment == null) {
            this.rateFragment = RateDialogFragment.create(context.guide.getProductIdentifier(), context.getType(), context.getId());
            this.rateFragment.setListener(this);
            this.rateFragment.setDismissListener(this);
            manager.beginTransaction().add(this.rateFragment, "RATE").commit();
        }
    }


    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor there is no DetailsContext, so the field stays null and taps are
        // not wired.
        if (isInEditMode()) {
            this.context = null;
        } else {
            this.context = (DetailsContext) context;
            setOnClickListener(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        boolean isRatingEnabled = this.context.isRatingEnabled();
        // When rating is disabled the whole row is gone, and the stars still receive the flag so
        // they skip their own fetch.
        setVisibility(isRatingEnabled ? VISIBLE : GONE);
        textView = (TextView) findViewById(R.id.text);
        starsView = (StarsView) findViewById(R.id.stars);
        // The layout may lack a stars child; textView has no such check, so the layout must
        // provide R.id.text for refreshText.
        if (starsView != null) {
            starsView.setRatingEnabled(isRatingEnabled);
        }
        refreshText();
    }


    private void refreshText() {
        int userRating = Persistence.RATING_PREFERENCES.get().getUserRating(context.getType(), context.getId());
        // A stored rating of 0 or less means not rated yet; a stored 4 shows the change-rating
        // text formatted with 4.
        if (userRating > 0) {
            textView.setText(context.getString(R.string.CHANGE_RATING, userRating));
        } else {
            textView.setText(R.string.RATE_THIS);
        }
    }


    /**
     * Copies the item's id, type and product identifier at creation; call() combines them with the
     * current session id and the chosen rating into one rate request.
     */
    private static class SetRating extends CallTask<RatingView, Ratings> {
        private final int rating;
        private final long id;
        private final String type;
        private final String productIdentifier;
        private final RateApi api = ApiAdapterProvider.get(GuidebookApplication.INSTANCE).create(RateApi.class);
        private final DetailsContext context;

        private SetRating(DetailsContext context, int rating) {
            this.context = context;
            this.rating = rating;
            this.id = context.getId();
            this.type = context.getType();
            this.productIdentifier = context.guide.getProductIdentifier();
        }

        @Override
        public void action(RatingView instance, Ratings ratings) {
            instance.starsView.setRating(ratings.getAverageRating());
        }

        @Override
        public Call<Ratings> call() {
            String sessionId = SessionState.getInstance(context).getData();
            return api.rate(sessionId, rating, id, type, productIdentifier);
        }
    }
}
