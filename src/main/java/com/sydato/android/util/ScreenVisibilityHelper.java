/*
 * Turns activity resume and pause calls into foreground and background events. A pause schedules a
 * background report on the main looper after the delay, and a resume that comes before it fires
 * cancels it. The visible flag keeps foreground reports from repeating while the app stays in
 * view.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells when the app's screens come into view and when none is in view any more. A pause counts as
 * leaving only when no activity resumes within the checking delay, so moving from one activity to
 * the next is no change.
 */
public class ScreenVisibilityHelper {

    static final long CHECKING_DELAY = 500;

    public interface ScreenVisibilityCallback {
        void onScreenForeground(Activity activity);

        void onScreenBackground(Activity activity);
    }

    private final ScreenVisibilityCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean visible;
    private Runnable pendingBackground;

    public ScreenVisibilityHelper(ScreenVisibilityCallback callback) {
        this.callback = callback;
    }

    /** How late a background change is reported, in milliseconds. */
    public long getCheckingDelay() {
        return CHECKING_DELAY;
    }

    /**
     * Example: a pause at 0 ms and a resume at 300 ms cancel the report due at 500 ms, and because
     * visible is still true no foreground event is sent.
     */
    public void checkScreenResuming(Activity activity) {
        if (pendingBackground != null) {
            handler.removeCallbacks(pendingBackground);
            pendingBackground = null;
        }
        if (!visible) {
            visible = true;
            callback.onScreenForeground(activity);
        }
    }

    public void checkScreenPausing(final Activity activity) {
        // Only the latest pause's report is kept, so two pauses in a row give one background
        // event, for the last activity.
        if (pendingBackground != null) {
            handler.removeCallbacks(pendingBackground);
        }
        pendingBackground = new Runnable() {
            @Override
            public void run() {
                // Cleared before reporting, so the next resume finds nothing to cancel, sees
                // visible as false and sends a foreground event.
                pendingBackground = null;
                visible = false;
                callback.onScreenBackground(activity);
            }
        };
        handler.postDelayed(pendingBackground, CHECKING_DELAY);
    }
}
