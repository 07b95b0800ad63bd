/*
 * A RelativeLayout holds a child slider that the user drags vertically. Releasing it above a pixel
 * threshold snaps it to the top padding and fires Listener.onTargetHit; otherwise it glides back
 * to where the drag began. Touches follow a state machine. IDLE accepts a down on the slider,
 * DRAGGING moves the slider with the finger, and SETTLING swallows every touch while the release
 * animation runs. The SettlingListener subclasses change the state and start follow-up actions.
 * While idle, a looping hint draws a translucent bitmap copy of the slider over the children; the
 * copy rises to the top and fades. The hint starts on layout and after a return home, and stops on
 * touch-down and on detach.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SliderToggle extends RelativeLayout {

    public interface Listener {
        public void onTargetHit();
    }

    private enum STATE {IDLE, DRAGGING, SETTLING}

    /**
     * Resource id of the child to drag, read from styleable index 1, with 0 as the default.
     */
    private final int sliderId;
    /**
     * Y position in pixels that the slider must be above on release. It is read from styleable
     * index 0 and defaults to Integer.MAX_VALUE, so without the attribute every release counts as
     * a hit.
     */
    private final int threshold;

    private View sliderView;

    public View getSlider() {
        return sliderView;
    }

    private ShadowAnimation shadowAnimation;
    private Shadow shadow;

    /**
     * Finger Y at touch-down. Each move offsets the slider by the distance travelled from this
     * point.
     */
    private float dragStart;
    /**
     * Slider Y at touch-down, which is also the home position animateToHome returns to. For
     * example, with base 400, down at 450 and a move to 300, the slider's y becomes 400 + 300 -
     * 450 = 250.
     */
    private float basePosition;

    private STATE state = STATE.IDLE;

    private class ShadowAnimation implements Animator.AnimatorListener {
        private final AnimatorSet animatorSet = new AnimatorSet();
        /**
         * Cleared by stop. AnimatorSet.cancel also calls onAnimationEnd, and this flag keeps that
         * call from restarting the loop.
         */
        private boolean running = true;

        public ShadowAnimation() {
            // Three steps run in order. First, a 2000 ms from-equals-to animation holds the copy
            // at the slider's top, acting as a delay. Second, a 600 ms eased slide to 0. Third, an
            // alpha fade from 100 to 0 at the default duration.
            float startPosition = sliderView.getTop();
            ObjectAnimator delay = ObjectAnimator.ofFloat(shadow, "top", startPosition, startPosition);
            delay.setDuration(2000);
            ObjectAnimator slide = ObjectAnimator.ofFloat(shadow, "top", startPosition, 0);
            slide.setDuration(600);
            slide.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator fadeOut = ObjectAnimator.ofInt(shadow, "alpha", 100, 0);

            // The set listens to itself, and onAnimationEnd restarts it, which makes the hint loop
            // until stop is called.
            animatorSet.playSequentially(delay, slide, fadeOut);
            animatorSet.addListener(this);
        }

        public void start() {
            animatorSet.start();
        }

        public void stop() {
            running = false;
            animatorSet.cancel();
            shadow.setAlpha(0);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Each loop re-snapshots the slider so the copy matches its current look, and resets
            // the alpha that the previous fade left at 0.
            shadow.buildShadow();
            shadow.setAlpha(100);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (running) {
                animatorSet.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * A bitmap snapshot of a view, drawn at vertical offset top with an alpha paint.
     * ObjectAnimator drives its "top" and "alpha" properties through setTop and setAlpha by name.
     */
    private class Shadow {

        private final Paint paint;
        private Bitmap shadow;
        private final View view;

        private float top;

        private Shadow(View view) {
            top = 0;
            paint = new Paint() {
                {
                    setAlpha(100);
                }
            };
            this.view = view;
        }

        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidate();
        }

        public void setTop(float newTop) {
            // Redraws only when the offset actually changes, so the constant-top delay step causes
            // no invalidation of its own.
            if (top != newTop) {
                invalidate();
            }
            top = newTop;
        }

        public void buildShadow() {
            view.destroyDrawingCache();
            view.buildDrawingCache();
            // The cache is copied so the bitmap stays valid after the next destroyDrawingCache
            // call.
            shadow = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        }

        public void draw(Canvas canvas) {

            // Built on first draw, because dispatchDraw can run before the hint animation's start
            // callback.
            if (shadow == null) {
                buildShadow();
            }

            // Drawn at x 0 of this layout, with only the vertical offset animated.
            canvas.drawBitmap(shadow, 0f, top, paint);
        }

    }

    /**
     * Sets SETTLING while a release animation runs, so settlingTouch swallows touches, and sets
     * IDLE when it ends.
     */
    private class SettlingListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            state = STATE.SETTLING;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            state = STATE.IDLE;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }

    /**
     * After the slider returns home, the hint loop starts again, since touch-down stopped it.
     */
    private class HomeListener extends SettlingListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animateShadow();
        }
    }

    /**
     * The state is back to IDLE before the listener is called, so the toggle accepts touches again
     * during the callback.
     */
    private class TargetListener extends SettlingListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (listener != null) {
                listener.onTargetHit();
            }
        }
    }

    private Listener listener;

    public SliderToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderToggle);
        sliderId = a.getResourceId(1, 0);
        threshold = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The slider is found only after inflation, because children do not exist yet in the
        // constructor.
        sliderView = findViewById(sliderId);
        sliderView.setClickable(false);
        sliderView.buildDrawingCache();
        shadow = new Shadow(sliderView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (state) {
            case IDLE:
                return idleTouch(event);
            case DRAGGING:
                return dragTouch(event);
            case SETTLING:
                return settlingTouch(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout, but animateShadow starts a new loop only when none is running.
        animateShadow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The shadow animation stopped at detach starts again at the next layout.
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop is stopped before detaching so its listener stops restarting it.
        stopAnimateShadow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the hint copy appears over them.
        shadow.draw(canvas);
    }

    private boolean idleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getHitRect is in this layout's coordinates, the same frame as the event's x and
                // y. Returning false for a down outside the slider declines the gesture, so no
                // later events of it arrive here.
                super.onTouchEvent(event);
                Rect hit = new Rect();
                sliderView.getHitRect(hit);
                if (!hit.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                basePosition = sliderView.getY();
                dragStart = event.getY();
                state = STATE.DRAGGING;
                Drawable background = sliderView.getBackground();
                if (background != null) {
                    // Pressed state gives visual feedback while dragging; release clears it with
                    // an empty state set.
                    background.setState(new int[]{android.R.attr.state_pressed});
                }
                stopAnimateShadow();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean dragTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A zero-duration animator sets the slider's y directly on each move.
                ObjectAnimator.ofFloat(sliderView, "y", basePosition + event.getY() - dragStart).setDuration(0).start();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting a second pointer also ends the drag.
            case MotionEvent.ACTION_POINTER_UP:
                release();
                super.onTouchEvent(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * All touches are consumed while settling, so a new drag cannot start mid-animation.
     */
    private boolean settlingTouch(MotionEvent event) {
        return true;
    }

    private void release() {

        Drawable background = sliderView.getBackground();
        if (background != null) {
            background.setState(new int[]{});
        }

        if (passedThreshold()) {
            animateToTarget();
        }
        else {
            animateToHome();
        }

    }

    private boolean passedThreshold() {
        // Smaller y is higher on screen, so the slider passes when its top is above the threshold.
        return sliderView.getY() < threshold;
    }

    private void animateShadow() {
        // Guards against starting a second loop while one is already running.
        if (shadowAnimation == null) {
            shadowAnimation = new ShadowAnimation();
            shadowAnimation.start();
        }
    }

    private void stopAnimateShadow() {
        if (shadowAnimation != null) {
            shadowAnimation.stop();
            shadowAnimation = null;
        }
    }

    private void animateToHome() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(sliderView, "y", basePosition);
        animation.setDuration(250);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new HomeListener());
        animation.start();
    }

    private void animateToTarget() {
        // The target is the layout's top padding, so a hit ends flush with the inner top edge.
        ObjectAnimator animation = ObjectAnimator.ofFloat(sliderView, "y", getPaddingTop());
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new TargetListener());
        animation.start();
    }

}
