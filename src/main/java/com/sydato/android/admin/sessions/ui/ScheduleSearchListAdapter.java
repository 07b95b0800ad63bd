/*
 * Runs session searches through the parent's paging and day grouping, so results arrive in the
 * same sectioned layout as the schedule. The last query is kept so that refresh() reruns it.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.util.Guide;

public class ScheduleSearchListAdapter extends ScheduleListAdapter {

    private String currentQuery = null;

    public ScheduleSearchListAdapter(final Context context,
                                     final Guide guide,
                                     final String jwt,
                                     final RefreshListener refreshListener,
                                     final TodayScrollListener todayScrollListener) {
        super(context, guide, jwt, refreshListener, todayScrollListener);
    }

    @Override
    public void refresh() {
        this.cancelCallIfInProgress();
        this.search(currentQuery);
    }

    public void search(String searchString) {
        this.currentQuery = searchString;
        // Cancelling first reports loading false for any earlier search, and only then is the new
        // one started.
        this.cancelCallIfInProgress();
        // As in the parent refresh(), a missing guide means no call is made.
        if (this.guide == null) {
            return;
        }
        this.callInProgress = this.api.searchSessions(this.guide.getGuideId(), searchString, this.jwt, this.context.getResources().getString(R.string.app_id));
        this.callInProgress.enqueue(this);
    }

}
