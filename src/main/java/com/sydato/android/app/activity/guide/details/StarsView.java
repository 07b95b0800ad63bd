/*
 * Draws a row of star images for an average rating, which is fetched when the view attaches to a
 * window and faded in when it arrives. The view stays hidden until a rating is delivered, and it
 * fetches nothing unless setRatingEnabled(true) was called before attachment.
 */
package com.sydato.android.app.activity.guide.details;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.model.Ratings;
import com.sydato.android.thread.Tasks;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DrawableUtil;

public class StarsView extends LinearLayout {

    /**
     * Secondary icon color with its alpha adjusted by 0.5, used to tint empty stars.
     */
    private int emptyStarColor;

    private boolean isEnabled = false;

    private final DetailsContext context;

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (DetailsContext) context;
        emptyStarColor = ColorUtil.adjustAlpha(getResources().getColor(R.color.row_icon_secondary), 0.5f);
    }

    public void setRating(float rating) {

        // Each child must be an ImageView. Star i is empty when rating <= i, full when rating >=
        // i+1, and half otherwise; for 3.5 over five children, stars 0 to 2 are full, 3 is half
        // and 4 is empty.
        for (int i = 0; i < getChildCount(); ++i) {
            ImageView image = (ImageView) getChildAt(i);
            if (rating <= i) {
                image.setImageDrawable(DrawableUtil.tint(getResources().getDrawable(R.drawable.star_small_empty), emptyStarColor));
            } else if (rating >= i + 1) {
                image.setImageDrawable(DrawableUtil.tint(getContext(), R.drawable.star_small_filled, R.color.row_icon_primary));
            } else {
                image.setImageDrawable(DrawableUtil.tint(getContext(), R.drawable.star_small_half, R.color.row_icon_primary));
            }
        }
    }

    public void setRatingEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hidden on every attach, so the row only appears once a rating is delivered to action.
        setVisibility(GONE);
        if (isEnabled) {
            Tasks.executeTask(this, new GetRating(context));
        }
    }

    private static class GetRating extends com.sydato.android.app.activity.guide.details.GetRating<StarsView> {

        public GetRating(DetailsContext context) {
            super(context);
        }

        @Override
        public void action(StarsView view, Ratings ratings) {
            // Showing the view, setting the stars and then animating alpha from 0 to 1 fades the
            // rating in.
            view.setVisibility(VISIBLE);
            view.setRating(ratings.getAverageRating());
            ObjectAnimator.ofFloat(view, "alpha", new float[]{0, 1}).start();
        }
    }
}
