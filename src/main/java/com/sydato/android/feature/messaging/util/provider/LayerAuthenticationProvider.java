/*
 * Adds to Layer's authentication listener the means to set credentials of type T and a callback
 * for the outcome; both setters return the provider so calls can be chained. MessagingHelper sets
 * both before it asks the client to authenticate.
 */
package com.sydato.android.feature.messaging.util.provider;

import android.app.Activity;

import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerAuthenticationListener;

/**
 * Authenticates the Layer client with credentials of type T and tells the callback the outcome.
 */
public interface LayerAuthenticationProvider<T> extends LayerAuthenticationListener {

    LayerAuthenticationProvider<T> setCredentials(T credentials);

    boolean hasCredentials();

    LayerAuthenticationProvider<T> setCallback(Callback callback);

    /**
     * Sends the user to sign in when Layer cannot be authenticated; true when the login was taken
     * care of.
     */
    boolean routeLogin(LayerClient layerClient, String layerAppId, Activity activity);

    /**
     * onSuccess gets the authenticated user id and onError a message; both get the provider that
     * reported.
     */
    interface Callback {
        void onSuccess(LayerAuthenticationProvider provider, String userId);

        void onError(LayerAuthenticationProvider provider, String error);
    }
}
