/*
 * Keeps the Layer client and its authentication provider in static fields, made on app start or by
 * the first MessagingHelper built, so every instance shares them. The provider is registered as
 * the client's authentication listener. authenticate gives it the current user's credentials and a
 * callback before asking the client to authenticate. deauthenticate clears the credentials and
 * ends the session.
 */
package com.sydato.android.feature.messaging.util;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.sydato.android.R;
import com.sydato.android.feature.messaging.util.provider.GuidebookAuthenticationProvider;
import com.sydato.android.feature.messaging.util.provider.LayerAuthenticationProvider;
import com.sydato.android.util.GlobalsUtil;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;

/**
 * Owns the app's one Layer client and signs the current user in and out of it. The Layer user id
 * is the user's user id; the app id comes from the layer_app_id setting.
 */
public class MessagingHelper {

    private static LayerClient layerClient;
    private static GuidebookAuthenticationProvider authenticationProvider;

    private final Context context;

    public static void onAppCreate(Application application) {
        initialize(application);
    }

    /**
     * Synchronized on the class, so two calls cannot interleave swapping the provider and the
     * client.
     */
    private static synchronized void initialize(Context context) {
        LayerClient client = LayerClient.newInstance(context, context.getString(R.string.layer_app_id));
        if (authenticationProvider != null) {
            client.unregisterAuthenticationListener(authenticationProvider);
        }
        // The provider keeps the application context, not an Activity.
        authenticationProvider = new GuidebookAuthenticationProvider(context.getApplicationContext());
        client.registerAuthenticationListener(authenticationProvider);
        layerClient = client;
    }

    public MessagingHelper(Context context) {
        // Stores the application context, which also goes to initialize when the client is not
        // built yet.
        this.context = context.getApplicationContext();
        if (layerClient == null) {
            initialize(this.context);
        }
    }

    public LayerClient getLayerClient() {
        return layerClient;
    }

    public void authenticate() {
        authenticate(null);
    }

    /**
     * Answers Layer's challenge for the current user; the callback hears the outcome.
     */
    public void authenticate(LayerAuthenticationProvider.Callback callback) {
        // With no current user, the provider keeps whatever credentials it had before. The
        // credentials pair a Uri parsed from the app id with the user's legacy id.
        if (GlobalsUtil.CURRENT_USER != null) {
            authenticationProvider.setCredentials(new GuidebookAuthenticationProvider.Credentials(
                    Uri.parse(context.getString(R.string.layer_app_id)), GlobalsUtil.CURRENT_USER.getIdLegacy()));
        }
        // Replaces any earlier callback; authenticate() passes null, which leaves no callback.
        authenticationProvider.setCallback(callback);
        layerClient.authenticate();
    }

    public void deauthenticate() {
        // Clears the credentials as well as the client session, so the next sign-in needs a
        // current user to set them again.
        authenticationProvider.setCredentials(null);
        layerClient.deauthenticate();
    }

    public int getUnreadMessageCount() {
        // Counts unread messages across all conversations; the Long count is narrowed to int.
        return layerClient.executeQueryForCount(Query.builder(Message.class)
                .predicate(new Predicate(Message.Property.IS_UNREAD, Predicate.Operator.EQUAL_TO, true))
                .build()).intValue();
    }
}
