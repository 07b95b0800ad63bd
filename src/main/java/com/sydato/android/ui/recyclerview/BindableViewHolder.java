/*
 * Holds a view that is itself Bindable and forwards binding to it. setTag stores a value on that
 * view; the header adapter uses it to store the adapter position that DividerItemDecoration reads.
 */
package com.sydato.android.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BindableViewHolder<T extends View & Bindable<K>, K> extends RecyclerView.ViewHolder implements Bindable<K> {

    private T itemView;

    public BindableViewHolder(T itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public T getItemView() {
        return itemView;
    }

    @Override
    public void bindObject(K object) {
        ((Bindable)itemView).bindObject(object);
    }

    public void setTag(Object object) {
        itemView.setTag(object);
    }
}
