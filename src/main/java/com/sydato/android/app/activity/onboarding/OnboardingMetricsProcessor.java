/*
 * Reports onboarding events to analytics, each tagged with the current screen index, which is read
 * from the view state when the event is sent. registerListeners must be paired with
 * unregisterListeners. It hooks a back-press observer into the activity and sends the entrance
 * event and the first screen view at once. The sign-up event is only queued, and clear removes it
 * from the queue if onboarding ends before it is sent.
 */
package com.sydato.android.app.activity.onboarding;

import android.content.Intent;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Sends the onboarding analytics: entering the flow, each screen viewed, how the flow was left
 * (explore, quit by back, login or sign-up) and a sign-up started straight from onboarding.
 */
public class OnboardingMetricsProcessor {

    private final OnboardingViewState viewState;
    private final ObservableActivity activity;

    /**
     * Logs a quit at the screen in view, then lets the default back handling run by returning the
     * superclass result.
     */
    private final ActivityDelegate backObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onBackPressed() {
            trackOnboardFlowExit("quit");
            return super.onBackPressed();
        }
    };

    public OnboardingMetricsProcessor(OnboardingViewState viewState, ObservableActivity activity) {
        this.viewState = viewState;
        this.activity = activity;
    }

    public void registerListeners() {
        activity.activityObservable.register(backObserver);
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("GuidebookOnboardFlowEntrance")
                .build());
        // Only the screen in view at registration is reported here. Later screens are reported
        // only when trackScreenViewed is called.
        trackScreenViewed();
    }

    public void unregisterListeners() {
        activity.activityObservable.unregister(backObserver);
    }

    /**
     * The result data is the intent of the screen that signed the user in.
     */
    public void processActivityResult(Intent data) {
        // Only an intent whose component is LoginActivity counts as a login. A null intent, a
        // missing component or any other screen is logged as a sign-up.
        boolean login = data != null && data.getComponent() != null
                && LoginActivity.class.getName().equals(data.getComponent().getClassName());
        trackOnboardFlowExit(login ? "login" : "signup");
    }

    public void trackOnboardFlowExit(String exit) {
        // screen_index is read when the event is built, so it records the screen in view at the
        // moment of exit.
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("GuidebookOnboardFlowExit")
                .addProperty("context", exit)
                .addProperty("screen_index", viewState.getCurrentScreenIndex())
                .build());
    }

    public void trackScreenViewed() {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("OnboardScreenViewed")
                .addProperty("screen_index", viewState.getCurrentScreenIndex())
                .build());
    }

    public void trackDirectFacebookRegistration() {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("GuideUserLogin")
                .addProperty("context", "direct_onboarding")
                .addProperty("service_provider", "facebook")
                .build());
        // A direct Facebook login also ends the flow, so an exit tagged as a login follows right
        // after the login event.
        trackOnboardFlowExit("login");
    }

    /**
     * Queued until the account is created; CreateUserPresenter sends it then.
     */
    public void enqueueTrackDirectFacebookSignUp() {
        AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                .setEvent("GuideUserSignup")
                .addProperty("context", "direct_onboarding")
                .build());
    }

    public void clear() {
        // Removes the queued sign-up event by its name, so it is not sent later.
        AnalyticsTrackerUtil.dequeueTrackingEvent("GuideUserSignup");
    }
}
