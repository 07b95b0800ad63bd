/*
 * Scroll view that moves the banner more slowly than the content and fades the action bar in once
 * the banner has scrolled out from under it. On attach it finds the banner. When hosted by a
 * DetailsActivity whose item has an image, it installs a transparent action bar background and
 * drives that background's alpha. Each scroll change translates the banner. Crossing the threshold
 * animates the alpha and posts an ActionBarChangeEvent so the activity can swap icons. None of
 * this runs below API 11.
 */
package com.sydato.android.app.activity.guide.details;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sydato.android.R;
import com.sydato.android.messaging.event.ActionBarChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ParallaxView extends ScrollView {

    private DetailsActivity activity;
    private Drawable detailsActionBarDrawable;
    private View keyline;
    private View bannerView;
    private String title;
    private List<View> parallaxViews = new ArrayList<>();
    private ActionBar actionBar;
    /**
     * Records which side of the threshold the last scroll was on, so the fade and the event fire
     * once per crossing rather than on every scroll step.
     */
    boolean actionBarShowing = false;

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateActionBar(float alpha) {
        // With a single value, the animator reads the start from getActionBarAlpha and calls
        // setActionBarAlpha on each frame over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "actionBarAlpha", alpha);
        animator.setDuration(200);
        animator.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public float getActionBarAlpha() {
        // Drawable.getAlpha only exists from KitKat onward, so older versions always report 0 and
        // every fade starts from transparent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? detailsActionBarDrawable.getAlpha() / 255f : 0f;
    }

    public void setActionBarAlpha(float alpha) {
        // Maps 0 to 1 onto 0 to 255, so 0.5 gives 127; the title shows only above 0.5, so it
        // appears in the second half of a fade-in.
        detailsActionBarDrawable.setAlpha((int) (alpha * 255));
        // Fade out title when transitioning to background
        actionBar.setTitle(alpha > 0.5f ? title : "");
        setAlpha(keyline, alpha);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (notGingerbread()) {
            doParallax(t);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() && notGingerbread()) {
            init();
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Passes zero for both maximum overscroll distances, so the content cannot be pulled past
        // its ends.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 0, 0, isTouchEvent);
    }

    private void init() {
        bannerView = findViewById(R.id.banner);
        addParallax(R.id.banner);
        initDetailsActionBarDrawable();
    }

    private boolean notGingerbread() {
        return Build.VERSION.SDK_INT >= 11;
    }

    private final Runnable addMargin = new Runnable() {
        @Override
        public void run() {
            if (keyline != null) {
                // Put the keyline right below the action bar
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyline.getLayoutParams();
                // Run via post so the action bar has been laid out and reports its real height.
                params.topMargin = actionBar.getHeight();
                keyline.setLayoutParams(params);
            }
        }
    };

    private void doParallax(int scrollPos) {
        if (detailsActionBarDrawable != null) {
            // The threshold is the banner height less the bar height. A 405 pixel banner under a
            // 56 pixel bar gives 349, so scrolling to 350 shows the bar and scrolling back to 349
            // hides it.
            float imageViewHeight = bannerView.getMeasuredHeight() - actionBar.getHeight();

            if (scrollPos > imageViewHeight && !actionBarShowing) {
                animateActionBar(1.0f);
                actionBarShowing = true;

                EventBus.getDefault().post(new ActionBarChangeEvent(View.VISIBLE));
            } else if (scrollPos <= imageViewHeight && actionBarShowing) {
                animateActionBar(0f);
                actionBarShowing = false;

                EventBus.getDefault().post(new ActionBarChangeEvent(View.GONE));
            }
        }

        for (View view : parallaxViews) {
            // Example: at scroll position 100 the banner is shifted down by 60, so on screen it
            // moves up only 40.
            float speed = 0.6f;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", scrollPos * speed);
            animator.setDuration(0);
            animator.start();
        }
    }

    private void setAlpha(View view, float alpha) {
        if (view != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
            animator.setDuration(0);
            animator.start();
        }
    }

    private void initDetailsActionBarDrawable() {
        DetailsContext detailsContext = (DetailsContext)getContext();
        Context hostContext = detailsContext.getBaseContext();

        if (hostContext instanceof DetailsActivity && !TextUtils.isEmpty(detailsContext.getImage())) {
            activity = (DetailsActivity) hostContext;
            detailsActionBarDrawable = getContext().getResources().getDrawable(R.drawable.action_bar_bgd);
            actionBar = activity.getSupportActionBar();

            detailsActionBarDrawable.setCallback(drawableCallback);

            // Stash the text and set the title to empty
            title = actionBar.getTitle() == null ? "" : actionBar.getTitle().toString();
            actionBar.setTitle("");
            detailsActionBarDrawable.setAlpha(0);
            actionBar.setBackgroundDrawable(detailsActionBarDrawable);
            post(addMargin);
        }
    }

    private final Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            // Setting the background again on each invalidation makes the action bar redraw with
            // the drawable's new alpha.
            activity.getSupportActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {

        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {

        }
    };

    private void addParallax(int id) {
        if (findViewById(id) != null) {
            parallaxViews.add(findViewById(id));
        }
    }
}
