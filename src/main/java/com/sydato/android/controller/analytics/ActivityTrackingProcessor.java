/*
 * Times at most one screen at a time. A foreground change starts the BannerTapped session only
 * when none is running, a previous screen exists and a BannerTapped event is queued. Leaving that
 * same screen, or sending the app to the background, ends the session.
 */
package com.sydato.android.controller.analytics;

import android.app.Activity;

import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Times the screen a tapped sponsor banner opens: from when that screen comes up until it, or the
 * whole app, goes to the background. The queued banner event is then sent with its duration.
 */
public class ActivityTrackingProcessor {

    private static final String BANNER_TAPPED = "BannerTapped";

    private final TrackedSessionManager sessionManager;
    private Activity timedActivity;

    public ActivityTrackingProcessor(TrackedSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void processActivityForeground(Activity newActivity, Activity previousActivity) {
        // A screen with no screen before it is never timed.
        if (timedActivity == null && previousActivity != null
                && AnalyticsTrackerUtil.isTrackingEventQueued(BANNER_TAPPED)) {
            timedActivity = newActivity;
            sessionManager.startSession(BANNER_TAPPED);
        }
    }

    public void processActivityBackground(Activity backgroundActivity, Activity foregroundActivity) {
        // Compared by identity, so only that same instance ends the session, not another screen of
        // the same class.
        if (backgroundActivity == timedActivity) {
            endSession();
        }
    }

    public void processAppBackground(Activity activity) {
        endSession();
    }

    private void endSession() {
        // The guard means that ending twice, as when the screen and then the app go to the
        // background, sends only one end.
        if (timedActivity != null) {
            timedActivity = null;
            sessionManager.endSession(BANNER_TAPPED);
        }
    }
}
