/*
 * Wires analytics session tracking into the application lifecycle when the analytics tracker is
 * enabled. Activity resume and pause calls go to two visibility helpers, which call back here when
 * the whole app or a single activity moves to the foreground or background. Those callbacks start
 * and end the app-wide session and drive the two tracking processors. When the session manager
 * reports a finished session, the event queued for it is dequeued and sent with its duration. All
 * of these fields are built only in onCreate and only when tracking is enabled.
 */
package com.sydato.android.app;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.sydato.android.controller.analytics.ActivityTrackingProcessor;
import com.sydato.android.controller.analytics.GuideTrackingProcessor;
import com.sydato.android.controller.analytics.MetricsListener;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.persistence.TrackedSession;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.ActivityVisibilityHelper;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ScreenVisibilityHelper;

import java.util.concurrent.TimeUnit;

/**
 * Parent application class that tracks activity and screen state across the whole application.
 * Works in conjunction with the {@link ActivityVisibilityHelper} and the {@link ScreenVisibilityHelper}
 * and relays state changes to the tracking processors and the session manager.
 */

public abstract class TrackableApplication extends MultiDexApplication
        implements ActivityLifecycleCallbacksCompat,
                   TrackedSessionManager.SessionCompleteCallback,
                   ActivityVisibilityHelper.ActivityVisibilityCallback,
                   ScreenVisibilityHelper.ScreenVisibilityCallback {

    private ActivityTrackingProcessor activityTrackingProcessor;
    private GuideTrackingProcessor guideTrackingProcessor;

    private TrackedSessionManager sessionManager;
    private ScreenVisibilityHelper appVisibilityHelper;
    private TrackerEvent appSessionEvent;
    private ActivityVisibilityHelper activityVisibilityHelper;


    /**
     * Treated as milliseconds and subtracted from every reported session length; stays 0 when
     * tracking is disabled.
     */
    private long checkingDelay = 0L;

    @Override
    public void onCreate() {
        super.onCreate();
        if (AnalyticsTrackerUtil.isAnalyticsTrackerEnabled(this)) {
            sessionManager = TrackedSessionManager.getInstance(this);
            appVisibilityHelper = new ScreenVisibilityHelper(this);
            activityVisibilityHelper = new ActivityVisibilityHelper(this);

            checkingDelay = appVisibilityHelper.getCheckingDelay();

            // The event name "AppSession" also serves as the session id passed to startSession and
            // endSession, and it is matched in onSessionComplete.
            appSessionEvent = createAppSessionEvent();
            activityTrackingProcessor = new ActivityTrackingProcessor(sessionManager);
            guideTrackingProcessor = new GuideTrackingProcessor(sessionManager);

            MetricsListener.start();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        appVisibilityHelper.checkScreenResuming(activity);
        activityVisibilityHelper.checkActivityResuming(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        appVisibilityHelper.checkScreenPausing(activity);
        activityVisibilityHelper.checkActivityPausing(activity);
    }

    @Override
    public void onScreenForeground(Activity activity) {
        sessionManager.startSession(appSessionEvent.getEventName());
    }

    @Override
    public void onScreenBackground(Activity activity) {
        activityTrackingProcessor.processAppBackground(activity);

        sessionManager.endSession(appSessionEvent.getEventName());
        guideTrackingProcessor.processAppBackground(activity);
    }

    @Override
    public void onActivityForeground(Activity newActivity, Activity previousActivity) {
        activityTrackingProcessor.processActivityForeground(newActivity, previousActivity);
        guideTrackingProcessor.processActivityForeground(newActivity);
    }

    @Override
    public void onActivityBackground(Activity backgroundActivity, Activity foregroundActivity) {
        activityTrackingProcessor.processActivityBackground(backgroundActivity, foregroundActivity);
        // The guide processor receives the activity coming to the foreground, not the one leaving.
        guideTrackingProcessor.processActivityBackground(foregroundActivity);
    }

    @Override
    public void onSessionComplete(TrackedSession session) {
        // The app session is sent as its own event with a start time and whole seconds. The uuid
        // check below still runs afterwards, so an "AppSession" session also goes through
        // trackEventWithDuration.
        if (session.getUuid().equals(appSessionEvent.getEventName()))
            AnalyticsTrackerUtil.trackEvent(appSessionEvent
                .addProperty("start_time", session.getStartTime())
                .addProperty("duration", getFormattedDuration(session.getSessionLength())));

        // Sessions with the uuid "GuideSession" report a start time and whole seconds; every other
        // uuid reports fractional seconds.
        if (session.getUuid().equals("GuideSession")) {
            trackGuideSession(session);
        } else {
            trackEventWithDuration(session);
        }
    }

    /**
     * Converts milliseconds to seconds after subtracting the checking delay; a zero result becomes 1.
     */
    private long getFormattedDuration(long milliseconds) {
        // Example: 5,700 ms with a 1,000 ms delay gives 4 s after truncation. Any result under one
        // second, such as 1,400 ms, or a length just under the delay, truncates to 0 and is
        // reported as 1.
        long s = TimeUnit.MILLISECONDS.toSeconds(milliseconds - checkingDelay);
        return s == 0 ? 1 : s;
    }

    /**
     * Tracks the event queued for the session (and its preview event) with the duration in seconds.
     */
    private void trackEventWithDuration(TrackedSession session) {

        final String sessionId = session.getUuid();
        // Both queued entries are removed here. When no main event was queued, the dequeued
        // preview event is not sent.
        final TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent(sessionId);
        final TrackerEvent previewEvent = AnalyticsTrackerUtil.dequeueTrackingEvent(sessionId + "_preview");

        if (null != trackerEvent) {

            // Download events use the download_duration key, and the preview event reuses the same
            // key.
            String durationKey = trackerEvent.getEventName().equals("GuideDownload") ? "download_duration" : "duration";

            // Unlike getFormattedDuration, this keeps fractions and has no one-second floor: 2,500
            // ms with a 1,000 ms delay gives 1.5.
            double duration = (double) (session.getSessionLength() - checkingDelay) / 1000;

            trackerEvent.addProperty(durationKey, duration);

            AnalyticsTrackerUtil.trackEvent(trackerEvent);

            // The preview event is sent only when its name is PreviewGuideDownload.
            if (previewEvent != null && previewEvent.getEventName().equals("PreviewGuideDownload")) {
                previewEvent.addProperty(durationKey, duration);
                AnalyticsTrackerUtil.trackEvent(previewEvent);
            }
        }
    }

    /**
     * Special Tracking for Guides
     */
    private void trackGuideSession(TrackedSession session) {
        // Nothing is sent unless an event was queued under this session's id.
        final TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent(session.getUuid());

        if (null != trackerEvent) {
            trackerEvent
                .addProperty("start_time", session.getStartTime())
                .addProperty("duration", getFormattedDuration(session.getSessionLength()));

            AnalyticsTrackerUtil.trackEvent(trackerEvent);
        }
    }

    /**
     * Builds the AppSession event, stores it in the field and also returns it.
     */
    private TrackerEvent createAppSessionEvent() {
        appSessionEvent = new TrackerEventBuilder()
            .setEvent("AppSession")
            .build();

        return appSessionEvent;
    }

}
