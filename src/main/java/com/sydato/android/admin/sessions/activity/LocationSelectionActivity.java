/*
 * Lets the user pick a location from a searchable list and hands the choice back to the caller as
 * an activity result. A caller starts it with startForResult, passing the current selection
 * (possibly null), which is shown in a header above the list. The toolbar's search item switches
 * to search mode: the search view replaces the toolbar, queries go to the recycler view, and the
 * empty-state text depends on query length. While resumed, the activity is registered on EventBus.
 * A LocationSelectedEvent returns that location, and a SelectedLocationClearedEvent drops the
 * current one. Back either leaves search mode or returns the current selection with RESULT_OK.
 */
package com.sydato.android.admin.sessions.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.ui.ComponentSearchView;
import com.sydato.android.admin.sessions.ui.LocationListItemView;
import com.sydato.android.admin.sessions.ui.LocationRecyclerView;
import com.sydato.android.admin.sessions.util.Location;
import com.sydato.android.admin.sessions.util.LocationSelectedEvent;
import com.sydato.android.admin.sessions.util.SelectedLocationClearedEvent;
import com.sydato.android.component.ComponentEmptyState;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.StatusBarUtil;

import de.greenrobot.event.EventBus;

public class LocationSelectionActivity extends AppCompatActivity {

    /**
     * Callers compare this code in onActivityResult. LOCATION_KEY names both the incoming extra
     * and the result extra.
     */
    public static final int LOCATION_REQUEST_CODE = 949;
    public static final String LOCATION_KEY = "location";
    /**
     * Milliseconds handed to the search view as its debounce delay.
     */
    private static final int SEARCH_DEBOUNCE_LENGTH = 500;
    /**
     * Passed to the search view and also used by the query length listener, which decides between
     * the short-query empty state and clearing the search.
     */
    private static final int SEARCH_MIN_CHARACTERS = 3;


    /**
     * Chooses which title and subtitle setEmptyState puts on the empty view.
     */
    private enum EMPTY_STATE {
        EMPTY,
        SEARCH_EMPTY,
        SEARCH_SHORT_QUERY
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.searchView)
    ComponentSearchView searchView;

    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;

    @BindView(R.id.recyclerView)
    LocationRecyclerView recyclerView;

    @BindView(R.id.selectedLocationHeader)
    TextView selectedLocationHeader;

    @BindView(R.id.selectedLocationView)
    LocationListItemView selectedLocationView;

    @BindView(R.id.loadingOverlay)
    View loadingOverlay;

    @BindView(R.id.emptyContainer)
    View emptyContainer;

    @BindView(R.id.emptyView)
    ComponentEmptyState emptyView;

    @BindView(R.id.resultsHeader)
    TextView resultsHeader;

    /**
     * True while the search view stands in for the toolbar. The loading listener and onBackPressed
     * branch on it.
     */
    private boolean isInSearchMode = false;
    /**
     * Shown in the header and returned on back. It is null when the caller passed none or after a
     * SelectedLocationClearedEvent.
     */
    private Location selectedLocation;

