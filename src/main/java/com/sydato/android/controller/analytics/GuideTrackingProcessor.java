/*
 * Tracks one GuideSession at a time, keyed by guide id, with -1 meaning none. A screen for a
 * different guide ends the running session and starts a new one. The new session is queued as an
 * event carrying the guide id, plus the owner id when it is positive, before TrackedSessionManager
 * starts timing it. Coming back to DiscoveryActivity or sending the app to the background ends the
 * session.
 */
package com.sydato.android.controller.analytics;

import android.app.Activity;

import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

/**
 * Times the use of a guide: the session starts when a guide screen comes up and ends when the home
 * screen comes back or the app goes to the background.
 */
public class GuideTrackingProcessor {

    private static final String GUIDE_SESSION = "GuideSession";

    private final TrackedSessionManager sessionManager;
    private long sessionGuideId = -1;

    public GuideTrackingProcessor(TrackedSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void processActivityForeground(Activity activity) {
        if (activity instanceof GuideActivity) {
            long guideId = ((GuideActivity) activity).guideId;
            // The same guide again, as when moving between its screens, leaves the session
            // running.
            if (guideId != sessionGuideId) {
                endSession();
                startSession(guideId);
            }
        }
    }

    public void processActivityBackground(Activity foregroundActivity) {
        // Checks the screen now in front rather than the one that left, so going back to discovery
        // ends the session.
        if (foregroundActivity instanceof DiscoveryActivity) {
            endSession();
        }
    }

    public void processAppBackground(Activity activity) {
        endSession();
    }

    private void startSession(long guideId) {
        sessionGuideId = guideId;
        TrackerEvent event = new TrackerEventBuilder()
                .setEvent(GUIDE_SESSION)
                .addProperty("guide_id", guideId)
                .build();
        if (GlobalsUtil.GUIDE_OWNER_ID > 0) {
            event.addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID);
        }
        AnalyticsTrackerUtil.enqueueTrackingEvent(GUIDE_SESSION, event);
        sessionManager.startSession(GUIDE_SESSION);
    }

    private void endSession() {
        // Ends nothing when no session is running, for example on app background after discovery
        // has already ended the session.
        if (sessionGuideId != -1) {
            sessionGuideId = -1;
            sessionManager.endSession(GUIDE_SESSION);
        }
    }
}
