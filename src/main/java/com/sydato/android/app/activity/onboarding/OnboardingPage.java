/*
 * Callbacks that the pager's page transformer calls on every swipe frame: the left one for a page
 * moving off to the left, the right one otherwise.
 */
package com.sydato.android.app.activity.onboarding;

/**
 * A page of the onboarding pager that animates while it is swiped; the offset runs from 0 (in
 * place) to 1 (off screen), the pixel offset is the page width.
 */
public interface OnboardingPage {
    void animatePageLeft(float positionOffset, int pixelOffset);

    void animatePageRight(float positionOffset, int pixelOffset);
}
