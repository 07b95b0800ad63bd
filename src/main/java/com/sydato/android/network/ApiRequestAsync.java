/*
 * Wraps an ApiRequest in an AsyncTask. getRequest is called on the background thread, and the
 * result or the parsed error comes back through the hooks on the main thread.
 */
package com.sydato.android.network;

import android.os.AsyncTask;

import com.sydato.android.model.ErrorResponse;

import support_retrofit.RetrofitError;

/**
 * Runs the request from getRequest() in the background and reports the outcome on the main
 * thread: onStart first, then onSuccess or onError, or onCancel if the run was cancelled.
 */
public abstract class ApiRequestAsync<T> {

    protected abstract ApiRequest<T> getRequest();

    protected abstract void onStart();

    protected abstract void onSuccess(T response);

    protected abstract void onError(ErrorResponse error);

    protected abstract void onCancel();

    public void execute(final AccountApi api) {
        // A new task is made on every execute, so one instance can be executed more than once.
        new AsyncTask<Void, Void, T>() {
            // Written in the background and read in onPostExecute; AsyncTask orders the two.
            private ErrorResponse error;

            @Override
            protected void onPreExecute() {
                onStart();
            }

            @Override
            protected T doInBackground(Void... params) {
                try {
                    return getRequest().executeRequest(api);
                } catch (RetrofitError e) {
                    error = ApiUtil.parseError(e);
                    // A success may also return null, so the error field, not the response,
                    // decides between onError and onSuccess.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(T response) {
                if (error != null) {
                    onError(error);
                } else {
                    onSuccess(response);
                }
            }

            // After a cancel AsyncTask skips onPostExecute, so only onCancel is called.
            @Override
            protected void onCancelled() {
                onCancel();
            }
        }.execute();
    }
}
