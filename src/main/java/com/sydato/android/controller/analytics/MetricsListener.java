/*
 * Listens on the default EventBus for guide save results and closes the tracked session for the
 * guide's product identifier, for both a completed and a failed save. start() must run before any
 * save event, since nothing is registered until then. On failure it first marks the queued event
 * as not completed, then ends the session.
 */
package com.sydato.android.controller.analytics;

import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;

import de.greenrobot.event.EventBus;

/**
 * Ends the timed session of a guide download when its save completes or fails, so the queued
 * download event is sent with its duration.
 */
public class MetricsListener {

    /**
     * Set once by start(); the null check there keeps the bus from getting a second registration
     * of a listener.
     */
    private static MetricsListener instance;

    public static synchronized void start() {
        if (instance == null) {
            instance = new MetricsListener();
            EventBus.getDefault().register(instance);
        }
    }

    public void onEvent(GuideSaveComplete event) {
        TrackedSessionManager.getInstance(null).endSession(event.productIdentifier);
    }

    public void onEvent(GuideSaveFailed event) {
        // Dequeue and re-enqueue under the same identifier so did_complete=false is on the event
        // before endSession runs; if nothing is queued for this product, only the session ends.
        TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent(event.productIdentifier);
        if (trackerEvent != null) {
            AnalyticsTrackerUtil.enqueueTrackingEvent(event.productIdentifier,
                    trackerEvent.addProperty("did_complete", false));
        }
        TrackedSessionManager.getInstance(null).endSession(event.productIdentifier);
    }
}
