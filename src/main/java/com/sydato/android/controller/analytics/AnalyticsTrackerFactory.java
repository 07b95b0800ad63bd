/*
 * Process-wide holder for one MixPanelTracker. getTracker returns null until setTracker is called,
 * and a later setTracker replaces the tracker for every caller.
 */
package com.sydato.android.controller.analytics;

/**
 * Holds the one tracker every analytics call goes to; it is set when the app starts.
 */
public class AnalyticsTrackerFactory {

    private static final AnalyticsTrackerFactory INSTANCE = new AnalyticsTrackerFactory();

    private MixPanelTracker tracker;

    public static AnalyticsTrackerFactory getInstance() {
        return INSTANCE;
    }

    public MixPanelTracker getTracker() {
        return tracker;
    }

    public void setTracker(MixPanelTracker tracker) {
        this.tracker = tracker;
    }
}
