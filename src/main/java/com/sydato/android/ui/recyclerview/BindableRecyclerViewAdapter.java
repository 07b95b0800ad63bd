package com.sydato.android.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A single flat list adapter. The item layout's root view must implement Bindable for the item
 * type.
 */
public class BindableRecyclerViewAdapter<T extends View & Bindable<K>, K> extends RecyclerView.Adapter {

    private List<K> dataset = new ArrayList<>();
    private int itemLayout;

    public BindableRecyclerViewAdapter(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            BindableViewHolder viewHolder = new BindableViewHolder(view);
            return viewHolder;
        } catch (ClassCastException e) {
            throw new RuntimeException("The layout specified in the constructor must be of the same type as the View specified in the template!");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        K item = dataset.get(position);
        ((BindableViewHolder) holder).bindObject(item);
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Add an item to the end of the list
     * @param object The item to add to the end of the list.
     */
    public void addItem(K object) {
        dataset.add(object);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Add a list to the end of the adapter.
     * @param objects The list of items to be added.
     */
    public void addItems(List<K> objects) {
        dataset.addAll(objects);

        // Items were appended, so the range starts at the old size. With 5 items adding 3 gives
        // start 5, count 3.
        notifyItemRangeInserted(getItemCount() - objects.size(), objects.size());
    }

    /**
     * Sets the list of items to be displayed.
     * @param objects The items.
     */
    public void setItems(List<K> objects) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show up here.
        // Null becomes an empty list.
        dataset = objects;

        if (dataset == null) {
            dataset = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * Remove a specific item from the adapter.
     * @param object The item to remove.
     */
    public void removeItem(K object) {
        // The index is taken before removal, because afterwards it would point at the next item.
        int index = dataset.indexOf(object);

        if (dataset.remove(object)) {
            notifyItemRemoved(index);
        }
    }

    public void removeItemAt(int index) {
        dataset.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Remove a series of objects.
     * @param objects The items to remove.
     */
    public void removeItems(List<K> objects) {
        for (K object : objects) {
            removeItem(object);
        }
    }

    public void clear() {
        dataset.clear();
        notifyDataSetChanged();
    }
}
