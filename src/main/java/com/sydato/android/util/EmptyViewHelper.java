/*
 * Shows the empty view only while the list has an adapter with no items. The helper watches the
 * current adapter of the list through one observer and recomputes visibility whenever items
 * change. attach() must be called again after the list gets a new adapter, since the observer
 * stays on whichever adapter was taken last. Between detach() and attach() the empty view is kept
 * hidden whatever the adapter holds.
 */
package com.sydato.android.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydato.android.ui.recyclerview.GuidebookRecyclerView;

/**
 * Shows the empty view while the list's adapter has no items. Attached from the start; while
 * detached the empty view stays hidden (e.g. during a refresh).
 */
public class EmptyViewHelper {

    private final GuidebookRecyclerView recyclerView;
    private final View emptyView;
    /**
     * The adapter the observer is registered on. It is null while detached or when the list had no
     * adapter.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Only changes that can alter the item count are handled. Moves and item updates keep the
     * count, so they are left to the defaults.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public EmptyViewHelper(GuidebookRecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        attach();
    }

    public void attach() {
        // Unregisters from any previous adapter first, so calling attach twice, or after an
        // adapter swap, never leaves the observer on two adapters.
        detach();
        adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // With no adapter, update() counts the list as empty and shows the empty view.
        update();
    }

    public void detach() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
            adapter = null;
        }
        // Hidden even when the adapter was already null, so a detached helper never shows the
        // view.
        emptyView.setVisibility(View.GONE);
    }

    private void update() {
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
