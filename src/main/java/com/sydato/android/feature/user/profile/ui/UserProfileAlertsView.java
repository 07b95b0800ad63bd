/*
 * Lists the current user's activity-feed alerts and keeps them fresh through a local cache.
 * refresh shows the loading overlay and then picks one of two paths. If the cache was last checked
 * over a minute ago, it requests the feed over REST. Otherwise it reads the cache on a background
 * task. A successful response updates the cache, its timestamp and unread count, and then
 * announces the change on the event bus. Any failure falls back to the cached list. The view
 * registers with the event bus only while attached, so it can show or hide its overlay for
 * post-detail loading.
 */
package com.sydato.android.feature.user.profile.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.cache.ActivityFeedEventCache;
import com.sydato.android.feature.user.profile.misc.EventNotificationUpdate;
import com.sydato.android.feed.model.ActivityFeedEvent;
import com.sydato.android.messaging.event.LoadingFinished;
import com.sydato.android.messaging.event.LoadingStarted;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.response.GetFeedActivityListResponse;
import com.sydato.android.util.ComparisonUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class UserProfileAlertsView extends FrameLayout {

    /**
     * Minimum cache age before refresh goes to the network instead of the cache.
     */
    protected static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    private RecyclerView alertsList;
    private UserProfileAlertsAdapter adapter;
    private View loadingOverlay;

    private RestClient restClient;
    /**
     * Null when no user was signed in at inflation; every cache path checks this.
     */
    private ActivityFeedEventCache cache;

    private AsyncTask<Void, Void, List<ActivityFeedEvent>> asyncTaskCacheLoad;

    public UserProfileAlertsView(Context context) {
        super(context);
    }

    public UserProfileAlertsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        toggleLoadingOverlay(true);

        // E.g. a last check 90 000 ms ago exceeds 60 000, so the network is used; with no cache,
        // the cached path runs and yields a null list.
        if (cache != null && ((System.currentTimeMillis() - cache.getLastTimeChecked()) > UPDATE_INTERVAL_MS)) {
            restClient.requestAsync(FeedApi.class, "getActivityList",
                    SessionState.getInstance(getContext()).getData(),
                    GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getId() : -1);
        } else {
            loadFromCache();
        }
    }

    /**
     * Only this one loading id toggles the overlay; other loading events are ignored.
     */
    public void onEventMainThread(LoadingStarted started) {
        if (started != null && ComparisonUtil.equals(started.getId(), "loading_event_post_details")) {
            toggleLoadingOverlay(true);
        }
    }

    public void onEventMainThread(LoadingFinished finished) {
        if (finished != null && ComparisonUtil.equals(finished.getId(), "loading_event_post_details")) {
            toggleLoadingOverlay(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingOverlay = findViewById(R.id.loadingOverlayUserProfileAlertsView);

        adapter = new UserProfileAlertsAdapter();

        // The adapter is created before it is attached, so the list has items to bind once data
        // arrives.
        alertsList = (RecyclerView) findViewById(R.id.userProfileAlertsList);
        alertsList.setHasFixedSize(false);
        alertsList.setAdapter(adapter);
        alertsList.setLayoutManager(new LinearLayoutManager(getContext()));

        if (GlobalsUtil.CURRENT_USER != null) {
            cache = new ActivityFeedEventCache(getContext(), GlobalsUtil.CURRENT_USER.getId());
        }

        // The callback field is already set because field initializers run before onFinishInflate.
        restClient = new RestClient(Settings.getMetricsHost(getContext()), GetFeedActivityListResponse.class, getActivityListCallback);

        // Loading starts as soon as inflation completes, before the view is attached.
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here stops bus events from reaching a view that is off screen.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void toggleLoadingOverlay(boolean visible) {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void loadFromCache() {
        // Cancelling the earlier task stops its onPostExecute from running, so an older read
        // cannot overwrite a newer one.
        cancelAsyncTaskCacheLoad();

        asyncTaskCacheLoad = new AsyncTask<Void, Void, List<ActivityFeedEvent>>() {
            @Override
            protected List<ActivityFeedEvent> doInBackground(Void... voids) {
                // The cache is read on a worker thread; the result reaches the adapter on the UI
                // thread.
                return cache != null ? cache.getActivityFeedEvents() : null;
            }
            @Override
            protected void onPostExecute(List<ActivityFeedEvent> activityFeedEvents) {
                adapter.setAllItems(activityFeedEvents);
                toggleLoadingOverlay(false);
            }
        };
        asyncTaskCacheLoad.execute();
    }

    private void cancelAsyncTaskCacheLoad() {
        if (asyncTaskCacheLoad != null) {
            asyncTaskCacheLoad.cancel(true);
        }
    }

    protected RestClient.RestCallback getActivityListCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // If the cache fails to update, make sure to not update the timestamp, so we can potentially update again.
            if (response.body() == null ||
                    !(response.body() instanceof GetFeedActivityListResponse) ||
                    cache == null ||
                    !cache.updateCache((GetFeedActivityListResponse) response.body())) {
                // since the cache failed to update for SOME reason, just use whatever is in the cache. it may be potentially out-of-date.
                loadFromCache();
            } else {
                // update the timestamp
                cache.updateLastTimeChecked();
                // The unread count comes from the response so the alerts badge can reflect it.
                cache.setNumUnread(((GetFeedActivityListResponse) response.body()).getNumUnread());

                // In this success path the adapter is filled straight from the cache on the
                // calling thread.
                adapter.setAllItems(cache.getActivityFeedEvents());
                // Tells other listeners that the notification counts changed.
                EventBus.getDefault().post(new EventNotificationUpdate());
            }

            toggleLoadingOverlay(false);
        }

        @Override
        public void onFailure(Response<Object> response) {
            // Each failure path shows whatever the cache holds, which also hides the overlay when
            // the load finishes.
            loadFromCache();
            restClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            loadFromCache();
            restClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

}
