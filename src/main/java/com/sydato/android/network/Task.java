/*
 * Runs one piece of background work for each queue call and hands its outcome back to the main
 * thread through hooks that subclasses can override. start resets the state for the run and moves
 * to the main thread. begin then calls onPreExecute and passes execute() to the chosen executor,
 * and finish posts the outcome back to the main thread. The cancelled flag, the result and the
 * generation counter are read and written from several threads, which is why they are volatile.
 * The generation lets only the most recent run deliver a result.
 */
package com.sydato.android.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Background work with a result: onPreExecute runs on the main thread, execute() on a worker
 * thread, then onPostExecute on the main thread, or onCancelled instead once the task was
 * cancelled. A task may be queued again; each run starts without a result.
 */
public abstract class Task<T> {

    public static class Cancelled extends Exception {
    }

    /**
     * Posts work to the main thread from whatever thread calls queue() or runs the worker.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private volatile T result;
    /**
     * Counts runs so finish can tell when a newer run has replaced this one. Example: calling
     * queue() twice before the first run ends makes generation 2, so the first run, which holds 1,
     * ends in onCancelled and only the second run sets a result.
     */
    private volatile int generation;

    protected abstract T execute() throws Cancelled;

    protected void onPreExecute() {
    }

    protected void onPostExecute() {
    }

    protected void onCancelled() {
    }

    /**
     * Runs beside other queued tasks.
     */
    public void queue() {
        start(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs after the tasks queued serially before it.
     */
    public void queueSerial() {
        start(AsyncTask.SERIAL_EXECUTOR);
    }

    public void cancel() {
        // Sets a flag and nothing more. A running execute() stops early only where it calls
        // ensureNotCancelled; otherwise finish drops its value.
        cancelled = true;
    }

    public boolean hasResult() {
        // Also false while a run is still going, or when execute() returned null.
        return result != null;
    }

    public T getResult() {
        return result;
    }

    protected void ensureNotCancelled() throws Cancelled {
        if (cancelled) {
            throw new Cancelled();
        }
    }

    private void start(final Executor executor) {
        // Reset before queueing, so a cancel or a result from an earlier run does not carry over
        // into this one.
        cancelled = false;
        result = null;
        generation++;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            begin(executor);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    begin(executor);
                }
            });
        }
    }

    private void begin(Executor executor) {
        final int run = generation;
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                try {
                    // When the task is cancelled before the worker starts, execute() is skipped
                    // and finish reports onCancelled.
                    if (!cancelled) {
                        value = execute();
                    }
                } catch (Cancelled e) {
                    value = null;
                }
                finish(value, run);
            }
        });
    }

    private void finish(final T value, final int run) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery time, so a cancel() that arrives after
                // execute() has returned still leads to onCancelled.
                if (cancelled || run != generation) {
                    onCancelled();
                } else {
                    result = value;
                    onPostExecute();
                }
            }
        });
    }
}
