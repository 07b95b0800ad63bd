/*
 * Lets the application be told each time one of its activities resumes or pauses, and which
 * activity it was.
 */
package com.sydato.android.app;

import android.app.Activity;

/**
 * Resume and pause of the app's activities, reported by ObservableActivity to an application that
 * implements this.
 */
public interface ActivityLifecycleCallbacksCompat {

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
