/*
 * Hosts the admin schedule: a day-grouped session list and a search list built from the same guide
 * and JWT, with the list refreshed at construction. Both adapters report refresh state back here.
 * This view forwards it and, after the first completed list load, scrolls to today's section.
 * setSearchMode swaps adapters, and search routes text to the search adapter. Publish-status
 * messages from EventBus rebind both lists while the view is attached.
 */
package com.sydato.android.admin.sessions.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.sydato.android.admin.sessions.util.PublishStatusUpdater;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.recyclerview.GuidebookRecyclerView;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

public class ScheduleRecyclerView extends GuidebookRecyclerView implements ScheduleListAdapter.RefreshListener, ScheduleListAdapter.TodayScrollListener {

    private ScheduleListAdapter adapter;
    private ScheduleSearchListAdapter searchAdapter;
    private RefreshListener listener;
    private boolean isFirstLoad = true;
    private boolean searchMode = false;
    private Guide guide;

    public ScheduleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor, where there is no Activity intent.
        if (!isInEditMode()) {
            extractIntentExtras();

            // guide may still be null here if the intent lacked it or failed to yield it; the
            // adapters then make no requests.
            adapter = new ScheduleListAdapter(context, guide, SessionState.getInstance(context).getData(), this, this);
            searchAdapter = new ScheduleSearchListAdapter(context, guide, SessionState.getInstance(context).getData(), this, this);

            setAdapter(adapter);

            adapter.refresh();
        }
    }

    /**
     * Rebinding every row lets each item recompute its unpublished-updates badge from the global
     * publish state; EventBus delivers this handler on the main thread because of its name.
     */
    public void onEventMainThread(PublishStatusUpdater.PublishStatusUpdate message) {
        adapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so a detached view receives no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setSearchMode(final boolean searchMode) {
        if (this.searchMode != searchMode) {
            // Cancel any in progress running calls before swapping adapters
            ScheduleListAdapter adapterToCancel = this.searchMode ? searchAdapter : adapter;
            adapterToCancel.cancel();

            this.searchMode = searchMode;
            // Passing true removes and recycles the current rows before the other adapter binds.
            swapAdapter(this.searchMode ? searchAdapter : adapter, true);
        }
    }

    public void search(String searchText) {
        // Fewer than three characters clear the results: "ab" clears them, while "abc" searches.
        if (searchText.length() >= 3) {
            searchAdapter.search(searchText);
        } else {
            searchAdapter.clear();
        }
    }

    public void refresh() {
        adapter.refresh();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh(boolean isRefreshing) {
        if (listener != null) {
            listener.onRefresh(isRefreshing);

            // This runs once. The first time a list-mode load finishes, and only when an outer
            // listener is set, it scrolls to today if today has a section.
            if (!isRefreshing && isFirstLoad && !searchMode) {
                isFirstLoad = false;

                if (adapter.containsToday()) {
                    scrollToToday();
                }
            }
        }
    }

    @Override
    public void onFoundToday(int position) {
        scrollToToday();
    }

    private void scrollToToday() {
        smoothScrollToPosition(adapter.getTodayIndex());
    }

    private void extractIntentExtras() {
        // The context must be an Activity. A bundle that GuideParams rejects leaves guide null
        // after the exception is printed.
        if (!isInEditMode() && (((Activity) getContext()).getIntent() != null)) {
            Bundle extras = ((Activity) getContext()).getIntent().getExtras();

            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    guide = params.getGuide();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface RefreshListener {

        public void onRefresh(boolean isRefreshing);
    }
}
