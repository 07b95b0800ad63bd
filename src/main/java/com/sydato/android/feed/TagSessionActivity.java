/*
 * Lets the user pick a session from a paged list and returns the chosen session's id to the caller
 * as an activity result. Every load goes through loadSessions(query, listener), which applies the
 * page size and the shared offset, sets mLoading and queues a LoadSessionItems task. Full reloads
 * report to mLoadAllSessionListener, which builds or refreshes the adapter. Pages requested while
 * scrolling report to mLoadMoreSessionListener, which appends rows. The scroll listener, the
 * search view callbacks and both listeners share mResultOffset, mLoading, mInSearchMode,
 * mShowAllSessions and mSearchText, and each full reload or search resets the offset to zero
 * before paging starts again.
 */
package com.sydato.android.feed;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.MenuUtil;

import java.util.List;

public class TagSessionActivity extends ObservableActivity {
    /**
     * Key under which the chosen session's eventId is put in the result extras.
     */
    public static final String BUNDLE_KEY_SESSION_ID = "session_id";

    /**
     * Page size for every query, and also the step by which mResultOffset grows for each extra
     * page.
     */
    private static final int RESULT_LIMIT = 100;
    /**
     * The next page is requested once the last visible row comes within this many rows of the end
     * of the list.
     */
    private static final int LOADING_OFFSET_FROM_END = 50;

    /**
     * True from the moment a query is queued until a listener clears it; the scroll listener only
     * starts a new page while it is false.
     */
    private boolean mLoading;

    private View mLoadingOverlay;

    private ScheduleRecyclerCursorAdapter mAdapter;
    private LoadSessionItems mLoadItems;
    private boolean mInSearchMode;
    private boolean mShowAllSessions;
    /**
     * Offset of the most recently requested page: set to 0 by each full reload and search, and
     * raised by RESULT_LIMIT just before each extra page is requested.
     */
    private int mResultOffset;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private String mSearchText;

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // ignore callbacks that report no movement
            if (dx != 0 || dy != 0) {

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                // Example: with 10 rows visible, the first at position 45 and 100 rows loaded, 55
                // >= 100 - 50, so the list is near its end.
                if(visibleItemCount + pastVisibleItems >= totalItemCount - LOADING_OFFSET_FROM_END) {

                    // pastVisibleItems is -1 when nothing is laid out. The size check holds while
                    // the loaded rows do not pass the end of the requested window: after the first
                    // page, offset 0 and 100 rows gives 100 <= 100, so the offset becomes 100 and
                    // the page at 100 is requested. The offset is raised before the call because
                    // loadSessions reads it.
                    if (pastVisibleItems >= 0 && totalItemCount <= mResultOffset + RESULT_LIMIT && !mLoading) {
                        mLoading = true;
                        // We need to load more sesssions
                        mResultOffset += RESULT_LIMIT;
                        loadMoreSessions();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_session);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_close, R.color.navbar_icon_primary);


        toolbar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // The `search` item expands into a SearchView when tapped
                if (child instanceof SearchView) {
                    ((SearchView)child).onActionViewExpanded();

                    // Set before the reload because the all-sessions listener and later page loads
                    // decide between search and list queries from this flag.
                    mInSearchMode = true;
                    // Entering search first shows all sessions, until the query text changes.
                    loadSessions(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // When collapsed, the SearchView is removed
                if (child instanceof SearchView) {
                    ((SearchView)child).onActionViewCollapsed();

                    mInSearchMode = false;
                    // Leaving search reloads the narrower list from offset 0; if that comes back
                    // empty, the listener retries with all sessions.
                    loadSessions(false);
                }
            }
        });

