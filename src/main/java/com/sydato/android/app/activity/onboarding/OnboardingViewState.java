/*
 * Gives the metrics code the index of the onboarding screen currently shown.
 */
package com.sydato.android.app.activity.onboarding;

public interface OnboardingViewState {
    int getCurrentScreenIndex();
}
