/*
 * Runs paged location searches and fills the inherited location list with the results, following
 * each page's next link until none is left. currentCall holds the newest request, whether a fresh
 * search or a follow-up page. Responses and failures from any other call are dropped.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.admin.sessions.util.Location;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.PaginatedResponse;

import retrofit2.Call;
import retrofit2.Response;

public class LocationSearchAdapter extends LocationAdapter {

    private Call<PaginatedResponse<Location>> currentCall;

    public LocationSearchAdapter(Context context, int guideId) {
        super(context, guideId);
    }

    @Override
    public void onResponse(Call<PaginatedResponse<Location>> call, Response<PaginatedResponse<Location>> response) {
        // A call from an earlier query no longer matches once search() or a newer page has
        // replaced currentCall, so its result is ignored.
        if (call != currentCall) {
            return;
        }

        if (response.isSuccessful()) {
            // First page of results: reset the list
            if (TextUtils.isEmpty(response.body().getPrevious())) {
                clear();

                // The total count on the first page decides emptiness; later pages never change
                // it.
                if (response.body().getCount() == 0L) {
                    if (onEmptyListener != null) {
                        onEmptyListener.onEmpty(true);
                    }
                } else {
                    if (onEmptyListener != null) {
                        onEmptyListener.onEmpty(false);
                    }
                }
            }

            if ((response.body().getResults() != null) && !response.body().getResults().isEmpty()) {
                addItems(response.body().getResults());
            }

            // Request the next page
            if (!TextUtils.isEmpty(response.body().getNext())) {
                // Storing the page call in currentCall keeps this chain passing the guard above. A
                // new search overwrites it, which ends this chain at its next reply.
                currentCall = api.searchLocations(response.body().getNext(), SessionState.getInstance(context).getData());
                currentCall.enqueue(this);
            }

            // Loading ends after each page, even while the next page is still pending.
            if (onLoadingListener != null) {
                onLoadingListener.onLoading(false);
            }
        } else if (onLoadingListener != null) {
            onLoadingListener.onLoading(false);
        }
    }

    @Override
    public void onFailure(Call<PaginatedResponse<Location>> call, Throwable t) {
        if (call == currentCall) {
            super.onFailure(call, t);
        }
    }

    /**
     * Earlier requests are not cancelled, but responses from an older query are ignored when they
     * arrive.
     */
    public void search(String query) {
        // Loading is raised before the request, and onResponse lowers it again.
        if (onLoadingListener != null) {
            onLoadingListener.onLoading(true);
        }

        currentCall = api.searchLocations(guideId, query, SessionState.getInstance(context).getData());
        currentCall.enqueue(this);
    }
}
