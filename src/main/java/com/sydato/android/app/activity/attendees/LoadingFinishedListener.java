/*
 * Single-method callback that receives the finished list of rows.
 */
package com.sydato.android.app.activity.attendees;

import java.util.List;

/**
 * Told when an adapter has finished (re)building its rows, with one entry per row.
 */
public interface LoadingFinishedListener<T> {

    void onFinished(List<T> items);
}
