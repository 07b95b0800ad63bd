/*
 * Runs the Twitter sign-in for one pending TweetStatus. show opens the dialog, fetches a request
 * token off the main thread, then loads the authorization URL into the web view. The view answers
 * through the Listener methods: a verifier starts one background task that signs in and then
 * posts, while an error or a null verifier only closes the dialog. mRequestToken links these
 * steps.
 */
package com.sydato.android.social.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.ui.view.BaseAuthenticationWebView;
import com.sydato.android.ui.view.TwitterAuthenticationView;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

/**
 * Signs the user in to Twitter before a post: Twitter's authorization page in a dialog, whose
 * redirect hands back the verifier; once it is exchanged for the user's tokens the post is made.
 */
class TwitterSignIn implements BaseAuthenticationWebView.Listener {

    private final Context mContext;
    private final TweetStatus mPost;
    private final TwitterAuthenticationView mView;
    private final AlertDialog mDialog;
    /**
     * Set only in onPostExecute inside show, before the authorization page loads, so it is in
     * place by the time a verifier can arrive.
     */
    private RequestToken mRequestToken;

    TwitterSignIn(Context context, TweetStatus post) {
        mContext = context;
        mPost = post;
        mView = new TwitterAuthenticationView(context);
        mView.setListener(this);
        mDialog = new AlertDialog.Builder(context, R.style.GuidebookTheme_Dialog)
                .setView(mView)
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }

    void show() {
        // The dialog is shown before the token request, so the view is already on screen when its
        // URL is loaded.
        mDialog.show();
        new AsyncTask<Void, Void, RequestToken>() {
            // doInBackground can return only the token, so a failure is kept in this field for
            // onPostExecute, which runs on the main thread.
            private TwitterException mError;

            @Override
            protected RequestToken doInBackground(Void... params) {
                try {
                    return TwitterClient.getRequestToken();
                } catch (TwitterException e) {
                    mError = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RequestToken requestToken) {
                if (mError != null) {
                    // Reuses onError, so a failed token request closes the dialog and shows the
                    // message just as a view error would.
                    onError(mContext.getString(mError.isCausedByNetworkIssue() ? R.string.ERROR_CHECK_CONNECTION : R.string.UNKNOWN_ERROR));
                } else {
                    mRequestToken = requestToken;
                    mView.loadUrl(TwitterClient.getAuthorizationURL(requestToken));
                }
            }
        }.execute();
    }

    @Override
    public void onVerifierReceived(final String verifier) {
        mDialog.dismiss();
        // Without a verifier the user did not let the app post.
        if (verifier == null) {
            return;
        }
        new TweetStatus() {
            @Override
            protected void post() throws TwitterException {
                // Sign-in runs first in the same background task. If it throws, mPost.post() is
                // skipped, and this task's single toast reports sign-in and post together.
                TwitterClient.signIn(mContext, mRequestToken, verifier);
                mPost.post();
            }

            @Override
            protected Context getContext() {
                return mContext;
            }
        }.execute();
    }

    @Override
    public void onError(String message) {
        // Dismissed before the toast, whether the error came from the view or from the token
        // request in show.
        mDialog.dismiss();
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
