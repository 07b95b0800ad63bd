package com.sydato.android.util;

import android.app.Activity;

/**
 * Tells when the app moves from one activity to another: the paused activity goes to the
 * background and the resumed one comes to the foreground. Resuming the activity that was paused
 * last is no change. The first activity comes to the foreground with no previous one (null).
 */
public class ActivityVisibilityHelper {

    public interface ActivityVisibilityCallback {
        void onActivityForeground(Activity newActivity, Activity previousActivity);

        void onActivityBackground(Activity backgroundActivity, Activity foregroundActivity);
    }

    private final ActivityVisibilityCallback callback;
    private Activity current;

    public ActivityVisibilityHelper(ActivityVisibilityCallback callback) {
        this.callback = callback;
    }

    public void checkActivityResuming(Activity activity) {
        Activity previous = current;
        if (previous == activity) {
            return;
        }
        current = activity;
        if (previous != null) {
            callback.onActivityBackground(previous, activity);
        }
        callback.onActivityForeground(activity, previous);
    }

    public void checkActivityPausing(Activity activity) {
        current = activity;
    }
}
