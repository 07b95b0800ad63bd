/*
 * Holds its own copy of the items, so later changes to a list passed to setItems don't show until
 * setItems is called again. A recycled view keeps its row object in its tag, so createRow runs
 * once per inflated view while bindView runs for every position drawn.
 */
package com.sydato.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are all inflated from one layout. A row object made once per view (by
 * createRow) is kept as the view's tag and bound to each item shown in it.
 */
public abstract class ResourceAdapter<T> extends BaseAdapter {

    private final int layoutRes;
    /**
     * Owned copy. setItems replaces it as a whole and clear empties it.
     */
    private final List<T> items = new ArrayList<>();

    protected ResourceAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    protected abstract Object createRow(View view);

    protected abstract void bindView(Object row, T item);

    public void setItems(List<T> items) {
        this.items.clear();
        // A null list is treated as an empty one.
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The parent is passed for layout params but the view is not attached; the list
            // attaches it.
            view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            view.setTag(createRow(view));
        }
        // Works for both fresh and recycled views because the tag was set when the view was
        // inflated.
        bindView(view.getTag(), getItem(position));
        return view;
    }
}
