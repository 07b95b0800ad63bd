/*
 * Adds the given layout resources to the pager adapter in order, so the first layout becomes page
 * 0. A call with no layouts adds nothing.
 */
package com.sydato.android.app.activity.onboarding;

import android.app.Activity;

import com.sydato.android.ui.view.SimpleViewPagerAdapter;

/**
 * The picture pages of the onboarding pager, one per layout.
 */
public class OnboardingAdapter extends SimpleViewPagerAdapter {

    public OnboardingAdapter(Activity activity) {
        super(activity);
    }

    public void addLayouts(int... layouts) {
        for (int layout : layouts) {
            add(layout);
        }
    }
}
