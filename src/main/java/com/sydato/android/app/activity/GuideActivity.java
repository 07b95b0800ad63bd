/*
 * Base for screens tied to one guide. It builds the Guide from the intent extras, listens on the
 * event bus for that guide's update progress and completion, and shows progress in an overlay bar.
 * Events for other guides are dropped through matches(). When an update finishes, the screen
 * restarts with its own intent marked RESTARTING. onResume starts an implicit update check, the
 * update menu item starts an explicit one, and Up goes to the guide's home container.
 */
package com.sydato.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.messaging.GuideActivityUpdater;
import com.sydato.android.messaging.GuideUpdateFinished;
import com.sydato.android.messaging.GuideUpdateProgress;
import com.sydato.android.model.GuideParams;
import com.sydato.android.network.UpdateController;
import com.sydato.android.ui.view.UpdateProgressBar;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

public class GuideActivity extends ObservableActivity {
    private Guide guide;
    private GuideActivityUpdater updater;
    private final UpdateProgressBar updateProgressBar = new UpdateProgressBar();

    /**
     * EventBus finds this handler by its method name and calls it on the main thread for each
     * progress event.
     */
    public void onEventMainThread(GuideUpdateProgress event) {
        if (event.matches(guide.getGuideId())) {
            showUpdateProgress(event.progress, event.total);
        }
    }

    public void onEventMainThread(GuideUpdateFinished event) {
        if (event.matches(guide.getGuideId())) {
            hideUpdateProgress();
            // The progress bar is hidden first, then the screen is rebuilt so it shows the updated
            // guide content.
            restart();
        }
    }

    public Guide getGuide() {
        return guide;
    }

    public void restart() {
        Intent thisIntent = getIntent();
        // Reuses the same intent, so every extra carries over. Zero transitions and NO_ANIMATION
        // make the finish-and-start swap invisible.
        thisIntent.putExtra("RESTARTING", true);

        overridePendingTransition(0, 0);
        thisIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(thisIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        int id = menuItem.getItemId();

        if(id == android.R.id.home) {
            ContainerActivity.goHome(this, guide.getGuideId());
            handled = true;
        }
        else if (id == R.id.update) {
            handled = onUpdateClicked();
        }
        else {
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    public boolean onSearchRequested() {
        Intent searchIntent = new Intent(this, SearchableActivity.class);
        searchIntent.putExtra("prodIdent", guide.getProductIdentifier());
        startActivity(searchIntent);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before register, since the event handlers read guide.
        guide = new GuideParams(getIntent().getExtras()).getGuide();
        updater = new GuideActivityUpdater(this, guide);

        // Registered here and removed only in onDestroy, so events still arrive while the screen
        // is paused or stopped.
        EventBus.getDefault().register(this);

        CrashlyticsUtil.setKeyGuideId(guide.getGuideId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets up the update progress bar for this guide on each resume, before the implicit
        // update check.
        UpdateController.setUpdateProgressBar(this, guide.getProductIdentifier());
        updater.updateImplicit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showUpdateProgress(int progress, int total) {
        // show() runs on every progress event, followed by the new progress/total values.
        updateProgressBar.show(getWindow());
        updateProgressBar.setProgress(progress, total);
    }

    private void hideUpdateProgress() {
        updateProgressBar.hide();
    }

    private boolean onUpdateClicked() {
        // Returns true so the update item counts as handled.
        updater.updateExplicit();
        return true;
    }
}
