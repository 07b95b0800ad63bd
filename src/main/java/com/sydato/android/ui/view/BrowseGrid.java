/*
 * Wraps the GridView with id "grid" in a given root, filled by BrowseAdapter, together with
 * optional loading, empty and error views; each show method sets the visibility of all four. Item
 * clicks are routed by the item's type string to the Listener as category or guide clicks, and the
 * error view's refresh button to onRefreshClicked. Guide save and delete events from the bus,
 * which arrive once BrowseView.open registers this object, repaint the indicators of the visible
 * rows. Scrolling hides the soft keyboard.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydato.android.R;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.ui.adapter.BrowseAdapter;

public class BrowseGrid {

    /**
     * A null listener turns every click into a no-op.
     */
    public interface Listener {
        void onCategoryClicked(CategoryItem item);
        void onGuideClicked(GuideItem item);
        void onRefreshClicked();
     }

    /**
     * Any change to a guide's save state can change its indicator, so all visible items are
     * refreshed.
     */
    public void onEventMainThread(GuideSaveComplete event) {
        setChecks();
    }

    public void onEventMainThread(GuideSaveStarted event) {
        setChecks();
    }

    public void onEventMainThread(GuideSaveFailed event) {
        setChecks();
    }

    public void onEventMainThread(GuideDeleted event) {
        setChecks();
    }

    private final GridView grid;
    private final BrowseAdapter adapter;

    // optional views
    private final View loading;
    /**
     * The root layout may lack any of these views; the set*Visibility helpers skip the null ones.
     */
    private final View noResults;
    private final View error;

    private Listener listener;

    /**
     * Items whose type is neither "category" nor "guide" are ignored; the casts assume that the
     * type string matches the item's class.
     */
    private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BrowseItem item = (BrowseItem) adapter.getItem(position);

            if (item.type.equals("category")) {
                CategoryItem category = (CategoryItem) item;
                onCategoryClick(category);
            } else
            if (item.type.equals("guide")) {
                GuideItem guide = (GuideItem) item;
                onGuideClick(guide);
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // Runs on every scroll state change, including the start of a drag, and closes the
            // keyboard for the grid's window.
            InputMethodManager inputMethodManager = (InputMethodManager) grid.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(grid.getWindowToken(), 0);
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }
    };

    private final View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           onRefreshClick();
        }
    };

    /**
     * The root must contain R.id.grid, otherwise a RuntimeException is thrown; an error view, if
     * present, must contain R.id.refresh.
     */
    public BrowseGrid(View root) {
        grid = (GridView) root.findViewById(R.id.grid);
        if (grid == null) {
            throw new RuntimeException("Could not find GridView with id 'grid'");
        }

        noResults = root.findViewById(R.id.empty);
        loading = root.findViewById(R.id.loadingBrowseGrid);
        error = root.findViewById(R.id.error);

        adapter = new BrowseAdapter(grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(clickListener);
        grid.setOnScrollListener(onScrollListener);

        if (error != null) {
            error.findViewById(R.id.refresh).setOnClickListener(refreshListener);
        }
    }

    /**
     * Indicators are refreshed after the new items are set, through a pass posted to the grid
     * rather than run at once.
     */
    public void showResults(BrowseList browseList) {
        grid.setVisibility(View.VISIBLE);
        adapter.setItems(browseList);

        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);
        setChecks();
    }

    public void showNoResults() {
        grid.setVisibility(View.GONE);

        setNoResultsVisibility(View.VISIBLE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);
    }

    public void showFailed() {
        grid.setVisibility(View.GONE);

        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.VISIBLE);
    }

    public void showLoading() {
        grid.setVisibility(View.GONE);

        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.VISIBLE);
        setErrorVisibility(View.GONE);
    }

    /**
     * Hides the grid and every status view; BrowseView calls this on both open and close.
     */
    public void showClosed() {
        grid.setVisibility(View.GONE);

        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);
    }

    public void setColumnWidth(int width) {
        grid.setColumnWidth(width);
    }

    public void setCategoryItemLayoutResource(int layoutResource) {
        adapter.setCategoryItemLayoutResource(layoutResource);
    }

    public Context getContext() {
        return grid.getContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Posting defers the pass to the UI thread's queue, so it runs after the current call returns
     * and sees whatever children the grid has at that point.
     */
    private void setChecks() {
        grid.post(new SetChecks());
    }

    /**
     * Offers each visible item a bitmap together with its url; each item decides whether the url
     * matches its icon.
     */
    private class IconSetter extends VisibleItemIterator {

        private final String url;
        private final Bitmap bitmap;

        private IconSetter(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }

        @Override
        protected void handleItem(BrowseAdapter.Item item) {
            item.setIconIfMatch(url, bitmap);
        }
    }

    private class SetChecks extends VisibleItemIterator {

        @Override
        protected void handleItem(BrowseAdapter.Item item) {
            item.refreshIndicator();
        }
    }

    /**
     * Only the children currently attached to the grid are visited, not every adapter item. Each
     * child's tag is cast to BrowseAdapter.Item, so the adapter must tag every row view with one.
     */
    abstract private class VisibleItemIterator implements Runnable {
        @Override
        public final void run() {
            for (int i = 0; i < grid.getChildCount(); i++) {
                BrowseAdapter.Item item = (BrowseAdapter.Item) grid.getChildAt(i).getTag();
                handleItem(item);
            }
        }

        abstract protected void handleItem(BrowseAdapter.Item item);
    }

    private void onCategoryClick(CategoryItem item) {
        if (listener != null) {
            listener.onCategoryClicked(item);
        }

    }

    private void onGuideClick(GuideItem item) {
        if (listener != null) {
            listener.onGuideClicked(item);
        }
    }

    private void onRefreshClick() {
        if (listener != null) {
            listener.onRefreshClicked();
        }
    }

    /**
     * These three helpers tolerate views the layout did not provide.
     */
    private void setErrorVisibility(int visibility) {
        if (error != null) {
            error.setVisibility(visibility);
        }
    }

    private void setNoResultsVisibility(int visibility) {
        if (noResults != null) {
            noResults.setVisibility(visibility);
        }
    }

    private void setLoadingVisibility(int visibility) {
        if (loading != null) {
            loading.setVisibility(visibility);
        }
    }

}
