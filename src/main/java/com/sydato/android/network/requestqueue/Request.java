/*
 * Contract between a unit of network work and the queue that runs it, typed by the success value S
 * and the error value E.
 */
package com.sydato.android.network.requestqueue;

/**
 * A request run by RequestQueue: onPreExecute and the outcome callbacks run on the main thread,
 * execute() on the queue's worker thread.
 */
public interface Request<S, E> {

    Response<S, E> execute();

    void onPreExecute();

    void onSuccess(S response);

    void onError(E error);
}
