/*
 * Shows download progress for a guide update over a guide screen and relaunches that screen when
 * the update finishes. One instance is made per GuideActivity. It follows that activity's
 * lifecycle through an observer and receives progress events from EventBus. Each resume points the
 * update progress UI at the guide's product and starts an implicit update check. Progress and
 * finish events are filtered by guide id, and a finished update hides the bar and restarts the
 * activity.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.messaging.GuideActivityUpdater;
import com.sydato.android.messaging.GuideUpdateFinished;
import com.sydato.android.messaging.GuideUpdateProgress;
import com.sydato.android.network.UpdateController;
import com.sydato.android.ui.view.UpdateProgressBar;
import com.sydato.android.util.GuideSet;

import de.greenrobot.event.EventBus;

public class GuideUpdateView {

    private final long guideId;
    private final Activity activity;
    private final GuideActivityUpdater updater;
    private final UpdateProgressBar updateProgressBar = new UpdateProgressBar();

    /**
     * apply keeps no reference; the EventBus registration keeps the instance reachable until
     * onDestroy unregisters it.
     */
    public static void apply(GuideActivity guideActivity) {
        new GuideUpdateView(guideActivity, guideActivity.activityObservable, guideActivity.guideId);
    }

    public GuideUpdateView(Activity activity, ActivityDelegate.Observable activityObservable, long guideId) {
        this.activity = activity;
        this.updater = new GuideActivityUpdater(activity, guideId);
        this.guideId = guideId;
        // activityDelegate is a field initializer, so it is already set when the constructor body
        // registers it.
        activityObservable.register(activityDelegate);
        EventBus.getDefault().register(this);
    }

    private final ActivityDelegate activityDelegate = new ActivityDelegate.Observer() {
        @Override
        public void onResume() {
            GuideUpdateView.this.refresh();
        }
        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(GuideUpdateView.this);
        }
    };

    public void onEventMainThread(GuideUpdateProgress event) {
        // Events are matched on an int guide id, so the long id is narrowed before comparing.
        if (event.matches((int) guideId)) {
            showUpdateProgress(event.progress, event.total);
        }
    }

    public void onEventMainThread(GuideUpdateFinished event) {
        if (event.matches((int) guideId)) {
            hideUpdateProgress();
            restart();
        }
    }

    private void refresh() {
        String productId = GuideSet.get().getDownloadedWithId((int) guideId).getProductIdentifier();
        UpdateController.setUpdateProgressBar(this.activity, productId);
        updater.updateImplicit();
    }

    private void showUpdateProgress(int progress, int total) {
        updateProgressBar.show(activity.getWindow());
        updateProgressBar.setProgress(progress, total);
    }

    private void hideUpdateProgress() {
        updateProgressBar.hide();
    }

    // Relaunches the activity without transition animations so the updated guide is shown
    private void restart() {
        Intent intent = activity.getIntent();
        // RESTARTED makes Nav.setTransitionOnCreate skip its slide-in animation on the relaunched
        // screen.
        intent.putExtra("RESTARTED", true);
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        // Called again after finish because ContainerActivity.finish sets its own slide-out
        // transition, which this call replaces.
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }

}
