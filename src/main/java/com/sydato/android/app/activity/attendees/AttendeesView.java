package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.component.ComponentUserAlphabetIndexer;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.feature.user.profile.misc.AttendeesLoadedEvent;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.feature.user.profile.ui.UserRecyclerViewAdapter;
import com.sydato.android.messaging.event.AddConnectionsEvent;
import com.sydato.android.messaging.event.AlphabetIndexerVisibilityEvent;
import com.sydato.android.messaging.event.AttendeeSearchFinished;
import com.sydato.android.messaging.event.AttendeeSearchStarted;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Hosts the All and Connections tabs, their alphabet indexers and a loading overlay. It also
 * coordinates fetches and search mode across both lists.
 */
public class AttendeesView extends RelativeLayout {

    private ViewPager mViewPager;
    private TabLayout mTabs;
    private MenuItem mSearchMenuItem;
    private AttendeesPagerAdapter mPagerAdapter;
    private ComponentUserAlphabetIndexer mAlphabetIndexerAttendees;
    private ComponentUserAlphabetIndexer mAlphabetIndexerConnections;

    private View mLoadingOverlay;
    private View mTabGroupKeyline;

    // During search, there's bunch of views become invisible
    private boolean mInSearchMode = false;
    private AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult mLastNetworkingDataFetchResult;

    public AttendeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The search menu item from the parent activity.
     * @param menuItem The activity's search menu item.
     */
    public void setSearchMenuItem(MenuItem menuItem) {
        mSearchMenuItem= menuItem;
    }

    /**
     * Search started, broadcast an event.
     */
    public void onAttendeeSearchStarted() {
        EventBus.getDefault().post(new AttendeeSearchStarted());

        mInSearchMode = true;

        // hide attendees alphabet index views
        if (mAlphabetIndexerAttendees != null) {
            mAlphabetIndexerAttendees.setVisibility(GONE);
        }

        // hide connections alphabet index views
        if (mAlphabetIndexerConnections != null) {
            mAlphabetIndexerConnections.setVisibility(GONE);
        }
    }
    /**
     * Search ended, broadcast an event and updated the adapter with all the new data if necessary.
     */
    public void onAttendeeSearchFinished() {
        EventBus.getDefault().post(new AttendeeSearchFinished());

        mInSearchMode = false;

        // show attendees alphabet index view
        AttendeesListContainerView attendeesListContainerView = mPagerAdapter.getAttendeesListView();
        if (attendeesListContainerView != null && mAlphabetIndexerAttendees != null) {
            mAlphabetIndexerAttendees.setVisibility(VISIBLE);
            attendeesListContainerView.updateAlphabetIndexerVisibility();
        }

        // show connections alphabet indexer
        if (mAlphabetIndexerConnections != null) {
            mAlphabetIndexerConnections.setVisibility(VISIBLE);
        }


    }

    public void onEventMainThread(ConnectionChangedEvent event) {
        if (event != null && event.getUser() != null && mPagerAdapter != null) {
            mPagerAdapter.updateAttendee(event.getUser());
        }
    }

    public void onEventMainThread (AddConnectionsEvent event) {
        // Reacts to an AddConnectionsEvent by calling select() on the tab at index 0.
        mTabs.getTabAt(0).select();
    }

    public void onEventMainThread (AlphabetIndexerVisibilityEvent event) {
        // Visibility requests are ignored during a search so the indexer stays hidden until the
        // search finishes.
        if (mAlphabetIndexerAttendees != null && !mInSearchMode) {
            mAlphabetIndexerAttendees.setVisibility(event.getShouldShow() ? VISIBLE : GONE);
        }
    }

    public void onEventMainThread (CurrentUserUpdatedEvent event) {
        refresh(true);
    }

    public void onEventMainThread (AdjustIncomingRequestsEvent event) {
        if (event != null && mPagerAdapter != null && mPagerAdapter.getAttendeesAdapter() != null) {
            switch (event.getViewAction()) {
                // Any view action other than VIEW_ALL collapses the requests. The indexer is
                // rebuilt afterwards because the number of rows above the attendees changes.
                case VIEW_ALL:
                    mPagerAdapter.getAttendeesAdapter().showAllRequests();
                    break;
                default:
                    mPagerAdapter.getAttendeesAdapter().showLessRequests();
                    break;
            }
            updateAlphabetIndexerAttendees();
        }
    }

