/*
 * Displays a content item's average rating and rating count, fetched in the background. The view
 * hides itself on attach, and refresh starts a GetRating task bound to this view. When the ratings
 * arrive, the task's action makes the view visible, fades it in and sets the formatted text.
 */
package com.sydato.android.app.activity.guide.details;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.Ratings;
import com.sydato.android.thread.Tasks;

public class CurrentRatingTextView extends TextView {

    public void refresh(String productIdentifier, String type, long id) {
        Tasks.executeTask(CurrentRatingTextView.this, new GetRating(productIdentifier, type, id));
    }

    public CurrentRatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    if (!isInEditMode()) {
        // The view stays hidden until a rating result arrives; this is skipped in the layout
        // editor so the preview still shows the text.
        setVisibility(View.INVISIBLE);
    }
  }

  private static class GetRating extends com.sydato.android.app.activity.guide.details.GetRating<CurrentRatingTextView> {

        private GetRating(String productIdentifier, String type, long id) {
            super(productIdentifier, type, id);
        }

        @Override
        public void action(CurrentRatingTextView view, Ratings ratings) {
            view.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(view, "alpha", 0,1).start();

            float rating = ratings.getAverageRating();
            Context context = view.getContext();
            // Exactly one rating uses the singular string; every other count, zero included, uses
            // the plural one, each formatted with the average and the count.
            String starText =
                    ratings.numRatings == 1 ?
                            context.getString(R.string.EVENT_CURRENT_RATING_ONE, rating, ratings.numRatings) :
                            context.getString(R.string.EVENT_CURRENT_RATING_OTHER, rating, ratings.numRatings);

            view.setText(starText);
        }
    }
}
