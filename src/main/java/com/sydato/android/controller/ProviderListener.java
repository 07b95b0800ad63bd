/*
 * Callback that a Provider's getCredentials reports to. It gets success with the credentials and
 * the provider that got them, a cancel, or an error with its type and message.
 */
package com.sydato.android.controller;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

/**
 * Told what a sign-in provider's request for credentials came to.
 */
public interface ProviderListener {
    void onCredentialsReceived(Provider provider, Credentials credentials);

    void onCancelled();

    void onError(ErrorResponse.TYPE type, String message);
}
