/*
 * Wraps the Task in a one-shot AsyncTask on the shared thread pool, so several tasks may run at
 * once rather than one after another. The background result and any caught exception pass from
 * doInBackground to onPostExecute through the anonymous task's return value and its error field.
 */
package com.sydato.android.thread;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Runs a Task in the background and hands its result to the object it was started for. The object
 * is held weakly, so a view that went away in the meantime gets no action; a task that throws gets
 * none either.
 */
public class Tasks {

    private static final String TAG = "Tasks";

    public static <OBJECT, DATA> void executeTask(OBJECT instance, final Task<OBJECT, DATA> task) {
        // Taken before the work starts, so the background thread never keeps the instance alive.
        final WeakReference<OBJECT> reference = new WeakReference<>(instance);

        new AsyncTask<Void, Void, DATA>() {
            private RuntimeException error;

            @Override
            protected DATA doInBackground(Void... params) {
                try {
                    return task.task();
                } catch (RuntimeException e) {
                    // Kept for onPostExecute. Only RuntimeException is caught; an Error still
                    // propagates out of the background thread.
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(DATA data) {
                // Read only once the result is ready; it is null if the object was collected in
                // the meantime.
                OBJECT target = reference.get();
                // A failure is logged even when the target is gone, and action is never called
                // after an error.
                if (error != null) {
                    Log.w(TAG, "Task failed", error);
                } else if (target != null) {
                    task.action(target, data);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
