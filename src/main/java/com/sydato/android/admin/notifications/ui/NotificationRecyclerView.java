/*
 * Provides a recycler view that creates its own notification list adapter once its layout has been
 * inflated and reloads that list each time the view is attached to a window. The adapter uses the
 * guide id read at construction and the current session data. The adapter reports refresh progress
 * back to this view, which passes it on to one optional listener. Outside edit mode, refresh()
 * depends on the adapter, which exists only after onFinishInflate.
 */
package com.sydato.android.admin.notifications.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.recyclerview.GuidebookRecyclerView;
import com.sydato.android.util.GlobalsUtil;

public class NotificationRecyclerView extends GuidebookRecyclerView implements NotificationListAdapter.RefreshListener {

    private NotificationListAdapter adapter;

    private long guideId;

    private RefreshListener listener;

    public NotificationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In edit mode (layout preview) the global guide id is skipped, so guideId stays 0.
        if (!isInEditMode()) {
            guideId = GlobalsUtil.GUIDE_ID;
        }
    }

    public void refresh() {
        adapter.refresh();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            // The adapter receives this view as its refresh listener, so its progress comes back
            // through onRefresh below.
            adapter = new NotificationListAdapter(
                    getContext(),
                    guideId,
                    SessionState.getInstance(GuidebookApplication.INSTANCE).getData(),
                    this
            );
            setAdapter(adapter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Runs on every attach, so the list is reloaded each time the view returns to a
            // window.
            adapter.refresh();
        }
    }

    @Override
    public void onRefresh(boolean isRefreshing) {
        if (listener != null) {
            listener.onRefresh(isRefreshing);
        }
    }

    public interface RefreshListener {
        void onRefresh(boolean isRefreshing);
    }
}