    /**
     * The Location goes in as a parcelable extra, and onCreate reads it back with
     * getParcelableExtra.
     */
    public static void startForResult(Activity activity, Location selectedLocation) {
        final Intent intent = new Intent(activity, LocationSelectionActivity.class);
        intent.putExtra(LOCATION_KEY, selectedLocation);
        activity.startActivityForResult(intent, LOCATION_REQUEST_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so ordinary events posted while the
        // activity is paused are not delivered to it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // Hidden until refreshSearch runs with isInSearchMode set.
        searchView.setVisibility(View.GONE);
        searchView.setDebounceMillis(SEARCH_DEBOUNCE_LENGTH);
        searchView.setMinCharacters(SEARCH_MIN_CHARACTERS);

        StatusBarUtil.configureStatusBar(this);

        // May be null, and every use of it below checks for that.
        selectedLocation = (Location) getIntent().getParcelableExtra(LOCATION_KEY);

        //bind recyclerview listener to handle loading of data
        recyclerView.setOnLoadingListener(new LocationRecyclerView.OnLoadingListener() {
            @Override
            public void onLoading(boolean loading) {
                // In search mode the overlay stays hidden. The listener only switches the search
                // view's loading indicator off, once loading ends.
                if (isInSearchMode) {
                    if (!loading) {
                        searchView.setLoading(false);
                    }
                    loadingOverlay.setVisibility(View.GONE);
                }
                else {
                    loadingOverlay.setVisibility(loading
                                                 ? View.VISIBLE
                                                 : View.GONE);
                    // Cancels any running fade before starting a new 150 ms one, so an older
                    // animation does not keep changing alpha against the new target.
                    loadingOverlay.animate().cancel();
                    loadingOverlay.animate().alpha(loading
                                                   ? 1
                                                   : 0).setDuration(150).start();
                }
            }
        });

        //bind recyclerview listener to handle empty views and search changes
        recyclerView.setOnEmptyListener(new LocationRecyclerView.OnEmptyListener() {
            @Override
            public void onEmpty(boolean isEmpty) {
                emptyContainer.setVisibility(isEmpty
                                             ? View.VISIBLE
                                             : View.GONE);
            }
        });

        // The parameter shadows the field: this reacts to the recycler view's own search mode, not
        // to isInSearchMode.
        recyclerView.setOnSearchModeChangedListener(new LocationRecyclerView.OnSearchModeChangedListener() {
            @Override
            public void onSearchModeChanged(boolean isInSearchMode) {
                final int emptyTitle = isInSearchMode
                                       ? R.string.NO_LOCATIONS_SEARCH_TITLE
                                       : R.string.NO_LOCATIONS_TITLE;
                final int emptyText = isInSearchMode
                                      ? R.string.NO_LOCATIONS_SEARCH_SUBTITLE
                                      : R.string.NO_LOCATIONS_SUBTITLE;

                emptyView.setTitle(getResources().getString(emptyTitle));
                emptyView.setSubtitle(getResources().getString(emptyText));
                resultsHeader.setText(getResources().getText(isInSearchMode ? R.string.RESULTS : R.string.ALL));
            }
        });
        // The listeners are attached first so that the first loading and empty callbacks from this
        // refresh reach them.
        recyclerView.refresh();

        // The selected header, the selected item and the results header all depend on whether a
        // location came in. With none, the list shows without headers.
        selectedLocationHeader.setVisibility(selectedLocation == null ? View.GONE : View.VISIBLE);
        selectedLocationView.setVisibility(selectedLocation == null ? View.GONE : View.VISIBLE);
        // Called even when selectedLocation is null. The view is hidden in that case.
        selectedLocationView.bindObject(selectedLocation);
        selectedLocationView.setIsSelectedItem(selectedLocation != null);
        resultsHeader.setVisibility(selectedLocation == null ? View.GONE : View.VISIBLE);
        resultsHeader.setText(getString(R.string.ALL));

        searchView.setSearchListener(new ComponentSearchView.SearchListener() {

            @Override
            public void onBack() {
                // Leaves search mode, then clears the query through onQueryChanged, which also
                // resets the results header to ALL.
                isInSearchMode = false;
                refreshSearch();
                onQueryChanged("");

                scrollToTop();
            }

            @Override
            public void onClear() {
                onQueryChanged("");
                scrollToTop();
            }

            @Override
            public void onQuerySubmitted(String query) {
                recyclerView.onQueryTextSubmit(query);
            }

            @Override
            public void onQueryChanged(String text) {
                recyclerView.onQueryTextChange(text);
                // Any non-empty text shows RESULTS. For example, "ab" shows RESULTS although it is
                // below the three-character minimum.
                resultsHeader.setText(getString(text.length() > 0 ? R.string.RESULTS : R.string.ALL));
            }
        });

        searchView.setQueryLengthListener(new ComponentSearchView.QueryLengthListener() {
            @Override
            public void onQueryLengthChanged(int newLength) {
                // For example, length 2 gives SEARCH_SHORT_QUERY and clears the search, while
                // length 3 gives SEARCH_EMPTY and keeps the results.
                setEmptyState(newLength < SEARCH_MIN_CHARACTERS
                              ? EMPTY_STATE.SEARCH_SHORT_QUERY
                              : EMPTY_STATE.SEARCH_EMPTY);
                if (newLength < SEARCH_MIN_CHARACTERS) {
                    recyclerView.clearSearch();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_session_locations, menu);
        ActionBarUtil.setBackButtonIcon(this,
                                        R.drawable.ic_actionbar_back,
                                        R.color.navbar_icon_primary);

        ActionBarUtil.tintIcon(toolbar, R.id.search, R.color.navbar_icon_primary);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button takes the same path as the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        else if (item.getItemId() == R.id.search) {
            // Sets the flag before refreshSearch so that it shows the search view and hides the
            // toolbar.
            isInSearchMode = true;
            searchView.focusEditText();
            refreshSearch();
        }

        // Returns super's result even when the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    //setting the result and sending back the location selected
    public void onEventMainThread(LocationSelectedEvent event) {
        Intent data = new Intent();
        data.putExtra(LOCATION_KEY, event.getLocation());
        setResult(RESULT_OK, data);
        finish();
    }

    //cancel selectedLocation
    public void onEventMainThread(SelectedLocationClearedEvent event) {
        // Nulling it makes a later back press return a null location in the result.
        selectedLocation = null;

        selectedLocationHeader.setVisibility(View.GONE);
        selectedLocationView.setVisibility(View.GONE);
        resultsHeader.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In search mode, back only leaves search and resets the query and header. The activity
        // finishes only on a back press outside search mode.
        if (isInSearchMode) {
            isInSearchMode = false;
            refreshSearch();
            recyclerView.onQueryTextChange("");
            resultsHeader.setText(getString(R.string.ALL));
        }
        else {
            Intent data = new Intent();
            data.putExtra(LOCATION_KEY, selectedLocation);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Syncs search view and toolbar visibility with isInSearchMode. On leaving search it also
     * restores the non-search empty text.
     */
    private void refreshSearch() {
        searchView.setVisibility(isInSearchMode ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(isInSearchMode ? View.GONE : View.VISIBLE);

        if (!isInSearchMode) setEmptyState(EMPTY_STATE.EMPTY);
    }

    private void scrollToTop() {
        nestedScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Each enum value has its own case that sets both strings before they are applied.
     */
    private void setEmptyState(EMPTY_STATE emptyState) {
        String emptyTitle = "";
        String emptyText = "";

        switch (emptyState) {
            case EMPTY:
                emptyTitle = getString(R.string.NO_LOCATIONS_TITLE);
                emptyText = getString(R.string.NO_LOCATIONS_SUBTITLE);
                break;
            case SEARCH_EMPTY:
                emptyTitle = getString(R.string.NO_LOCATIONS_SEARCH_TITLE);
                emptyText = getString(R.string.NO_LOCATIONS_SEARCH_SUBTITLE);
                break;
            case SEARCH_SHORT_QUERY:
                emptyTitle = getString(R.string.NO_LOCATIONS_SEARCH_SHORT_QUERY_TITLE);
                emptyText = getString(R.string.NO_LOCATIONS_SEARCH_SHORT_QUERY_SUBTITLE);
                break;
            default:
                break;
        }

        emptyView.setTitle(emptyTitle);
        emptyView.setSubtitle(emptyText);
    }
}