    /**
     * Refresh the attendees that are being displayed in the list.
     */
    public void refresh() {
        refresh(false);
    }

    /**
     * mSearchMenuItem must be set before this runs, or it throws. The overlay and the disabled
     * search item stay in place until onPostExecute.
     */
    public void refresh(final boolean invalidateAttending) {

        // Since this start a new thread, disable all the subviews/widgets
        // or else the app might crash if user change guides during the time the new thread is working.
        EventBus.getDefault().post(new ToggleCheckInBannerEvent(false));
        mLoadingOverlay.setVisibility(View.VISIBLE);
        mSearchMenuItem.setEnabled(false);

        if (mLoadingOverlay.getVisibility() != VISIBLE) {
            mLoadingOverlay.setVisibility(VISIBLE);
        }

        AsyncTaskNetworkingDataFetch networkingDataFetch = new AsyncTaskNetworkingDataFetch(getContext(), invalidateAttending, GlobalsUtil.GUIDE) {
            @Override
            protected void onPostExecute(NetworkingDataFetchResult networkingDataFetchResult) {
                super.onPostExecute(networkingDataFetchResult);

                // Kept so a tab switch can re-apply the last result without fetching again.
                mLastNetworkingDataFetchResult = networkingDataFetchResult;
                refreshAttendeesView(networkingDataFetchResult);
                refreshConnectionsView(networkingDataFetchResult);

                // update alphabet indexer
                updateAlphabetIndexerAttendees();
                updateAlphabetIndexerConnections();

                // Re-enable the disabled subviews/widgets
                mLoadingOverlay.setVisibility(View.GONE);
                mSearchMenuItem.setEnabled(true);

                EventBus.getDefault().post(new AttendeesLoadedEvent());
            }
        };
        networkingDataFetch.execute();
    }

    /**
     * These no-argument versions re-apply the stored result. Before the first fetch completes,
     * that result is null, which clears the list.
     */
    private void refreshAttendeesView() {
        refreshAttendeesView(mLastNetworkingDataFetchResult);
    }

    private void refreshAttendeesView(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult networkingDataFetchResult) {
        AttendeesListContainerView attendeesListView = mPagerAdapter.getAttendeesListView();
        if (attendeesListView != null) {
            attendeesListView.refresh(networkingDataFetchResult);
        }
    }

    private void refreshConnectionsView() {
        refreshConnectionsView(mLastNetworkingDataFetchResult);
    }

    private void refreshConnectionsView(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult networkingDataFetchResult) {
        AttendeesConnectionListContainerView connectionsListView = mPagerAdapter.getAttendeesConnectionListView();
        if (connectionsListView != null) {
            connectionsListView.refresh(networkingDataFetchResult);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return; // Fixes crash in the Layout Editor
        }

        // Find the viewpager that will be hosting the two tabs (All and Connections)
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The pager adapter exists only after inflation, outside the layout editor. Methods that
        // dereference mPagerAdapter without a check would throw if they ran earlier.
        mPagerAdapter = new AttendeesPagerAdapter(getContext());
        // Tapping a user collapses the expanded search action view.
        mPagerAdapter.setItemSelectedListener(new AttendeesPagerAdapter.ItemSelectedListener() {
            @Override
            public void onItemSelected() {
                if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
                    mSearchMenuItem.collapseActionView();
                }
            }
        });
        mViewPager.setAdapter(mPagerAdapter);

