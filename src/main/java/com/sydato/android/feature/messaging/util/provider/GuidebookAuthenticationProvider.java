/*
 * Supplies identity to the Layer SDK. It stores an app id and user id in private SharedPreferences
 * and answers Layer authentication challenges with an identity token fetched through MessagingApi,
 * using the session data from SessionState. Outcomes reach the optional Callback: onAuthenticated
 * reconnects the client and reports success, while a failed challenge or an SDK error reports an
 * error string. setCredentials must run before a challenge arrives, or respondToChallenge finds
 * nothing stored and the challenge fails.
 */
package com.sydato.android.feature.messaging.util.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.MessagingApi;
import com.sydato.android.rest.payload.LayerAuthPayload;
import com.sydato.android.rest.response.LayerAuthResponse;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

public class GuidebookAuthenticationProvider implements LayerAuthenticationProvider<GuidebookAuthenticationProvider.Credentials> {
    /**
     * Preference file named after the class's simple name, with mode 0 (private). It holds the
     * keys "appId" and "userId".
     */
    private final SharedPreferences preferences;

    private Callback callback;
    private RestClient restClient;
    private Context context;

    public GuidebookAuthenticationProvider(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(GuidebookAuthenticationProvider.class.getSimpleName(), 0);
        restClient = new RestClient();
    }

    @Override
    public LayerAuthenticationProvider<Credentials> setCredentials(Credentials credentials) {
        // Null clears both keys, so hasCredentials turns false afterwards. commit writes
        // synchronously, so the values are in place before this method returns.
        if (credentials == null) {
            preferences.edit().clear().commit();
        } else {
            preferences.edit()
                    .putString("appId", credentials.getLayerAppId())
                    .putString("userId", credentials.getUserId())
                    .commit();
        }
        return this;
    }

    @Override
    public boolean hasCredentials() {
        // Checks only "appId", so it returns true even when the stored user id is null.
        return preferences.contains("appId");
    }

    @Override
    public LayerAuthenticationProvider<Credentials> setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onAuthenticated(LayerClient client, String s) {
        client.connect();

        // Notify listeners
        if (callback != null) {
            this.callback.onSuccess(this, s);
        }
    }

    @Override
    public void onDeauthenticated(LayerClient layerClient) {

    }

    @Override
    public void onAuthenticationChallenge(LayerClient client, String nonce) {
        // False covers both missing stored credentials and a failed token request; in either case
        // the callback receives the same message.
        if (respondToChallenge(client, nonce)) return;

        if (callback != null) {
            callback.onError(this, "error retrieving identity token");
        }
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException e) {
        String error = "Failed to authenticate with Layer: " + e.getMessage();

        if (callback != null) {
            callback.onError(this, error);
        }
    }

    @Override
    public boolean routeLogin(LayerClient layerClient, String s, Activity activity) {
        if (s == null) {
            return true;
        }

        if (layerClient == null || !layerClient.isAuthenticated()) {
            if (layerClient != null && hasCredentials()) {
                return true;
            } else {
                Intent intent = new Intent(activity, SignUpForkActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Both stored values must be non-null. The payload pairs the stored user id with Layer's
     * nonce. A null result or any type other than LayerAuthResponse returns false, and the token
     * is handed back to the client only on success.
     */
    private boolean respondToChallenge(LayerClient client, String nonce) {
        Credentials credentials = new Credentials(preferences.getString("appId", null),
                preferences.getString("userId", null));

        if (credentials.getUserId() == null || credentials.getLayerAppId() == null) {
            return false;
        }

        Object response = restClient.requestSync(MessagingApi.class, "getLayerIdentityToken",
                SessionState.getInstance(context).getData(), new LayerAuthPayload(
                        preferences.getString("userId", null), nonce));
        if (response == null || !(response instanceof LayerAuthResponse)) {
            return false;
        }

        client.answerAuthenticationChallenge(((LayerAuthResponse) response).getIdentityToken());
        return true;
    }

    /**
     * Immutable pair of a Layer app id and a user id, written to preferences by setCredentials.
     */
    public static class Credentials {
        private final String layerAppId;
        private final String userId;

        /**
         * A Uri app id contributes only its last path segment; a null Uri gives a null app id.
         */
        public Credentials(Uri appId, String userId) {
            this(appId == null ? null : appId.getLastPathSegment(), userId);
        }

        /**
         * A string containing a slash keeps only what follows the last slash, so "a/b/c" becomes
         * "c", and a trailing slash ("a/") leaves an empty string.
         */
        public Credentials(String appId, String userId) {
            if (appId == null) {
                appId = null;
            } else if (appId.contains("/")) {
                // Keep only the part after the last slash if we got back a URI.
                appId = appId.substring(appId.lastIndexOf("/") + 1);
            }
            this.layerAppId = appId;
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public String getLayerAppId() {
            return layerAppId;
        }
    }
}
