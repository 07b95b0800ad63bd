/*
 * Hosts the admin session schedule: a swipe-to-refresh list, an empty state, a loading overlay,
 * and a toolbar that swaps places with a search bar. onFinishInflate binds the child views and
 * routes the search bar's callbacks, the swipe gesture and the list's refresh reports back into
 * this view. searchMode is the shared state. setSearchMode flips the headers, disables swipe
 * refresh while searching and picks the empty-state wording from the query length.
 * onRefresh(boolean) then sends the loading indicator to the swipe spinner or to the search bar.
 * The host's menu and back handling enter and leave search mode.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.ui.ComponentSearchView;
import com.sydato.android.component.ComponentEmptyState;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.EmptyViewHelper;
import com.sydato.android.util.GlobalsUtil;

public class SessionsView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener,
  ScheduleRecyclerView.RefreshListener {

  /**
   * Passed to the search bar as its debounce delay for typed queries.
   */
  private static final long QUERY_DELAY_MILLIS = 500;
  /**
   * Minimum query length for the search bar; setSearchMode also uses it to choose between
   * short-query and no-results wording.
   */
  private static final int MIN_QUERY_LENGTH = 3;

  @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.recyclerView) ScheduleRecyclerView recyclerView;
  @BindView(R.id.emptyView) ComponentEmptyState emptyView;
  @BindView(R.id.loadingOverlay) View loadingOverlay;
  @BindView(R.id.sessionViewToolbar) Toolbar toolbar;
  @BindView(R.id.searchView) ComponentSearchView searchView;

  private EmptyViewHelper emptyViewHelper;

  private boolean searchMode;
  /**
   * Stays true until the first refresh outside search mode finishes, and that is when the initial
   * overlay is hidden.
   */
  private boolean isFirstLoad = true;

  public SessionsView(Context context, AttributeSet attrs) {
    super(context, attrs);

    searchMode = false;
  }

  public void trackSessionsView() {
    AnalyticsTrackerUtil.trackEvent(
      new TrackerEventBuilder()
        .setEvent("MobileAdminSessionsView")
        .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
        .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID)
        .build()
    );
  }

  /**
   * Returns true only for the search item, which opens search with an empty query and focuses the
   * input; other items are left to the caller.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    if (item.getItemId() == R.id.search) {
      setSearchMode(true);
      searchView.focusEditText();
      handled = true;
    }

    return handled;
  }

  /**
   * Returns true when back was consumed by leaving search mode, and false so the caller can handle
   * it normally.
   */
  public boolean onBackPressed() {
    boolean handled = false;

    if (isInSearchMode()) {
      setSearchMode(false);
      handled = true;
    }

    return handled;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Every bound field is null until this call, so it must come before the setup below.
    ButterKnife.bind(this);

    // The constructor leaves searchMode false, so the toolbar starts as the visible header and the
    // search bar starts hidden.
    searchView.setVisibility(GONE);

    recyclerView.setRefreshListener(this);
    swipeRefreshLayout.setOnRefreshListener(this);
    // emptyViewHelper exists only from here on, which is why setSearchMode null-checks it.
    emptyViewHelper = new EmptyViewHelper(recyclerView, emptyView);

    searchView.setMinCharacters(MIN_QUERY_LENGTH);
    searchView.setDebounceMillis(QUERY_DELAY_MILLIS);
    searchView.setSearchListener(new ComponentSearchView.SearchListener() {
      @Override
      public void onQuerySubmitted(String query) {
        // The length is applied before searching so the empty-state text already fits the query;
        // for example "ab" has length 2, which is below 3, so the short-query wording is shown.
        setSearchMode(true, query.length());
        recyclerView.search(query);
      }

      @Override
      public void onQueryChanged(String query) {
        setSearchMode(true, query.length());
        recyclerView.search(query);
      }

      @Override
      public void onClear() {
        // Clearing keeps the search bar open with length 0, so the list leaves search mode and the
        // default no-sessions text returns.
        setSearchMode(true, 0);
      }

      @Override
      public void onBack() {
        setSearchMode(false);
      }
    });

    searchView.setQueryLengthListener(new ComponentSearchView.QueryLengthListener() {
      @Override
      public void onQueryLengthChanged(int length) {
        setSearchMode(true, length);
      }
    });
  }

  /**
   * Swipe callback; it only starts the list refresh, and the spinner is updated when the list
   * reports back through onRefresh(boolean).
   */
  @Override
  public void onRefresh() {
    recyclerView.refresh();
  }

  @Override
  public void onRefresh(boolean refreshing) {
    if (refreshing) {
      // While loading, the empty view is detached so it can't cover a list that is reloading; the
      // block at the end reattaches it once refreshing is false.
      emptyViewHelper.detach();
    }

    if (!searchMode) {
      swipeRefreshLayout.setRefreshing(refreshing);
    } else {
      searchView.setLoading(refreshing);

      if (swipeRefreshLayout.isRefreshing()) {
        swipeRefreshLayout.setRefreshing(false);
      }
    }

    // don't obscure the schedule with the loading overlay after we've loaded the schedule for
    // the first time
    if (!searchMode && isFirstLoad && !refreshing) {
      loadingOverlay.setVisibility(View.GONE);
      isFirstLoad = false;
    }

    if (searchMode) {
      // on search mode, show the loading overlay as soon as we refresh,
      // hide it when the refresh stops
      loadingOverlay.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    } else if (!refreshing) {
      // hide the loading overlay when the refresh stops
      loadingOverlay.setVisibility(GONE);
    }

    if (!refreshing) {
      emptyViewHelper.attach();
    }
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  public void refresh() {
    recyclerView.refresh();
  }

  private boolean isInSearchMode() {
    return searchMode;
  }

  private void setSearchMode(boolean searchMode) {
    setSearchMode(searchMode, 0);
  }

  /**
   * The list switches to search only when a query exists, so an open but empty search bar still
   * shows the full schedule. Wording examples: length 5 gives the search no-results text, length 2
   * gives the short-query text, and length 0 keeps the default no-sessions text.
   */
  private void setSearchMode(boolean searchMode, int queryLength) {
    this.searchMode = searchMode;

    toolbar.setVisibility(searchMode ? GONE : View.VISIBLE);
    searchView.setVisibility(searchMode ? View.VISIBLE : GONE);
    recyclerView.setSearchMode(searchMode && queryLength > 0);
    swipeRefreshLayout.setEnabled(!searchMode);

    int emptyTitle = R.string.NO_SESSIONS_TITLE;
    int emptySubtitle = R.string.NO_SESSIONS_MESSAGE;

    if (searchMode && queryLength > 0) {
      emptyTitle = queryLength >= MIN_QUERY_LENGTH ? R.string.NO_SESSIONS_SEARCH_TITLE : R.string.NO_SESSIONS_SEARCH_SHORT_QUERY_TITLE;
      emptySubtitle = queryLength >= MIN_QUERY_LENGTH ? R.string.NO_SESSIONS_SEARCH_MESSAGE : R.string.NO_SESSIONS_SEARCH_SHORT_QUERY_MESSAGE;
    }

    if (emptyViewHelper != null) {
      emptyViewHelper.detach();
      // The empty view is reattached here only for lengths under 3, including 0; for longer
      // queries it stays detached until onRefresh(false) attaches it.
      if (queryLength < MIN_QUERY_LENGTH) {
        emptyViewHelper.attach();
      }
    }

    emptyView.setTitle(getResources().getString(emptyTitle));
    emptyView.setSubtitle(getResources().getString(emptySubtitle));
  }
}
