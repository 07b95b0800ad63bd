/*
 * Wraps an inflated layout that holds a progress bar and a list view, and shows one or the other
 * while RSS items load. Item changes go to an RssList built over the same list view. Adding items
 * hides the progress bar again.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sydato.android.R;
import com.sydato.android.model.RssItem;

import java.util.List;

public class RssFragmentView {
    private final Context context;
    private final ProgressBar loading;
    private final RssList list;

    private View view;
    private ListView listView;

    /**
     * Shows exactly one of the progress bar and the list.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            this.loading.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            this.loading.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void clearFeeds() {
        list.clearRssItems();
    }

    public void addRssItems(List<RssItem> rssItems) {
        // Showing items ends the loading state, so callers don't need a separate
        // showLoading(false) call.
        showLoading(false);
        list.addRssItems(rssItems);
    }

    public RssFragmentView(View view) {
        this.context = view.getContext();
        this.view = view;
        loading = (ProgressBar) view.findViewById(R.id.loadingRss);
        listView = (ListView) view.findViewById(R.id.list);
        // The RssList holds the items, so clearFeeds, addRssItems and isEmpty all work through it.
        list = initList(listView);
    }

    private RssList initList(ListView listView) {
        RssList list = new RssList(listView);
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
