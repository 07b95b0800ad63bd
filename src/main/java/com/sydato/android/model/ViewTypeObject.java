/*
 * Adapters ask it for the view type of each row position it covers.
 */
package com.sydato.android.model;

/**
 * Something shown in a list as several rows, each with its own view type.
 */
public interface ViewTypeObject {
    int getViewType(int position);
}
