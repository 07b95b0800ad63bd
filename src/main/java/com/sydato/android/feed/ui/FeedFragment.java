/*
 * Base fragment for a feed list. It inflates once a RecyclerView inside a swipe-to-refresh
 * container, a create-post button and a copy dialog, and keeps the adapter and a per-product
 * FeedCache in step with FeedEvents from the EventBus. Subclasses supply the REST client, initial
 * and pull-to-refresh loading, the reaction to local changes and activity results, and the cache
 * that loadCardsFromCache reads on a background task. Loaded items pass through filterFeedItems,
 * which runs an AsyncFeedFilterTask and then calls onFinishedSettingAllItems to hide the loading
 * overlay, set the button's visibility and stop the refresh spinner. The cache is open between
 * onResume and onPause, and the event and result registrations last from onAttach to onDetach.
 */
package com.sydato.android.feed.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.component.ComponentSpinner;
import com.sydato.android.feed.AsyncFeedFilterTask;
import com.sydato.android.feed.CreatePostActivity;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.LikeSyncCompleted;
import com.sydato.android.messaging.event.LikeUpdatedEvent;
import com.sydato.android.messaging.event.OpenCreatePostEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class FeedFragment extends ModuleFragment {

    /**
     * One minute, that is 60000 ms.
     */
    protected static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    protected static final String TAG = "FeedFragment";
    protected static final boolean FILTER_FEED_ITEMS = false;

    protected FeedItemAdapter adapter;

    protected View contentView;
    protected RecyclerView recyclerView;
    protected View loadingOverlay;
    protected FloatingActionButton floatingActionButton;

    protected RecyclerView.LayoutManager layoutManager;

    protected SwipeRefreshLayout swipeContainer;
    /**
     * Set when a cache load finds any Post card. While posting is disabled, the create button
     * stays visible only if this is true.
     */
    protected boolean hasUserPost = false;

    protected RestClient client;
    protected ComponentSpinner copySpinner;
    protected FeedCard copyFeedCard;
    protected FeedCache feedCache;

    protected AsyncTask<Void, Void, List<FeedCard>> asyncTaskFeedLoad;
    protected ObservableActivity observableActivity;

    /**
     * Request code for the sign-up started from openCreatePost; an OK result for it opens
     * CreatePostActivity.
     */
    public static final int LOGIN_REQUEST_CODE = 11;

    /**
     * When the dialog's only entry, the COPY string, is chosen, copies the pending card and clears
     * it, so a later selection needs a new COPY event.
     */
    protected AdapterView.OnItemSelectedListener copySpinnerLister = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getSelectedItem().equals(getActivity().getApplicationContext().getString(R.string.COPY))) {
                FeedUtil.copy(getActivity().getApplicationContext(), copyFeedCard);
                copyFeedCard = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes. Together with the null check in
        // onCreateView, this reuses the inflated views and adapter while the fragment stays with
        // its activity; a new activity (after onDetach) gets views and items of its own.
        setRetainInstance(true);
        // getContext here is the attached activity, which onAttach has already stored; both casts
        // require it to be an ObservableActivity.
        observableActivity = (ObservableActivity) getContext();
        // Runs once per fragment instance, because a retained fragment is not created again.
        initializeRestClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and the initial load started only when no view is kept; onDetach
        // clears contentView so that the next activity gets fresh ones.
        if (contentView == null) {

            contentView = inflater.inflate(R.layout.activity_feed, container, false);
            // Runs before the adapter exists, and a null adapter counts as showing items, so the
            // background starts darkened.
            refreshFeedBackgroundColor();

            recyclerView = (RecyclerView) contentView.findViewById(R.id.feed_recycler_view);
            loadingOverlay = contentView.findViewById(R.id.loading_overlay_feed);
            floatingActionButton = (FloatingActionButton) contentView.findViewById(R.id.createPostFabButton);
            swipeContainer = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeContainer);

            layoutManager = new LinearLayoutManagerWithCustomScrollers(getContext());
            recyclerView.setLayoutManager(layoutManager);

            adapter = createFeedItemAdapter();
            recyclerView.setAdapter(adapter);

            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View fabView) {
                    openCreatePost();
                }
            });

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onPullToRefresh();
                }
            });
            swipeContainer.setColorSchemeResources(R.color.app_bgd_icon_primary);

            // The copy dialog lists a single entry, the localized COPY string, which
            // copySpinnerLister compares against the selection.
            List<String> objects = new ArrayList();
            objects.add(getContext().getString(R.string.COPY));
            copySpinner = new ComponentSpinner(getContext(), ComponentSpinner.SpinnerMode.DIALOG, objects);
            copySpinner.setOnItemSelectedListener(copySpinnerLister, true);

            // The cache is keyed by the current guide's product identifier. With no guide, or an
            // empty identifier, feedCache stays null and every cache step in this class is
            // skipped.
            if (GlobalsUtil.GUIDE != null && !TextUtils.isEmpty(GlobalsUtil.GUIDE.getProductIdentifier())) {
                feedCache = new FeedCache(getContext(), GlobalsUtil.GUIDE.getProductIdentifier());
            }

            // Left to the subclass; it runs after the adapter and the cache exist.
            getInitialItems();
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (feedCache != null) {
            feedCache.open();
        }
    }

    @Override
    public void onPause() {
        // A pending cache load is cancelled first. AsyncTask then calls onCancelled instead of
        // onPostExecute, so the load does not fill the views after the pause.
        cancelAsyncTaskFeedLoad();

        if (copySpinner != null) {
            copySpinner.dismiss();
        }

        if (feedCache != null) {
            feedCache.close();
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        observableActivity = (ObservableActivity) activity;
        // EventBus and the activity observer are registered in onAttach and unregistered in
        // onDetach, so events and results delivered before onResume still arrive.
        EventBus.getDefault().register(this);
        observableActivity.activityObservable.register(activityObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        observableActivity.activityObservable.unregister(activityObserver);
        // The views, adapter and copy dialog were made with the activity that is going.
        contentView = null;
    }

    /**
     * Keeps the adapter and the cache in step with posts deleted, created, updated or copied
     * elsewhere; EventBus calls these onEventMainThread handlers on the main thread.
     */
    public void onEventMainThread(FeedEvent event) {
        switch (event.getEventType()) {
            case DELETED:
                adapter.removeItem(event.getFeedItem());
                if (feedCache != null) {
                    feedCache.delete(event.getFeedItem());
                }
                handleLocalChange();
                refreshFeedBackgroundColor();
                break;
            case CREATED:
                // After the card is added, the list snaps to position 0 and the card is written to
                // the cache, so a later cache load includes it.
                adapter.addItem(event.getFeedItem(), 1, 1);
                ((LinearLayoutManagerWithCustomScrollers)recyclerView.getLayoutManager()).snapToPosition(0);
                if (feedCache != null) {
                    feedCache.write(event.getFeedItem());
                }
                handleLocalChange();
                refreshFeedBackgroundColor();
                break;
            case UPDATED_POST:
                Posting post = null;
                if (event.getFeedItem() != null && event.getFeedItem() instanceof Posting) {
                    // If is a successfully uploaded photo post, finish post upload progress
                    post = (Posting) event.getFeedItem();
                    // Photo posts still uploading use temporary ids below -1. Once the real post
                    // arrives, its temporary id leaves the progress set and, once its row is
                    // replaced below, is set to -1 so it is not handled twice.
                    if (event.getTempPostId() != null && event.getTempPostId() < -1) {
                        PhotoUtil.removeIdFromPhotoPostUploadProgressSet(event.getTempPostId());

                        // Delete the old item we cached with a negative ID
                        if (feedCache != null) {
                            feedCache.delete(event.getOldFeedItem());
                        }
                    }
                } else if (feedCache != null && (event.getPhoto() != null || event.getAlbumPhoto() != null)) {
                    // Photo or albumphoto has changed, so we want to look up the post
                    FeedCard fC = feedCache.getPosting((event.getPhoto() != null ? event.getPhoto().getId() : event.getAlbumPhoto().getId()));
                    // Only a cached Posting is changed. Its liked flag is always set; for a Post
                    // with a photo, the photo's like count is also set and the post is rewritten
                    // to the cache.
                    if (fC != null && fC instanceof Posting) {
                        post = (Posting) fC;
                        post.setLiked(event.isPhotoLiked());

                        if (post instanceof Post && ((Post) post).getPhoto() != null) {
                            ((Post) post).getPhoto().setLikeCount(event.getPhoto() != null ? event.getPhoto().getLikeCount() : event.getAlbumPhoto().getLikeCount().intValue());

                            // Remove old post from cache and add updated one
                            FeedUtil.updateFeedCache(getContext(), post);
                        }
                    }
                }
                if (post != null) {
                    // A temporary id below -1 finds the placeholder row of an uploading photo
                    // post; otherwise the post's own id is used. For example, temp id -5 finds the
                    // placeholder, which is then replaced by the real post, while a null temp id
                    // or -1 searches by post.getId().
                    int postIndex = adapter.findPostItemIndex((event.getTempPostId() != null && event.getTempPostId() < -1 ? event.getTempPostId() : post.getId()));
                    event.setTempPostId(-1);
                    // -1 means no row matched, so nothing is replaced and only handleLocalChange
                    // runs.
                    if (postIndex != -1) {
                        adapter.changeItem(post, post.getCardViewType(), postIndex);
                    }
                }
                handleLocalChange();
                break;
            case COPY:
                // Stores the card for copySpinnerLister and opens the copy dialog; an event
                // without a card is ignored.
                if (event.getFeedItem() != null) {
                    copyFeedCard = event.getFeedItem();
                    copySpinner.performClick();
                }
                break;
        }
    }

    /**
     * Like and user changes can affect any visible row, so the whole adapter is redrawn.
     */
    public void onEventMainThread(LikeSyncCompleted event) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(LikeUpdatedEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(CurrentUserUpdatedEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(OpenCreatePostEvent event) {
        openCreatePost();
    }

    /**
     * Receives the result of the sign-up that openCreatePost starts from this fragment; a
     * successful login opens the create-post screen, and other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOGIN_REQUEST_CODE:
                    startCreatePostActivity();
                    break;
            }
        }
    }

    /**
     * Passes results delivered through the activity's observable to the subclass, then returns the
     * base observer's answer.
     */
    protected final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            onActivityObserverResult(requestCode, resultCode, data);
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    protected FeedItemAdapter createFeedItemAdapter() {
        return new FeedItemAdapter<>(getContext());
    }

    /**
     * Keeps only Sponsor cards, removing every other entry in place through the iterator.
     */
    protected void filterFeedItemsDebugMode(final List<? super FeedCard> allItems) {
        Iterator<? super FeedCard> itr = allItems.iterator();
        while (itr.hasNext()) {
            if (!(itr.next() instanceof Sponsor)) {
                itr.remove();
            }
        }
    }

    /**
     * Filtering runs on AsyncFeedFilterTask with the application context, and the adapter gets the
     * filtered list in onPostExecute on the main thread. The task runs only when the guide id is
     * above 0 and a context is attached; otherwise nothing is set. A null list skips filtering and
     * sets null items at once, which shows the empty view.
     */
    protected void filterFeedItems(final List<? super FeedCard> allItems) {
        if (allItems != null) {
            if (GlobalsUtil.GUIDE_ID > 0 && getContext() != null) {
                new AsyncFeedFilterTask(allItems, getContext().getApplicationContext()) {

                    @Override
                    protected void onPostExecute(List<? super FeedCard> filteredItems) {
                        adapter.setAllItems(filteredItems);
                        onFinishedSettingAllItems();
                    }
                }.execute();
            }
        } else {
            adapter.setAllItems(null);
            onFinishedSettingAllItems();
        }
    }

    /**
     * Subclasses can override this step between loading and filtering; here it only filters.
     */
    protected void filterAndSetFeedItems(List<? super FeedCard> items) {
        filterFeedItems(items);
    }

    /**
     * The cache is replaced as a whole: the new items are written only when deleteAll reports
     * success.
     */
    protected void cacheFeedCards(List<? super FeedCard> items) {
        if (items != null && feedCache != null && feedCache.deleteAll()) {
            feedCache.write(items);
        }
    }

    /**
     * Three cases. With posting disabled, a toast is shown. A non-SSO user who is not logged in is
     * asked to log in, and that sign-up returns to onActivityResult under LOGIN_REQUEST_CODE.
     * Otherwise the create-post screen opens at once.
     */
    protected void openCreatePost() {
        if (FeedUtil.isUserPostingDisabled()) {
            ToastUtil.showToastBottom(getContext(), getString(R.string.DISABLE_USER_POSTING_MESSAGE));
        } else if (!AccountUtil.isSSOClient(getContext()) && !SessionState.getInstance(getContext()).isUserLoggedIn()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getResources().getString(R.string.LOGIN_TO_CREATE_POST))
                    .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SignUpForkActivity.startForResult(FeedFragment.this, LOGIN_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        } else {
            startCreatePostActivity();
        }
    }

    protected void startCreatePostActivity() {
        Intent intent = new Intent(getContext(), CreatePostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Common end of a finished load: the background is recomputed from the empty-view state, the
     * overlay is hidden, the button is shown unless posting is disabled and there is no user post,
     * and the refresh spinner stops.
     */
    protected void onFinishedSettingAllItems() {
        refreshFeedBackgroundColor();
        loadingOverlay.setVisibility(View.GONE);
        if (FeedUtil.isUserPostingDisabled() && !hasUserPost) {
            floatingActionButton.setVisibility(View.GONE);
        } else {
            floatingActionButton.setVisibility(View.VISIBLE);
        }
        swipeContainer.setRefreshing(false);
    }

    /**
     * Applies the same screen reset as onFinishedSettingAllItems, then shows the error through the
     * REST client. If the adapter has no items, null items are set so the empty view appears
     * instead of a blank list.
     */
    protected void onApiCallFailure(String error) {
        // Make sure the loading overlay is not visible
        loadingOverlay.setVisibility(View.GONE);

        if (FeedUtil.isUserPostingDisabled() && !hasUserPost) {
            floatingActionButton.setVisibility(View.GONE);
        } else {
            floatingActionButton.setVisibility(View.VISIBLE);
        }

        // Disable swipe refreshing
        swipeContainer.setRefreshing(false);

        // Show error
        client.onApiCallFailure(getContext(), error);

        // As last resort display empty view
        if (adapter.getItemCount() == 0) {
            adapter.setAllItems(null);
        }
    }

    /**
     * The app background colour is passed to ColorUtil with an amount of 0.03 while items are
     * shown or no adapter exists yet, and with 0 while the empty view is shown.
     */
    protected void refreshFeedBackgroundColor() {
        if (getContext() != null && contentView != null) {
            // Base color
            int baseColor = getContext().getResources().getColor(R.color.app_bgd);

            float darkeningAmount = 0;
            // Darken the background unless the empty view is shown
            if (adapter == null || !adapter.isEmptyViewShown()) {
                darkeningAmount = 0.03f;
            }

            // Darken it
            int darkenedColor = ColorUtil.darkenColorByAmount(baseColor, darkeningAmount, true);

            // Change color
            contentView.setBackgroundColor(darkenedColor);
        }
    }

    protected abstract void initializeRestClient();

    protected abstract void getInitialItems();

    protected abstract void handleLocalChange();

    protected abstract void onPullToRefresh();

    protected abstract void onActivityObserverResult(int requestCode, int resultCode, Intent data);

    /**
     * Cache read by loadCardsFromCache on the worker thread; returning null delivers null items,
     * which shows the empty view.
     */
    protected abstract FeedCache getFeedCacheForInitialLoad();

    /**
     * Only one cache load runs at a time: any earlier task is cancelled before the new one starts.
     */
    protected void loadCardsFromCache() {
        // Cancel old task if any
        cancelAsyncTaskFeedLoad();

        asyncTaskFeedLoad = new AsyncTask<Void, Void, List<FeedCard>>() {
            @Override
            protected List<FeedCard> doInBackground(Void... params) {
                // Called on the worker thread, so implementations must not touch views.
                FeedCache setCache = FeedFragment.this.getFeedCacheForInitialLoad();
                List<FeedCard> filledCards = null;
                if (setCache != null) {
                    filledCards = setCache.getCards();
                    // Check if there is any user post
                    for (FeedCard card : filledCards) {
                        if (card instanceof Post) {
                            hasUserPost = true;
                            break;
                        }
                    }
                }
                return filledCards;
            }

            // Runs on the main thread, and only if the task was not cancelled.
            @Override
            protected void onPostExecute(List<FeedCard> filledCards) {
                // Hide the floating button if posting is disabled and there are no user posts
                if (FeedUtil.isUserPostingDisabled() && !hasUserPost) {
                    floatingActionButton.setVisibility(View.GONE);
                }

                // Fill in the view with the cached items
                filterAndSetFeedItems(filledCards);
            }
        };

        asyncTaskFeedLoad.execute();
    }

    /**
     * cancel(true) may also interrupt the worker thread.
     */
    protected void cancelAsyncTaskFeedLoad() {
        if (asyncTaskFeedLoad != null) {
            asyncTaskFeedLoad.cancel(true);
        }
    }
}
