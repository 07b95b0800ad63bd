/*
 * Singleton that runs each request's execute on one worker thread and delivers the result on the
 * main thread. onPreExecute runs on the caller's thread before queueing. The worker ends after 30
 * idle seconds and is recreated when needed.
 */
package com.sydato.android.network;

import android.os.Handler;
import android.os.Looper;

import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's one queue of requests: they run one at a time, in the order they were queued.
 */
public class RequestQueue {

    private static final RequestQueue INSTANCE = new RequestQueue();

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One core thread, one maximum thread and an unbounded queue give strict first-in, first-out
     * order.
     */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private RequestQueue() {
        // Lets the single thread end when idle, so no thread is kept while the queue is empty.
        executor.allowCoreThreadTimeOut(true);
    }

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    public <S, E> void queue(final Request<S, E> request) {
        // Runs synchronously on the calling thread, before the request can start.
        request.onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<S, E> response = request.execute();
                // The response is posted to the main looper, so the request's callbacks run on the
                // main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            request.onSuccess(response.getResult());
                        } else {
                            request.onError(response.getError());
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the requests that have not started yet.
     */
    public void clear() {
        // A request already running is not stopped and still delivers its result. Removed requests
        // never get onSuccess or onError, although their onPreExecute has already run.
        executor.getQueue().clear();
    }
}
