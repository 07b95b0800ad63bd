package com.sydato.android.controller;

import android.app.Activity;
import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

/**
 * A third-party sign-in that runs the provider's login page in a web view. The provider's sign-in
 * service is remote and out of reach here: asking for credentials reports it unreachable, so the
 * screens show their own error.
 */
public abstract class WebViewBasedProvider implements Provider {

    /**
     * The screen the login page would be shown over.
     */
    public static class ActivityWrapper {
        private final Activity activity;

        public ActivityWrapper(Activity activity) {
            this.activity = activity;
        }

        public Context getContext() {
            return activity;
        }
    }

    private final ActivityWrapper activityWrapper;

    protected WebViewBasedProvider(ActivityWrapper activityWrapper) {
        this.activityWrapper = activityWrapper;
    }

    @Override
    public void getCredentials(ProviderListener callback) {
        callback.onError(ErrorResponse.TYPE.NETWORK_ERROR,
                activityWrapper.getContext().getString(R.string.ERROR_CHECK_CONNECTION));
    }
}
