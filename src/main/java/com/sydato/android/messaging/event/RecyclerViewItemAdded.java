/*
 * Immutable event carrying the index at which an item was inserted into a list.
 */
package com.sydato.android.messaging.event;

/**
 * Posted when an item was inserted into a list at position.
 */
public class RecyclerViewItemAdded {

    public final int position;

    public RecyclerViewItemAdded(int position) {
        this.position = position;
    }
}
