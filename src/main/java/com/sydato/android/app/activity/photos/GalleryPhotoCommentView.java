/*
 * A comment button for the gallery that shrinks its icon while pressed, using a spring animation.
 * Touches move the spring's target between 0 and 1, and a listener, attached only while the view
 * is in a window, maps the spring's value to an icon scale from 1 down to 0.5. One spring system
 * is shared by all instances through a static field, while each view owns its own spring.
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

public class GalleryPhotoCommentView extends PhotoCommentView {
    /**
     * Created lazily on the first inflate and shared by all instances.
     */
    private static BaseSpringSystem mSpringSystem;
    private Spring mScaleSpring;
    private CommentSpringListener springListener = new CommentSpringListener();

    public GalleryPhotoCommentView(Context context) {
        super(context);
    }

    public GalleryPhotoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mSpringSystem == null) {
            mSpringSystem = SpringSystem.create();
        }
        mScaleSpring = mSpringSystem.createSpring();
        // Replaces the icon's background with a transparent color.
        commentImage.setBackgroundResource(R.color.trans);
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

    private class CommentSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // Maps 0 to scale 1 and 1 to 0.5, so a spring halfway at 0.5 gives 0.75, and an
            // overshoot past 1 gives less than 0.5.
            double scale = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            commentImage.setScaleX((float) scale);
            commentImage.setScaleY((float) scale);
        }
    }
}
