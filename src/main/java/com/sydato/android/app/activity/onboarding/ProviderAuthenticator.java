/*
 * Runs a provider sign-in in two steps. startAuthentication asks the provider for credentials, and
 * the received credentials start a GetSession request whose outcome arrives through the GetSession
 * callbacks. Each outcome is passed on to the listener from setAuthListener, which must be set
 * before starting. A cancellation and both kinds of error end in onFailure.
 */
package com.sydato.android.app.activity.onboarding;

import android.content.Context;

import com.sydato.android.controller.ProviderListener;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.GetSession;
import com.sydato.android.ui.view.Provider;

/**
 * Signs in with a provider from the onboarding screen: asks the provider for credentials, then
 * logs in with them; an unknown account asks for the user to be created.
 */
public class ProviderAuthenticator implements ProviderListener, GetSession.Listener {

    public interface Listener {
        void onError(ErrorResponse result);

        void onSuccess(Provider provider);

        void onFailure();

        void onLoading(boolean loading);

        void onNeedCreateUser(CreateUserData result);
    }

    private final Context context;
    private final Provider provider;
    private Listener listener;

    public ProviderAuthenticator(Context context, Provider provider) {
        this.context = context;
        this.provider = provider;
    }

    public void setAuthListener(Listener listener) {
        this.listener = listener;
    }

    public void startAuthentication() {
        // Loading is reported as on here. Only onFinished and onNeedCreateUser report it as off
        // again.
        listener.onLoading(true);
        provider.getCredentials(this);
    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        // Both the request and the API are given the application context.
        new GetSession(credentials, provider, this, context.getApplicationContext())
                .execute(ApiUtil.newApi(context.getApplicationContext()));
    }

    @Override
    public void onCancelled() {
        listener.onFailure();
    }

    @Override
    public void onError(ErrorResponse.TYPE type, String message) {
        listener.onFailure();
    }

    @Override
    public void onFinished() {
        listener.onLoading(false);
        listener.onSuccess(provider);
    }

    @Override
    public void onError(ErrorResponse error) {
        // A session error reaches the listener twice: first with its details, then as a general
        // failure.
        listener.onError(error);
        listener.onFailure();
    }

    @Override
    public void onNeedCreateUser(CreateUserData createUserData) {
        listener.onLoading(false);
        listener.onNeedCreateUser(createUserData);
    }
}
