/*
 * Loads a guide's locations into a list adapter, page by page. refresh requests the first page by
 * guide id, and each successful response appends its results and requests the next page by its
 * link until there is none. A page with no previous link is treated as the first one: it clears
 * old rows and reports through OnEmptyListener whether there are any locations at all.
 * OnLoadingListener is switched on by refresh and off after every response or failure.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.util.Location;
import com.sydato.android.admin.sessions.util.LocationsApi;
import com.sydato.android.admin.util.AdminAPIUtil;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.PaginatedResponse;
import com.sydato.android.ui.recyclerview.BindableRecyclerViewAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter is its own network callback, so every page request in a chain returns to onResponse.
 */
public class LocationAdapter extends BindableRecyclerViewAdapter<LocationListItemView, Location>
        implements Callback<PaginatedResponse<Location>> {

    protected Context context;
    protected LocationsApi api;
    protected int guideId;
    protected OnLoadingListener onLoadingListener;
    protected OnEmptyListener onEmptyListener;

    /**
     * Rows are inflated from view_admin_location_list_item, whose root is expected to be a
     * LocationListItemView.
     */
    public LocationAdapter(Context context, int guideId) {
        super(R.layout.view_admin_location_list_item);

        api = AdminAPIUtil.getLocationsApi();
        this.context = context;
        this.guideId = guideId;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    public void setOnEmptyListener(OnEmptyListener onEmptyListener) {
        this.onEmptyListener = onEmptyListener;
    }

    /**
     * The loading indicator is switched off after each page, or when a request fails.
     */
    public void refresh() {
        if (onLoadingListener != null) onLoadingListener.onLoading(true);
        api.getLocations(guideId, SessionState.getInstance(context).getData())
                .enqueue(this);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onResponse(Call<PaginatedResponse<Location>> call, Response<PaginatedResponse<Location>> response) {
        if (response.isSuccessful()) {
            // A missing previous link marks the first page. For example, calling refresh while ten
            // rows are shown clears those ten before the new first page is added.
            if (TextUtils.isEmpty(response.body().getPrevious())) {
                clear();

                // Only the first page reports emptiness. A count of zero reports empty, and any
                // other count reports not empty.
                if (response.body().getCount() == 0) {
                    if (onEmptyListener != null) {
                        onEmptyListener.onEmpty(true);
                    }
                } else if (onEmptyListener != null) {
                    onEmptyListener.onEmpty(false);
                }
            }

            if (response.body().getResults() != null && !response.body().getResults().isEmpty()) {
                addItems(response.body().getResults());
            }

            // The next page is requested before the indicator goes off. The indicator can
            // therefore read "not loading" while later pages are still arriving.
            if (!TextUtils.isEmpty(response.body().getNext())) {
                api.getLocations(response.body().getNext(), SessionState.getInstance(context).getData())
                        .enqueue(this);
            }

            if (onLoadingListener != null) onLoadingListener.onLoading(false);
        } else if (onLoadingListener != null) {
            onLoadingListener.onLoading(false);
        }
    }

    /**
     * Network failures switch the loading indicator off.
     */
    @Override
    public void onFailure(Call<PaginatedResponse<Location>> call, Throwable t) {
        if (onLoadingListener != null) onLoadingListener.onLoading(false);
    }

    /**
     * Receives true when refresh starts and false after each page or failure.
     */
    public interface OnLoadingListener {
        void onLoading(boolean loading);
    }

    /**
     * Called once per first page, with true when the total count is zero.
     */
    public interface OnEmptyListener {
        void onEmpty(boolean empty);
    }
}
