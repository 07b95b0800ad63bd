/*
 * Holds the page indicator group and offers three helpers for the onboarding pagers. The first
 * shows only the current page's indicator child. The second turns one page by animating a fake
 * drag. The third is a pair of page transformers, one passing swipe progress to picture pages and
 * one fading caption pages. The transformers are inner classes, so each must be created from a
 * controller instance.
 */
package com.sydato.android.app.activity.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Drives the onboarding pagers: the page animations while swiping, the dots that show the current
 * page, and the animated move to the next page.
 */
public class OnboardingPageController {

    private static final long TRANSITION_DURATION = 600;

    private final ViewGroup indicator;

    public OnboardingPageController(ViewGroup indicator) {
        this.indicator = indicator;
    }

    /**
     * Shows the dots of the given page; the indicator has one child per page.
     */
    public void setViewPagerIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Only the child at position stays visible. A position outside the child range hides
            // all of them.
            indicator.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Moves the pager one page by a fake drag across its width.
     */
    public void animatePagerTransition(final ViewPager viewPager, final boolean forward, Interpolator interpolator, float durationFactor) {
        // Skips when a fake drag is already running or the pager refuses one, for example while
        // the user is dragging, so two animations never drive the pager at once.
        if (viewPager.isFakeDragging() || !viewPager.beginFakeDrag()) {
            return;
        }
        // Animates the total drag distance from 0 to the pager width; a 1080-pixel pager is
        // dragged 1080 pixels in all.
        ValueAnimator animator = ValueAnimator.ofInt(0, viewPager.getWidth());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int oldDragPosition = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int dragPosition = (Integer) animation.getAnimatedValue();
                // fakeDragBy takes a step, not a position, so each frame sends the change since
                // the previous frame. For example, the values 0, 300 and 700 give steps of 300 and
                // 400.
                int dragOffset = dragPosition - oldDragPosition;
                oldDragPosition = dragPosition;
                if (viewPager.isFakeDragging()) {
                    // A negative drag moves the content left, turning to the next page. The fake
                    // drag is checked on every frame because it may already have ended.
                    viewPager.fakeDragBy(dragOffset * (forward ? -1 : 1));
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending the fake drag lets the pager settle on a page. It is ended only if it is
                // still active.
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
            }
        });
        animator.setInterpolator(interpolator);
        // For example, a factor of 0.5 gives 300 ms.
        animator.setDuration((long) (TRANSITION_DURATION * durationFactor));
        animator.start();
    }

    /**
     * Lets each picture page animate as it is swiped: a page leaving to the left, or one coming in
     * from (or leaving to) the right.
     */
    public class OnboardingPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Positions beyond -1 or 1 belong to pages fully off screen. Pages that do not
            // implement OnboardingPage are left untouched.
            if (!(page instanceof OnboardingPage) || position < -1 || position > 1) {
                return;
            }
            OnboardingPage onboardingPage = (OnboardingPage) page;
            if (position < 0) {
                // position runs from 0 to -1 as a page leaves to the left, so negating it gives
                // the 0-to-1 offset.
                onboardingPage.animatePageLeft(-position, page.getWidth());
            } else {
                onboardingPage.animatePageRight(position, page.getWidth());
            }
        }
    }

    /**
     * Fades the captions as they are swiped.
     */
    public class PageTextTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Alpha falls linearly with distance from the center: position 0.25 gives 0.75, and a
            // distance of 1 or more gives 0.
            page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
        }
    }
}
