/*
 * Loads a guide's notifications page by page from the server and sorts them into a Scheduled
 * section and a Sent section of a header-style recycler adapter. refresh() starts a load at the
 * first page. Each response adds its items and, when the server gives a next-page link, requests
 * that page. currentCall tracks the one load in progress. A RefreshListener hears true when a load
 * starts and false after every page response or failure.
 */
package com.sydato.android.admin.notifications.ui;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.admin.notifications.util.NotificationApi;
import com.sydato.android.admin.util.AdminAPIUtil;
import com.sydato.android.rest.model.PaginatedResponse;
import com.sydato.android.ui.recyclerview.BindableHeaderRecyclerViewAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationListAdapter extends BindableHeaderRecyclerViewAdapter<NotificationListItemView, Notification> implements Callback<PaginatedResponse<Notification>> {
    private final NotificationApi api;
    private final Context context;
    private final long guideId;
    private final RefreshListener listener;
    private final String jwt;
    /**
     * The newest request; responses that belong to any other call are ignored.
     */
    private Call<PaginatedResponse<Notification>> currentCall;

    public NotificationListAdapter(Context context, long guideId, String jwt, RefreshListener listener) {
        super(R.layout.view_admin_notification_list_item, R.layout.view_component_row_header_refresh);
        this.context = context;
        this.guideId = guideId;
        this.jwt = jwt;
        this.listener = listener;
        this.api = AdminAPIUtil.getNotificationApi();
        // Loading starts as soon as the adapter is built.
        refresh();
    }

    public void refresh() {
        currentCall = api.getNotifications(
            guideId,
            jwt,
            context.getResources().getString(R.string.app_id)
        );
        currentCall.enqueue(this);

        if (listener != null) listener.onRefresh(true);
    }

    @Override
    public void onResponse(Call<PaginatedResponse<Notification>> call, Response<PaginatedResponse<Notification>> response) {
        // Fires for every page, so a listener's spinner stops once the first page answers even
        // while later pages are still loading.
        if (listener != null) listener.onRefresh(false);
        // Pages of a load that a later refresh replaced are dropped, so no item is listed twice.
        if (call == currentCall && response.body() != null) {
            // If this is the first page of notifications, clear the list and add the section headers
            if (TextUtils.isEmpty(response.body().getPrevious())) {
                clear();
                addSectionHeader(context.getResources().getString(R.string.SCHEDULED));
                addSectionHeader(context.getResources().getString(R.string.SENT));
            }

            // Scheduled notifications go in the first section, sent ones in the second
            for (Notification notification : response.body().getResults()) {
                addItem(notification.isSent() ? 1 : 0, notification);
            }

            // If there are more pages to fetch, fetch them
            if (response.body().getNext() != null) {
                // Follows the server's next URL with the same token. The new call replaces
                // currentCall, so the chain continues only from the latest load.
                currentCall = api.getNotifications(
                    response.body().getNext(),
                    jwt,
                    context.getResources().getString(R.string.app_id)
                );
                currentCall.enqueue(this);
            }
        }
    }

    @Override
    public void onFailure(Call<PaginatedResponse<Notification>> call, Throwable t) {
        // A failed page ends the chain, and items added from earlier pages stay in the list.
        if (listener != null) listener.onRefresh(false);
        t.printStackTrace();
    }

    public static interface RefreshListener {
        void onRefresh(boolean refreshing);
    }
}