        // Find the tabs (All and Connections) Tablayout and attach the viewpager above
        // in order for the swipe and tap to work.
        mTabs = (TabLayout) findViewById(R.id.tab_group);
        mTabs.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs) {
            @Override
            public void onPageSelected(int position) {
                toggleTabGroupKeyline();

                // Selected tab page refresh
                if (!mInSearchMode) {
                    if (position == 1) { // connections tab
                        refreshConnectionsView();
                    } else {
                        refreshAttendeesView();
                    }
                }
            }
        });

        mLoadingOverlay = findViewById(R.id.loadingOverlayAttendeesView);

        mTabGroupKeyline = findViewById(R.id.tab_group_keyline);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The same query goes to both lists, so both filter together whichever tab is visible.
     */
    protected void search(String searchQuery) {

        AttendeesListContainerView listView = mPagerAdapter.getAttendeesListView();
        if (listView != null) {
            listView.search(searchQuery);
        }

        AttendeesConnectionListContainerView connectionListView = mPagerAdapter.getAttendeesConnectionListView();
        if (connectionListView != null) {
            connectionListView.search(searchQuery);
        }

    }

    /**
     * Nothing changes if the page for the selected tab has no view yet.
     */
    private void toggleTabGroupKeyline() {
        if (mTabs.getSelectedTabPosition() == 0) {
            AttendeesListContainerView listView = mPagerAdapter.getAttendeesListView();
            if (listView != null) {
                // always show the keyline for ATTENDEES if an item is hidden on top of the list
                mTabGroupKeyline.setVisibility(shouldShowTabGroupKeyline(listView.getAdapter())? VISIBLE : GONE);
            }
        } else {
            AttendeesConnectionListContainerView connectionListView = mPagerAdapter.getAttendeesConnectionListView();
            if (connectionListView != null) {
                // always show the keyline for CONNECTIONS if an item is hidden on top of the list
                mTabGroupKeyline.setVisibility(shouldShowTabGroupKeyline(connectionListView.getAdapter())? VISIBLE : GONE);
            }
        }
    }

    /**
     * Looks only at the view type of row 0. An empty adapter would need to handle position 0
     * safely.
     */
    private boolean shouldShowTabGroupKeyline(UserRecyclerViewAdapter adapter) {
        // check for connections requests (11) or invitation requests (12)
        return null != adapter && (adapter.getItemViewType(0) == 11
                || adapter.getItemViewType(0) == 12);
    }

    public void updateAlphabetIndexerAttendees() {
        // While searching or before the adapter exists, only the keyline is refreshed.
        if (mInSearchMode || mPagerAdapter == null || mPagerAdapter.getAttendeesAdapter() == null) {
            toggleTabGroupKeyline();
            return;
        }

        // get the attendee list and its users
        AttendeesListContainerView listContainerView = mPagerAdapter.getAttendeesListView();
        List<User> attendees =  mPagerAdapter.getAttendeesAdapter().getAllUsers(true);

        if (listContainerView != null && attendees != null && !attendees.isEmpty() && !mPagerAdapter.getAttendeesAdapter().isEmpty()) {
            // The indexer is looked up lazily, on the first call that has data.
            if (mAlphabetIndexerAttendees == null) {
                mAlphabetIndexerAttendees = (ComponentUserAlphabetIndexer)findViewById(R.id.attendeesAlphabetIndexer);
            }

            if (mAlphabetIndexerAttendees != null) {
                // Note: It's important to update the indexer and recyclerView together because
                // it can get the wrong header height
                mAlphabetIndexerAttendees.updateAlphabetIndexer(attendees, listContainerView.getAttendeesListView());
            }
        } else if (mAlphabetIndexerAttendees != null) {
            // if there are no attendees, hide the alphabet indexer
            mAlphabetIndexerAttendees.setVisibility(GONE);
        }

        toggleTabGroupKeyline();
    }

    public void updateAlphabetIndexerConnections() {
        if (mInSearchMode || mPagerAdapter == null || mPagerAdapter.getConnectionsAdapter() == null) {
            toggleTabGroupKeyline();
            return;
        }

        // get the connection list and its users
        AttendeesConnectionListContainerView listContainerView = mPagerAdapter.getAttendeesConnectionListView();
        List<User> connections = mPagerAdapter.getConnectionsAdapter().getAllUsers(true);

        if (listContainerView != null && connections != null && !connections.isEmpty() && !mPagerAdapter.getConnectionsAdapter().isEmpty()) {
            if (mAlphabetIndexerConnections == null) {
                mAlphabetIndexerConnections = (ComponentUserAlphabetIndexer)findViewById(R.id.connectionsAlphabetIndexer);
            }

            if (mAlphabetIndexerConnections != null) {
                // Note: It's important to update the indexer and recyclerView together because
                // it can get the wrong header height
                mAlphabetIndexerConnections.updateAlphabetIndexer(connections, listContainerView.getConnectionsListView());
                // Shown explicitly because a previous empty result may have set it to GONE.
                mAlphabetIndexerConnections.setVisibility(VISIBLE);
            }

        } else if (mAlphabetIndexerConnections != null) {
            // if there are no connections, hide the alphabet indexer
            mAlphabetIndexerConnections.setVisibility(GONE);
        }
        toggleTabGroupKeyline();
    }
}
