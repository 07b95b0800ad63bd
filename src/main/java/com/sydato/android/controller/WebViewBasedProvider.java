/*
 * getCredentials puts a LoginFragment with an authentication web view over the activity's content
 * and loads the login page that the subclass builds. A verifier from the redirect removes the
 * fragment and is reported as AccessTokenCredentials, and an error is reported as a network error.
 * Subclasses supply only the login address; the view supplies the redirect address and gets a new
 * random state for each request.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.model.AccessTokenCredentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.BaseAuthenticationWebView;
import com.sydato.android.ui.view.GoogleAuthenticationView;
import com.sydato.android.ui.view.Provider;

import java.util.UUID;

/**
 * A third-party sign-in that runs the provider's login page in a web view shown over the screen;
 * the code the page redirects with becomes the credentials.
 */
public abstract class WebViewBasedProvider implements Provider {

    /**
     * The screen the login page is shown over.
     */
    public static class ActivityWrapper {
        private final Activity activity;

        public ActivityWrapper(Activity activity) {
            this.activity = activity;
        }

        public Context getContext() {
            return activity;
        }

        public FragmentManager getSupportFragmentManager() {
            // The cast requires the wrapped activity to be a FragmentActivity; any other Activity
            // throws ClassCastException here.
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
    }

    /**
     * Holds the login view over the screen.
     */
    public static class LoginFragment extends Fragment {
        /**
         * Set by getCredentials before the fragment is added, because onCreateView only returns
         * this view and never builds one.
         */
        private View view;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return view;
        }
    }

    private final ActivityWrapper activityWrapper;

    protected WebViewBasedProvider(ActivityWrapper activityWrapper) {
        this.activityWrapper = activityWrapper;
    }

    /**
     * The provider's login page, which answers by loading redirectUrl with the code and the state.
     */
    protected abstract String getLoginUrl(Context context, String redirectUrl, String state);

    @Override
    public void getCredentials(final ProviderListener callback) {
        final LoginFragment fragment = new LoginFragment();
        GoogleAuthenticationView view = new GoogleAuthenticationView(activityWrapper.getContext());
        // A new random UUID on each call, given both to the view and to the login address.
        String state = UUID.randomUUID().toString();
        view.setState(state);
        view.setFragment(fragment);
        view.setListener(new BaseAuthenticationWebView.Listener() {
            @Override
            public void onVerifierReceived(String verifier) {
                // The fragment is removed before the callback runs, so the listener is called with
                // the login view already gone.
                activityWrapper.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                callback.onCredentialsReceived(WebViewBasedProvider.this, new AccessTokenCredentials(verifier, null));
            }

            @Override
            public void onError(String message) {
                // Every error from the view is reported as NETWORK_ERROR, whatever its cause.
                callback.onError(ErrorResponse.TYPE.NETWORK_ERROR, message);
            }
        });
        // Must be set before the commit below, because the fragment returns this view when it is
        // created.
        fragment.view = view;
        activityWrapper.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The page is loaded after the add is committed. Because commit is asynchronous, the view
        // may start loading before it is attached.
        view.loadUrl(getLoginUrl(activityWrapper.getContext(), view.getRedirectUrl(), state));
    }
}
