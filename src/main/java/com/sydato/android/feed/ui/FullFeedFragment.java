/*
 * Shows the full feed and keeps it current. At start the cards come from the feed cache when it
 * has any; otherwise they are fetched through mGetFeedCallback. Each onResume starts a
 * FeedUpdateThread that polls the feed once, either right away or after UPDATE_INTERVAL_MS. When
 * the card-and-comment count differs from what is shown, it stores the new cards and shows an
 * update pill; tapping the pill caches and applies them on an AsyncTask and snaps to the top.
 * onPause must interrupt the thread and cancel the task. Feed, photo and connection events edit
 * the adapter and cache in place, and handleLocalChange marks the cache as checked and hides the
 * pill.
 */
package com.sydato.android.feed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.photos.PhotoUploader;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.feed.FeedAdapterItem;
import com.sydato.android.feed.model.card.Attendance;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoAlbumUtil;
import com.sydato.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class FullFeedFragment extends FeedFragment {

    /**
     * Created and started in onResume and restartFeedUpdateThread, and interrupted in onPause.
     */
    protected FeedUpdateThread mFeedUpdateThread;
    /**
     * Applies pending update cards off the main thread. Any earlier task is cancelled before a new
     * one is made, and the task is cancelled again on pause.
     */
    protected AsyncTask<Void, Void, Void> mAsyncTaskFeedUpdate;
    /**
     * Cards from the last poll whose count differed from the adapter. The poll thread writes this
     * field, and the pill tap reads it on the main thread. It is cleared after the cards are
     * applied, or when the pill is hidden while visible, and it stays null until a poll finds
     * changes.
     */
    protected List<? super FeedCard> mAvailableFeedUpdateCards;
    protected PhotoUploader mPhotoUploader;
    protected ComponentButton mUpdatePill;

    /**
     * Handles every async request made through client, because initializeRestClient binds this
     * callback to it; getFeedItems is the caller shown.
     */
    protected RestClient.RestCallback mGetFeedCallback = new RestClient.RestCallback() {

        @Override
        public void onSuccess(Response<Object> response) {
            // An empty or unexpected body still ends the load through onFinishedSettingAllItems,
            // leaving the cache and adapter untouched.
            if (response.body() == null || !(response.body() instanceof GetFeedResponse)) {
                onFinishedSettingAllItems();
                return;
            }
            GetFeedResponse feedResponse = (GetFeedResponse) response.body();
            // The cache gets the cards as received, before filterAndSetFeedItems handles them for
            // display.
            cacheFeedCards(feedResponse.getCards());
            filterAndSetFeedItems(feedResponse.getCards());
            // The shown cards now match the server, so the last-check time is reset and a stale
            // pill is hidden.
            handleLocalChange();
        }

        @Override
        public void onFailure(Response<Object> response) {
            // A 401 for an SSO client opens the SSO login with request code 11.
            // onActivityObserverResult refetches on that code, and the failure is still reported
            // through onApiCallFailure.
            if (response != null && response.code() == 401 && AccountUtil.isSSOClient(getContext())) {
                SSOLoginActivity.startForResult(FullFeedFragment.this, 11);
            }

            onApiCallFailure(response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            onApiCallFailure(t.getLocalizedMessage());
        }

    };

    /**
     * Keeps the pill under the banner while the list scrolls. The listener is added when the pill
     * is shown and dropped when the pill is tapped.
     */
    protected RecyclerView.OnScrollListener mUpdatePillOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            translateUpdatePillRelativeToBanner();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoUploader = new PhotoUploader(-1L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once for each activity and reused, so the pill listener is attached
        // only when it is built.
        if (contentView == null) {
            // The pill is looked up once, together with the view that holds it.
            contentView = super.onCreateView(inflater, container, savedInstanceState);
            mUpdatePill = (ComponentButton) contentView.findViewById(R.id.feedUpdatePill);
            mUpdatePill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the pill and detaches the recycler's scroll listener, so the pill
                    // stops following the banner.
                    mUpdatePill.setVisibility(View.GONE);
                    recyclerView.setOnScrollListener(null);
                    // Tapping the pill before any poll found changes only hides the pill.
                    if (mAvailableFeedUpdateCards != null) {
                        // Only one apply task runs at a time.
                        cancelAsyncTaskFeedUpdate();
                        mAsyncTaskFeedUpdate = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                cacheFeedCards(mAvailableFeedUpdateCards);
                                // A copy is handed over, so the clear on the next line cannot
                                // empty the list filterAndSetFeedItems received.
                                filterAndSetFeedItems(new ArrayList<>(mAvailableFeedUpdateCards));
                                mAvailableFeedUpdateCards.clear();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // Runs on the main thread after the cards are set, jumping the
                                // list to its first item so the new cards are in view.
                                super.onPostExecute(aVoid);
                                ((LinearLayoutManagerWithCustomScrollers) recyclerView.getLayoutManager()).snapToPosition(0);
                            }
                        };
                        mAsyncTaskFeedUpdate.execute();
                    }
                }
            });
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // By default the first poll waits a full update interval.
        boolean waitInitially = true;

        // Check for updates right away only when the cache has cards that are older than the update interval.
        if (feedCache != null && feedCache.count() > 0) {
            // With an interval of 60000 ms and a last check 90000 ms ago, 90000 >= 60000, so the
            // poll runs at once. An empty or missing cache keeps the wait.
            if (System.currentTimeMillis() - feedCache.getLastTimeChecked() >= UPDATE_INTERVAL_MS) {
                waitInitially = false;
            }
        }

        // loop is false, so the thread makes a single request and ends; each resume starts a fresh
        // one.
        mFeedUpdateThread = new FeedUpdateThread(waitInitially, false);
        mFeedUpdateThread.start();

        FeedUtil.trackFeedView();
    }

    @Override
    public void onPause() {
        // If the thread is still sleeping, the interrupt ends it through the InterruptedException
        // caught in run.
        mFeedUpdateThread.interrupt();
        cancelAsyncTaskFeedUpdate();
        super.onPause();
    }

    @Override
    public void onEventMainThread(FeedEvent event) {
        switch (event.getEventType()) {
            case JOIN_THE_FUN:
                // The uploader is started only when the current guide has photo albums.
                if (!PhotoAlbumUtil.getGuideAlbumIds(getContext()).isEmpty()) {
                    mPhotoUploader.uploadPhoto(FullFeedFragment.this, true);
                }
                break;

            case CHECKED_IN:
                // A checked-in card leaves both the adapter and the cache, and the current user
                // then joins the latest check-in card.
                adapter.removeItem(event.getFeedItem());
                if (feedCache != null) {
                    feedCache.delete(event.getFeedItem());
                }
                addCurrentUserToLatestCheckinCardAndRefresh();
                break;

            case SESSION_UPDATED:
                if (adapter != null) {

                    // remove the my schedule card when there are no sessions left
                    if (FeedUtil.getMyScheduleSessionIds() != null && FeedUtil.getMyScheduleSessionIds().isEmpty()) {
                        adapter.removeMyScheduleItem();
                    }

                    refreshSessionCards();
                }
                break;

            case CHECK_IN_ERROR:
                // Redraws the session card whose check-in failed, found by its card view type.
                adapter.notifyItemChanged(adapter.findSessionCardIndex(event.getFeedItem().getCardViewType()));
                break;

            default:
                // Event types not handled here go to FeedFragment.
                super.onEventMainThread(event);
        }
    }

    public void onEventMainThread(PhotoEvent event) {
        switch (event.getEventType()) {
            case UPLOAD_FAILURE:
                ToastUtil.showToastBottom(getContext(), R.string.UPLOAD_PHOTO_ERROR);
                break;
            case DELETED:
                if (adapter == null) {
                    return;
                }

                List<FeedAdapterItem> allItems = adapter.getAllItems();
                if (allItems == null || allItems.isEmpty()) {
                    return;
                }

                for (FeedAdapterItem item : allItems) {

                    // Passes over everything but a Post whose photo id and album id both equal the
                    // deleted photo's.
                    if (item == null || item.getObject() == null ||
                            (((FeedCard) item.getObject()).getCardType() == null) ||
                            !(item.getObject() instanceof Post) ||
                            ((Post) item.getObject()).getPhoto() == null ||
                            ((Post)item.getObject()).getPhoto().getId() != event.getPhotoId() ||
                            ((Post)item.getObject()).getPhoto().getAlbumId() != event.getAlbumId())
                    {
                        continue;
                    }

                    // Each matching post leaves the adapter and the cache, and each removal marks
                    // a local change.
                    adapter.removeItem((FeedCard) item.getObject());
                    if (feedCache != null) {
                        feedCache.delete(item.getObject());
                    }

                    handleLocalChange();
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ConnectionChangedEvent event) {
        // Rebinds every item of view type 4 or 5 at its position, so those cards redraw after a
        // connection change.
        List<FeedAdapterItem> allItems = adapter.getAllItems();
        for (int i = 0; i < allItems.size(); i++) {
            FeedAdapterItem item = allItems.get(i);
            if (item != null && item.getObject() != null && (item.getViewType() == 4 || item.getViewType() == 5)) {
                adapter.changeItem(item, i);
            }
        }
    }

    public void getFeedItems() {
        // The response arrives at mGetFeedCallback. An empty product identifier is sent when no
        // guide is loaded.
        client.requestAsync(
                FeedApi.class,
                "getFeed",
                (GlobalsUtil.GUIDE != null) ? GlobalsUtil.GUIDE.getProductIdentifier() : ""
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled here; code 12 goes to the photo uploader, and the
        // base class always sees the result too.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12:
                    if (mPhotoUploader != null) {
                        mPhotoUploader.handleActivityResult(requestCode, resultCode, data, this);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initializeRestClient() {
        // Every async request made through client reports to mGetFeedCallback.
        client = new RestClient(FeedCard.class, mGetFeedCallback);
    }

    @Override
    protected void getInitialItems() {
        // A non-empty cache is shown without a network request.
        if (feedCache != null && feedCache.count() > 0) {
            loadCardsFromCache();
        } else {
            getFeedItems();
        }
    }

    /**
     * Only totals from countCardsAndComments are compared. A change that keeps the total, such as
     * one card replaced by another with the same comment count, is not reported.
     */
    protected boolean feedChangesFound(GetFeedResponse response) {
        return (response != null) && (response.getCards() != null) && (adapter != null) &&
                (countCardsAndComments(adapter.getAllObjects()) != countCardsAndComments(response.getCards()));
    }

    /**
     * Null entries and CheckIn cards are not counted. Cards of view type 11 are not counted while
     * the my-schedule id list is empty. A Posting adds its comment count, so a post with 2
     * comments counts 3.
     */
    protected int countCardsAndComments(List<? super FeedCard> cards) {
        int size = 0;
        for (Object object : cards) {
            if (object != null
                    && !(object instanceof CheckIn)
                    && (!FeedUtil.getMyScheduleSessionIds().isEmpty() || ((FeedCard) object).getCardViewType() != 11)) {
                size++;
                if (Posting.class.isAssignableFrom(object.getClass()) && ((Posting) object).getComments() != null) {
                    size += ((Posting) object).getComments().size();
                }
            }
        }
        return size;
    }

    protected boolean cardHashesMatch(List<? super FeedCard> currentCards, List<? super FeedCard> newCards) {
        // A null list, or lists of different sizes, never match.
        if (currentCards == null || newCards == null || currentCards.size() != newCards.size()) {
            return false;
        }

        for (Object firstObject : currentCards) {
            for (Object secondObject : newCards) {

                FeedCard firstCard = null;
                FeedCard secondCard = null;
                if (firstObject != null) {
                    firstCard = (FeedCard) firstObject;
                }
                if (secondObject != null) {
                    secondCard = (FeedCard) secondObject;
                }

                // Each current card is compared with each new card. Two nulls are passed over. A
                // null against a card, a hash on only one side, or two unequal hashes returns
                // false.
                if (firstCard == null && secondCard == null) {
                    continue;
                }
                if ((firstCard == null || secondCard == null) ||
                        (!(firstCard.getCardHash() == null && secondCard.getCardHash() == null) &&
                                ((firstCard.getCardHash() == null || secondCard.getCardHash() == null) ||
                                        !firstCard.getCardHash().equals(secondCard.getCardHash())))) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void translateUpdatePillRelativeToBanner() {
        // The banner is looked up inside the recycler, so it counts only while its row is attached
        // and visible. The pill then sits just below the banner's bottom edge; otherwise it is
        // reset to no offset.
        View banner = recyclerView.findViewById(R.id.feedBanner);
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            mUpdatePill.setTranslationY(banner.getY() + banner.getHeight());
        } else {
            mUpdatePill.setTranslationY(0);
        }
    }

    // Notifies the adapter that every session card has changed so it gets re-rendered.
    protected void refreshSessionCards() {
        // The limited-session flag is cleared before the session cards are redrawn.
        FeedUtil.setIsLimitedSessionUpdated(false);
        List<FeedCard> sessionCards = adapter.getAllSessionCards();
        if (sessionCards != null && !sessionCards.isEmpty()) {
            for (FeedCard card : sessionCards) {
                if (card == null) {
                    continue;
                }
                // Each non-null session card is located by its view type and notified with a null
                // payload, so it is fully rebound.
                adapter.notifyItemChanged(adapter.findSessionCardIndex(card.getCardViewType()), null);
            }
        }
    }

    /**
     * Adds the current user as the newest attendee on the first LatestCheckIn card that has an
     * attendance list, keeping at most three. For example, three attendees become four after the
     * insert, and the fourth, the oldest, is cut off.
     */
    protected void addCurrentUserToLatestCheckinCardAndRefresh() {
        for (FeedCard card : (List<FeedCard>) adapter.getAllObjects()) {
            if (!(card instanceof LatestCheckIn)) {
                continue;
            }
            LatestCheckIn latestCheckInCard = (LatestCheckIn) card;
            if (latestCheckInCard == null || latestCheckInCard.getAttendanceList() == null) {
                continue;
            }

            List<Attendance> attendance = latestCheckInCard.getAttendanceList();
            Attendance attendee = new Attendance();
            attendee.setLastUpdated(DateUtil.dateToIso8601String(new Date()));
            attendee.setAttending(true);
            // GUIDE_ID is narrowed from long to int for the attendee record.
            attendee.setGuideId(Long.valueOf(GlobalsUtil.GUIDE_ID).intValue());
            attendee.setUser(new AttendeeConnection(GlobalsUtil.CURRENT_USER));
            attendance.add(0, attendee);
            // subList returns a view of the first three entries of the same list.
            latestCheckInCard.setAttendanceList((attendance.size() > 3) ? attendance.subList(0, 3) : attendance);
            adapter.changeItem(latestCheckInCard);

            if (feedCache != null) {
                // The changed card is written back so a later cache load shows the new attendee.
                feedCache.write(latestCheckInCard);
            }
            break;
        }
    }

    @Override
    protected void handleLocalChange() {
        // Without a cache nothing is recorded and the pill stays as it is.
        if (feedCache != null) {
            feedCache.updateLastTimeChecked();
            hideUpdatePill();
        }
    }

    @Override
    protected void onActivityObserverResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 11 comes from the SSO login started on a 401, so the feed is
                // fetched again after login.
                case 11:
                    getFeedItems();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onPullToRefresh() {
        // Fetches only when more than the interval has passed since the last check; otherwise the
        // refresh ends at once. Unlike onResume, which uses >=, an elapsed time equal to the
        // interval does not fetch here.
        if (feedCache != null && System.currentTimeMillis() - feedCache.getLastTimeChecked() > UPDATE_INTERVAL_MS) {
            getFeedItems();
            FeedUtil.trackRefresh(true);
        } else {
            FeedUtil.trackRefresh(false);
            onFinishedSettingAllItems();
        }

        // The pill is hidden, and pending cards dropped, whether or not a fetch started.
        hideUpdatePill();
    }

    @Override
    protected FeedCache getFeedCacheForInitialLoad() {
        return feedCache;
    }

    private void hideUpdatePill() {
        // Pending cards are discarded only when the pill was showing.
        if (mUpdatePill.getVisibility() == View.VISIBLE) {
            mUpdatePill.setVisibility(View.GONE);
            if (mAvailableFeedUpdateCards != null && !mAvailableFeedUpdateCards.isEmpty()) {
                mAvailableFeedUpdateCards.clear();
            }
        }
    }

    protected void restartFeedUpdateThread() {
        // Nothing happens unless a poll thread is still running. Its replacement waits a full
        // interval before polling.
        if (mFeedUpdateThread != null && mFeedUpdateThread.isAlive()) {
            mFeedUpdateThread.interrupt();
            mFeedUpdateThread = new FeedUpdateThread(true, false);
            mFeedUpdateThread.start();
        }
    }

    protected void cancelAsyncTaskFeedUpdate() {
        if (mAsyncTaskFeedUpdate != null) {
            // cancel(true) also interrupts doInBackground if it is running.
            mAsyncTaskFeedUpdate.cancel(true);
        }
    }

    /**
     * Polls the feed on its own thread. It sleeps first when mWaitInitially is set, and it keeps
     * polling at UPDATE_INTERVAL_MS only when mLoop is set.
     */
    protected class FeedUpdateThread extends Thread {

        protected boolean mWaitInitially;
        protected boolean mLoop;

        public FeedUpdateThread(boolean waitInitially, boolean loop) {
            mWaitInitially = waitInitially;
            mLoop = loop;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(mWaitInitially ? UPDATE_INTERVAL_MS : 0);

                while (true) {
                    // A blocking request on this thread, through the same client the async fetches
                    // use.
                    Object result = client.requestSync(
                        FeedApi.class,
                        "getFeed",
                        (GlobalsUtil.GUIDE != null) ? GlobalsUtil.GUIDE.getProductIdentifier() : ""
                    );

                    if (result != null && result instanceof GetFeedResponse) {
                        GetFeedResponse response = (GetFeedResponse) result;
                        // The pill is offered only when the card-and-comment count differs from
                        // the adapter's.
                        if (feedChangesFound(response)) {
                            mAvailableFeedUpdateCards = response.getCards();
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Views may only be touched on the main thread, so
                                    // positioning, the scroll listener and visibility are posted
                                    // to the main looper.
                                    translateUpdatePillRelativeToBanner();
                                    recyclerView.addOnScrollListener(mUpdatePillOnScrollListener);
                                    mUpdatePill.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    // With mLoop false the thread ends after one request.
                    if (!mLoop) break;
                    Thread.sleep(UPDATE_INTERVAL_MS);
                }

            } catch (InterruptedException ex) {
                // An interrupt during a sleep ends the thread quietly.
                Log.d("FeedFragment", "update pill thread interrupted.");
            }
        }
    }
}
