/*
 * Static helpers that set up the guide screens' action bar and choose their enter and resume slide
 * animations. The RESTARTED extra and ContainerActivity.justPaused suppress the enter animation
 * after an in-place relaunch or a recent pause.
 */
package com.sydato.android.app.activity.guide;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;

public class Nav {

    public static void setUpActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Before KitKat the home area shows an empty logo drawable; both branches use the close
        // icon as the up indicator.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.drawable.empty);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
        }
    }

    public static void setTransitionOnCreate(AppCompatActivity activity, boolean shouldShowSnackbar) {
        boolean justPaused = ContainerActivity.justPaused;
        boolean restarted = activity.getIntent().getBooleanExtra("RESTARTED", false);
        // Slide-left runs only on a fresh launch that is not within a second of a pause and will
        // show a snackbar; a screen relaunched by GuideUpdateView gets no animation.
        if (!restarted && !justPaused && shouldShowSnackbar) {
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    public static void setTransitionOnResume(AppCompatActivity activity, boolean shouldShowSnackbar) {
        // The slide-right animation is applied only when no snackbar is to show.
        if (!shouldShowSnackbar) {
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

}
