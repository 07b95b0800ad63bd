/*
 * Starts the onboarding screen for a result. On creation it only sets the layout, and the caller
 * receives the outcome in its onActivityResult under the request code it gave.
 */
package com.sydato.android.app.activity.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

/**
 * Hosts OnboardingView, which does the work through the activity's observer.
 */
public class OnboardingActivity extends ObservableActivity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, OnboardingActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
    }
}