        mLoadingOverlay = findViewById(R.id.loadingOverlayTagSession);
        mRecyclerView = (RecyclerView)findViewById(R.id.tagSessionsRecyclerView);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);

        mResultOffset = 0;

        // Load sessions
        mLoadingOverlay.setVisibility(View.VISIBLE);
        // The first load asks for current sessions only; if that comes back empty, the listener
        // retries with all sessions.
        loadSessions(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.options_menu_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        MenuUtil.tintIcon(getApplicationContext(), searchMenuItem, R.color.navbar_icon_primary);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Each change of the query text starts a fresh search from offset 0 through
        // searchSessions.
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getApplicationContext().getResources().getString(R.string.SEARCH_HINT));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling, which
                // uses the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchText = newText;
                searchSessions();
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is dropped when the query field loses it, so the field does not keep focus
                // after the user leaves it.
                if (!hasFocus) {
                    v.clearFocus();
                }
            }
        });

        // The clear button is tinted with the same color as the toolbar icons.
        ImageView closeBtn = (ImageView)searchView.findViewById(R.id.search_close_btn);
        int colorPrimary = ContextCompat.getColor(this, R.color.navbar_icon_primary);
        closeBtn.setColorFilter(colorPrimary);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent data;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button returns RESULT_CANCELED with an empty intent, so the caller
                // receives no session id.
                data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The next page repeats the query the list is currently showing: the text search in search
     * mode, otherwise the list query chosen by mShowAllSessions. It uses the offset the scroll
     * listener has already advanced.
     */
    private void loadMoreSessions() {

        if (mInSearchMode) {
            loadSessions(new SessionQuery((int)GlobalsUtil.GUIDE_ID, mSearchText), mLoadMoreSessionListener);
        }
        else {
            loadSessions(new SessionQuery((int)GlobalsUtil.GUIDE_ID, !mShowAllSessions, new long[0]), mLoadMoreSessionListener);
        }
    }

    protected LoadSessionItems.Listener mLoadAllSessionListener = new LoadSessionItems.Listener() {
        @Override
        public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> items) {
            // An empty result outside search mode reloads with all sessions. If that reload is
            // empty as well, no further load is started.
            if (items == null || items.isEmpty()) {
                // Only one retry happens: loadSessions(true) sets mShowAllSessions, so an empty
                // all-sessions result falls through to the branch below.
                if (!mInSearchMode && !mShowAllSessions) {
                    mLoadingOverlay.setVisibility(View.VISIBLE);
                    loadSessions(true);
                }
                else if (mAdapter != null && cursor != null && items != null) {
                    mAdapter.refresh(cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, items);
                }
            }
            else if (cursor != null && this != null && mRecyclerView != null) {
                // The adapter is created on the first non-empty result; later full reloads replace
                // its contents through refresh.
                if (mAdapter == null) {
                    mAdapter = new ScheduleRecyclerCursorAdapter(getApplicationContext(), cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, items, true, false);
                    mAdapter.setOnRowSelectionListener(new ScheduleRecyclerCursorAdapter.onRowSelectionListener() {
                        @Override
                        public void onItemClicked(Context mContext, int position) {

                            Intent data = new Intent();
                            ScheduleRowData currentItem = mAdapter.getItem(position);
                            Bundle extras;

                            // The starting intent's extras are reused, so the caller gets back its
                            // own extras with the session id added.
                            if (getIntent() != null && getIntent().getExtras() != null) {
                                extras = getIntent().getExtras();
                            }
                            else {
                                extras = new Bundle();
                            }

                            // If there is no item at the tapped position, the result is sent
                            // without a session id.
                            if (currentItem != null) {
                                extras.putLong(BUNDLE_KEY_SESSION_ID, currentItem.eventId);
                            }
                            data.putExtras(extras);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });

                    mRecyclerView.setAdapter(mAdapter);
                }
                else {
                    mAdapter.refresh(cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, items);
                }
            }

            // At the end of every callback, the overlay, the task reference and the loading flag
            // are cleared.
            mLoadingOverlay.setVisibility(View.GONE);
            mLoadItems = null;
            mLoading = false;
        }
    };

    protected LoadSessionItems.Listener mLoadMoreSessionListener = new LoadSessionItems.Listener() {
        @Override
        public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> items) {

            // An empty page adds nothing; non-empty pages are appended to the adapter that a full
            // load created.
            if (items != null && !items.isEmpty() && cursor != null && this != null && mRecyclerView != null) {
                mAdapter.addItems(items);
            }

            mLoadingOverlay.setVisibility(View.GONE);
            mLoadItems = null;
            mLoading = false;
        }
    };

    /**
     * New search text restarts from offset 0 and uses the full-reload listener, so the results
     * replace the current rows instead of being appended.
     */
    private void searchSessions() {

        mResultOffset = 0;

        loadSessions(new SessionQuery((int)GlobalsUtil.GUIDE_ID, mSearchText), mLoadAllSessionListener);
    }

    /**
     * showAllSessions true asks for all sessions. The query receives its negation, and the value
     * is kept so that page loads and the empty-result retry can see it.
     */
    private void loadSessions(boolean showAllSessions) {

        mResultOffset = 0;

        mShowAllSessions = showAllSessions;

        loadSessions(new SessionQuery((int)GlobalsUtil.GUIDE_ID, !showAllSessions, new long[0]), mLoadAllSessionListener);
    }

    /**
     * This is the single entry point for all loads. It reads mResultOffset, so each caller sets
     * the offset first.
     */
    private void loadSessions(SessionQuery query, LoadSessionItems.Listener resultListener) {

        mLoading = true;

        query.setLimit(RESULT_LIMIT);
        query.setOffset(mResultOffset);

        mLoadItems = LoadSessionItems.getLoadAll(query, GlobalsUtil.GUIDE, this);
        mLoadItems.setListener(resultListener);
        mLoadItems.queueSerial();
    }
}
