/*
 * Shows the discussion feed for one schedule session, backed by a per-session local cache and a
 * REST call for the posts tagged with that session. The cache exists only when the session's guide
 * has a product identifier; every cache use is null-checked. When the cache is null, the fragment
 * always fetches from the network. A fetch is skipped while the cache's last-checked time is
 * within the base class's update interval. A successful response replaces the cached cards and
 * stamps that time. Local create and delete events update both the list and the cache.
 */
package com.sydato.android.feature.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.cache.FeedSessionDiscussionCache;
import com.sydato.android.feed.CreatePostActivity;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.ui.FeedFragment;
import com.sydato.android.feed.ui.FeedItemAdapter;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SessionDiscussionFragment extends FeedFragment {

    private static final String SESSION_ID = "sessionId";
    private static final String GUIDE_ID = "guideId";
    private long mSessionId;
    /**
     * Overwritten in onCreate from the arguments.
     */
    private long mGuideId = -1;
    private Guide mGuide;
    protected FeedSessionDiscussionCache mFeedSessionDiscussionCache;

    public static SessionDiscussionFragment newInstance(long sessionId, long guideId) {
        final SessionDiscussionFragment fragment = new SessionDiscussionFragment();
        final Intent intent = new Intent();

        // Both ids travel as Strings and are parsed back with Util.getLong in onCreate.
        intent.putExtra(SESSION_ID, String.valueOf(sessionId));
        intent.putExtra(GUIDE_ID, String.valueOf(guideId));

        fragment.setArguments(intent.getExtras());

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSessionId = Util.getLong(getArguments(), SESSION_ID);
        mGuideId = Util.getLong(getArguments(), GUIDE_ID);

        // The condition reduces to: a global guide is set and its id equals this fragment's guide
        // id. Otherwise the guide is loaded from GuideParams.
        if (GlobalsUtil.GUIDE != null && (GlobalsUtil.GUIDE == null || GlobalsUtil.GUIDE_ID == mGuideId)) {
            mGuide = GlobalsUtil.GUIDE;
        } else {
            mGuide = new GuideParams(mGuideId).getGuide();
        }

        if (mGuide != null && !TextUtils.isEmpty(mGuide.getProductIdentifier())) {
            mFeedSessionDiscussionCache = new FeedSessionDiscussionCache(getContext(), mGuide.getProductIdentifier(), mSessionId);
        }
    }

    @Override
    protected void initializeRestClient() {
        client = new RestClient(FeedCard.class, mGetFeedCallback);
    }

    @Override
    protected void getInitialItems() {
        // A stale cache triggers a fetch. A fresh cache is shown if it has any cards; if it is
        // empty or missing, the code falls through to a fetch.
        if (shouldUpdate() || !loadFromCache()) {
            getFeedItems();
        }
    }

    @Override
    protected FeedItemAdapter createFeedItemAdapter() {
        return new FeedItemAdapter(getContext(), false) {
            @Override
            protected int getEmptyViewLayoutResource() {
                return R.layout.view_empty_discussion;
            }

            @Override
            public boolean isEmptyViewShown() {
                //empty when the only item is of view type 14
                return mItemList != null && mItemList.size() == 1 && getItemViewType(0) == 14;
            }
        };
    }

    @Override
    public void onEventMainThread(FeedEvent event) {
        switch (event.getEventType()) {
            case CREATED:
                // The new post goes to the top of the list, which is then snapped to position 0 so
                // it is visible.
                adapter.addItem(event.getFeedItem(), 1, 0);
                ((LinearLayoutManagerWithCustomScrollers) recyclerView.getLayoutManager()).snapToPosition(0);
                if (feedCache != null) {
                    feedCache.write(event.getFeedItem());
                }
                handleLocalChange();
                refreshFeedBackgroundColor();
                break;
            case DELETED:
                if (mFeedSessionDiscussionCache != null) {
                    mFeedSessionDiscussionCache.delete(event.getFeedItem());
                }
                handleLocalChange();
            // DELETED deliberately has no break, so after the session cache is updated the base
            // class also handles the removal.
            default:
                super.onEventMainThread(event);
        }
    }

    @Override
    protected void handleLocalChange() {
        if (mFeedSessionDiscussionCache != null) {
            mFeedSessionDiscussionCache.updateLastTimeChecked();
        }
    }

    @Override
    protected void onActivityObserverResult(int requestCode, int resultCode, Intent data) {
        //no activity results are handled
    }

    @Override
    protected void onPullToRefresh() {
        // A pull within the update interval does not hit the network; it only ends the refresh
        // state.
        if (shouldUpdate()) {
            getFeedItems();
        } else {
            onFinishedSettingAllItems();
        }
    }

    protected RestClient.RestCallback mGetFeedCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // A missing or unexpected body falls back to whatever is cached rather than clearing
            // the list.
            if (response.body() == null || !(response.body() instanceof GetFeedResponse)) {
                loadFromCache();
            } else {
                GetFeedResponse getFeedResponse = (GetFeedResponse) response.body();
                // The cache is rewritten before the list is set, and handleLocalChange then marks
                // it as fresh so the next load within the interval reads from the cache.
                cacheFeedSessionDiscussionCards(getFeedResponse.getCards());
                filterAndSetFeedItems(getFeedResponse.getCards());
                handleLocalChange();
            }
        }

        @Override
        public void onFailure(Response<Object> response) {
            onApiCallFailure(response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            onApiCallFailure(t.getLocalizedMessage());
        }
    };

    @Override
    protected FeedCache getFeedCacheForInitialLoad() {
        return mFeedSessionDiscussionCache;
    }

    @Override
    protected void startCreatePostActivity() {
        Intent createPostIntent = new Intent(getContext(), CreatePostActivity.class);
        // NEW_TASK is needed because the activity is started from the fragment's Context rather
        // than through the fragment.
        createPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideEvent guideEvent = GuideUtil.getSession(getContext(), mSessionId);
        List<Tag> tags = new ArrayList<>();
        // If the session cannot be found, the post screen opens without a tag or extras. Otherwise
        // the session is pre-tagged, and the flag stops the user from changing that tag.
        if (guideEvent != null) {
            tags.add(new Tag(NaturalKey.ContentType.SESSION, mSessionId, guideEvent.getName()));
            Bundle extras = new Bundle();
            extras.putParcelableArrayList("tags", Tag.convertToArrayList(tags));
            extras.putBoolean("can_modify_tag_session", false);
            createPostIntent.putExtras(extras);
        }

        getContext().startActivity(createPostIntent);
    }

    private boolean shouldUpdate() {
        boolean shouldUpdate = false;
        if (mFeedSessionDiscussionCache != null) {
            // Only an elapsed time strictly greater than UPDATE_INTERVAL_MS counts as stale. With
            // no cache this is always false, so callers rely on loadFromCache failing to force a
            // fetch.
            long timeSinceLastChecked = System.currentTimeMillis() - mFeedSessionDiscussionCache.getLastTimeChecked();
            shouldUpdate = timeSinceLastChecked > UPDATE_INTERVAL_MS;
        }

        return shouldUpdate;
    }

    private void getFeedItems() {
        // Names the FeedApi method and passes the product identifier, the "schedule.session"
        // object type and the session id. An empty identifier is sent when no guide was resolved.
        client.requestAsync(
                FeedApi.class,
                "getCommentsWithTaggedObject",
                mGuide != null ? mGuide.getProductIdentifier() : "",
                "schedule.session",
                mSessionId);
    }

    private boolean loadFromCache() {
        boolean loadedItemsFromCache = false;
        // Reports success only when at least one card was cached, so an empty cache still leads to
        // a network fetch.
        if (mFeedSessionDiscussionCache != null && mFeedSessionDiscussionCache.count() > 0) {
            loadCardsFromCache();
            loadedItemsFromCache = true;
        }

        return loadedItemsFromCache;
    }

    private void cacheFeedSessionDiscussionCards(List<? super FeedCard> cards) {
        if (cards != null && mFeedSessionDiscussionCache != null) {
            // A null card list leaves the cache untouched. New cards are written only after the
            // old ones were cleared, so a failed delete keeps the old contents instead of mixing
            // both sets.
            boolean successfullyDeleted = mFeedSessionDiscussionCache.deleteAll();
            if (successfullyDeleted) {
                mFeedSessionDiscussionCache.write(cards);
            }
        }
    }
}
