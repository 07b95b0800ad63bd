/*
 * Pairs an adapter row's card with the view type it is created and bound as; both are fixed once
 * built, so changing a row means replacing its item.
 */
package com.sydato.android.feed;

/**
 * One row of FeedItemAdapter: the card shown (null for the banner and the empty view) and its view
 * type.
 */
public class FeedAdapterItem<T> {

    private final T object;
    private final int viewType;

    public FeedAdapterItem(T object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

    public T getObject() {
        return object;
    }

    public int getViewType() {
        return viewType;
    }
}
