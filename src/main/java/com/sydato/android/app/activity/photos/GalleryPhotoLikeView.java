/*
 * A like button for the gallery that shrinks its icon while pressed, using a spring animation,
 * when ApiLevel.above(10) holds. Touches move the spring's target between 0 and 1, and a listener,
 * attached only while the view is in a window, maps the spring's value to an icon scale from 1
 * down to 0.5. The spring system is static and shared, while each view owns its own spring.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.sydato.android.R;
import com.sydato.android.util.ApiLevel;

public class GalleryPhotoLikeView extends PhotoLikeView {
    /**
     * Created lazily on the first inflate and shared by all instances, even where no spring is
     * made.
     */
    private static BaseSpringSystem mSpringSystem;
    private Spring mScaleSpring;
    private LikeSpringListener springListener = new LikeSpringListener();

    public GalleryPhotoLikeView(Context context) {
        super(context);
    }

    public GalleryPhotoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mSpringSystem == null) {
            mSpringSystem = SpringSystem.create();
        }

        // When this check fails, no spring is created, so touches go to the parent class and the
        // icon is never scaled.
        if (ApiLevel.above(10)) {
            mScaleSpring = mSpringSystem.createSpring();
            likeImage.setBackgroundResource(R.color.trans);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mScaleSpring != null) {
            boolean actionUp = event.getAction() != MotionEvent.ACTION_DOWN;

            if (actionUp) {
                mScaleSpring.setEndValue(0);
            } else {
                mScaleSpring.setEndValue(1.0);
            }

            return false;
        } else {
            return super.onTouch(v, event);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScaleSpring != null) {
            mScaleSpring.addListener(springListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching, so spring updates no longer rescale a view that has left the
        // window.
        if (mScaleSpring != null) {
            mScaleSpring.removeListener(springListener);
        }

        super.onDetachedFromWindow();
    }

    private class LikeSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // Maps 0 to scale 1 and 1 to 0.5; a value of 0.25 gives 0.875.
            double scale = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            likeImage.setScaleX((float) scale);
            likeImage.setScaleY((float) scale);
        }
    }
}
