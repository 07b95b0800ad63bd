/*
 * Base task for background list loads: the subclass produces the list and this class delivers it.
 */
package com.sydato.android.network;

import android.os.AsyncTask;

import java.util.List;

/**
 * Loads a list in the background (doInBackground in the subclass) and hands it to the listener on
 * the main thread.
 */
public abstract class AsyncListLoader<T> extends AsyncTask<Void, Void, List<T>> {

    public interface Listener<T> {
        void onListLoaded(List<T> list);
    }

    private final Listener<T> listener;

    public AsyncListLoader(Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(List<T> list) {
        // Called on the main thread; a cancelled task skips it, so the listener then hears
        // nothing.
        listener.onListLoaded(list);
    }
}
