/*
 * Builds launch intents for the event details screen and hosts one retained EventDetailsFragment
 * that reads those extras as its arguments. While the latest LoadingEvent reports loading, both
 * the back key and the toolbar home item are swallowed so the screen cannot close mid-load. Event
 * bus registration spans onResume to onPause, and because it is sticky, the most recent loading
 * state posted while paused is delivered again on resume.
 */
package com.sydato.android.feature.schedule;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.sydato.android.app.activity.SingleFragmentActivity;
import com.sydato.android.app.activity.guide.details.session.LoadingEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Util1;

import de.greenrobot.event.EventBus;

public class EventDetailsActivity extends SingleFragmentActivity {
    private EventDetailsFragment fragment;
    /**
     * Set only by LoadingEvent; until the first event arrives nothing is blocked.
     */
    private boolean shouldBlockBackPressed = false;

    public static Intent getIntent(Context context, int guideId, long sessionId) {
        return getIntent(context, guideId, sessionId, 0, false);
    }

    public static Intent getIntent(Context context, int guideId, long sessionId, boolean isAdhoc) {
        return getIntent(context, guideId, sessionId, 0, isAdhoc);
    }

    /**
     * Page and ad hoc flag are stored under the fragment's own keys, and the session id is stored
     * as a string under "id". The fragment reads "guideId", "id", PAGE_SELECTION and AD_HOC from
     * its arguments, so all four must be set here.
     */
    public static Intent getIntent(Context context, int guideId, long sessionId, int page, boolean isAdhoc) {
        Intent intent = new Intent(context, EventDetailsActivity.class);
        intent.putExtra(EventDetailsFragment.PAGE_SELECTION, page);
        intent.putExtra(EventDetailsFragment.AD_HOC, isAdhoc);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("id", String.valueOf(sessionId));
        intent.putExtra("guideId", guideId);
        return intent;
    }

    /**
     * Delivered on the main thread; the last event's isLoading value wins, so a true followed by
     * false unblocks the screen again.
     */
    public void onEventMainThread(LoadingEvent event) {
        shouldBlockBackPressed = event.isLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home is reported as handled even while blocked, so the superclass never acts on it
        // during loading.
        if (item.getItemId() == android.R.id.home) {
            if (!shouldBlockBackPressed) {
                finish();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerSticky replays the most recent LoadingEvent at once, restoring the blocking flag
        // that may have changed while paused.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (!shouldBlockBackPressed) {
            super.onBackPressed();
        }
    }

    @Override
    protected Fragment makeFragment() {
        fragment = new EventDetailsFragment();
        // The fragment builds its view from arguments, so the extras are handed over before the
        // fragment is returned.
        Util1.transferExtras(this, fragment);
        fragment.setRetainInstance(true);
        return fragment;
    }

}
