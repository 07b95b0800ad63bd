/*
 * Runs a subclass's post on an AsyncTask background thread, then shows a toast on the main thread
 * for success, a network failure or any other Twitter error.
 */
package com.sydato.android.social.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sydato.android.R;

import twitter4j.TwitterException;

/**
 * Posts to Twitter off the main thread, then tells the user whether it worked.
 */
public abstract class TweetStatus {

    protected abstract void post() throws TwitterException;

    protected abstract Context getContext();

    public void execute() {
        new AsyncTask<Void, Void, TwitterException>() {
            @Override
            protected TwitterException doInBackground(Void... params) {
                // The TwitterException is returned as the task's result instead of thrown, so
                // onPostExecute can choose the message. Other exception types are not caught here.
                try {
                    post();
                    return null;
                } catch (TwitterException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(TwitterException error) {
                // No error gives SUCCESS; an error caused by the network gives
                // ERROR_CHECK_CONNECTION, and any other gives UNKNOWN_ERROR.
                int message = error == null ? R.string.SUCCESS
                        : error.isCausedByNetworkIssue() ? R.string.ERROR_CHECK_CONNECTION : R.string.UNKNOWN_ERROR;
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
