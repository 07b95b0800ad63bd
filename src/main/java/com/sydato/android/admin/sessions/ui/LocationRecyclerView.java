/*
 * Shows a location list that switches to server-side search results as the user types into a
 * SearchView it listens to. Two adapters run side by side. The full list is installed at
 * construction, and setSearchMode swaps in the search adapter once the query is not empty. Each
 * adapter reports loading and emptiness through its own wrapper listener. The wrappers read
 * searchMode, so only the adapter on screen reaches the outer listeners.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sydato.android.ui.recyclerview.GuidebookRecyclerView;
import com.sydato.android.util.GlobalsUtil;

public class LocationRecyclerView extends GuidebookRecyclerView implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Queries shorter than this are never sent: typing "ab" clears the search results, while "abc"
     * starts a search.
     */
    private static final int MIN_QUERY_LENGTH = 3;

    private LocationAdapter adapter;
    private LocationSearchAdapter searchAdapter;

    private OnLoadingListener onLoadingListener;
    private OnEmptyListener onEmptyListener;
    private OnSearchModeChangedListener onSearchModeChangedListener;
    private boolean searchMode;

    public LocationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fixed size lets RecyclerView skip re-measuring itself when item contents change; nested
        // scrolling is turned off for this view.
        setHasFixedSize(true);
        setNestedScrollingEnabled(false);

        adapter = new LocationAdapter(context, (int) GlobalsUtil.GUIDE_ID);
        searchAdapter = new LocationSearchAdapter(context, (int) GlobalsUtil.GUIDE_ID);

        // Each adapter gets its own pair of wrappers, and whether a wrapper passes an event on
        // depends on searchMode at the moment the event fires.
        adapter.setOnEmptyListener(locationEmptyListener);
        adapter.setOnLoadingListener(locationLoadingListener);
        searchAdapter.setOnEmptyListener(searchEmptyListener);
        searchAdapter.setOnLoadingListener(searchLoadingListener);

        setAdapter(adapter);
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    public void setOnEmptyListener(OnEmptyListener onEmptyListener) {
        this.onEmptyListener = onEmptyListener;
    }

    public void setOnSearchModeChangedListener(OnSearchModeChangedListener listener) {
        this.onSearchModeChangedListener = listener;
    }

    public void refresh() {
        adapter.refresh();
    }

    public void clearSearch() {
        searchAdapter.clear();
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting repeats the length check, and returning true marks the submit as handled for
        // SearchView.
        if (!TextUtils.isEmpty(query) && (query.length() >= MIN_QUERY_LENGTH)) {
            searchAdapter.search(query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text returns to the full list, one or two characters enter search mode with no
        // results, and three or more run a search. setSearchMode runs first because it resets
        // loading to false, and search then raises it again.
        if (TextUtils.isEmpty(newText)) {
            setSearchMode(false);
        } else if (newText.length() < MIN_QUERY_LENGTH) {
            setSearchMode(true);
            searchAdapter.clear();
        } else {
            setSearchMode(true);
            searchAdapter.search(newText);
        }

        return true;
    }

    /**
     * Forwards the full list's loading state only while not searching, so a reload behind the
     * search results does not show a spinner.
     */
    private LocationAdapter.OnLoadingListener locationLoadingListener = new LocationAdapter.OnLoadingListener() {

        @Override
        public void onLoading(boolean isLoading) {
            if (!searchMode && onLoadingListener != null) {
                onLoadingListener.onLoading(isLoading);
            }
        }
    };

    /**
     * Forwards search loading only in search mode, so a late search reply after leaving search
     * cannot toggle the spinner.
     */
    private LocationAdapter.OnLoadingListener searchLoadingListener = new LocationAdapter.OnLoadingListener() {

        @Override
        public void onLoading(boolean isLoading) {
            if (searchMode && onLoadingListener != null) {
                onLoadingListener.onLoading(isLoading);
            }
        }
    };

    private LocationAdapter.OnEmptyListener locationEmptyListener = new LocationAdapter.OnEmptyListener() {

        @Override
        public void onEmpty(boolean isEmpty) {
            if (!searchMode && onEmptyListener != null) {
                onEmptyListener.onEmpty(isEmpty);
            }
        }
    };

    private LocationAdapter.OnEmptyListener searchEmptyListener = new LocationAdapter.OnEmptyListener() {

        @Override
        public void onEmpty(boolean isEmpty) {
            if (searchMode && onEmptyListener != null) {
                onEmptyListener.onEmpty(isEmpty);
            }
        }
    };

    /**
     * This runs on every text change, not only on a real mode change. So on each keystroke the
     * listeners get loading false, the empty state of the adapter now chosen, and the mode.
     * Passing false to swapAdapter does not force the current rows to be recycled before the new
     * adapter binds.
     */
    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;

        if (onLoadingListener != null) {
            onLoadingListener.onLoading(false);
        }

        if (onEmptyListener != null) {
            onEmptyListener.onEmpty(searchMode ? searchAdapter.isEmpty() : adapter.isEmpty());
        }

        if (onSearchModeChangedListener != null) {
            onSearchModeChangedListener.onSearchModeChanged(searchMode);
        }

        swapAdapter(searchMode ? searchAdapter : adapter, false);
    }

    public interface OnLoadingListener {

        void onLoading(boolean isLoading);
    }

    public interface OnEmptyListener {

        void onEmpty(boolean isEmpty);
    }

    public interface OnSearchModeChangedListener {

        void onSearchModeChanged(boolean searchMode);
    }
}
