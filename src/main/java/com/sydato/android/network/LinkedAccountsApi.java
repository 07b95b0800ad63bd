/*
 * Thin blocking wrapper over AccountApi. Each call reads the session token when it runs, so it
 * always uses the current sign-in.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.UserAccount;

import support_retrofit.mime.TypedString;

/**
 * Links and unlinks the signed-in user's third-party accounts; blocking calls.
 */
public class LinkedAccountsApi {

    private final Context context;
    private final AccountApi api;

    public LinkedAccountsApi(Context context) {
        this.context = context;
        // The API client is created once per instance.
        this.api = ApiUtil.newApi(context);
    }

    public LinkAccountResponse link(String provider, String bundleId, Credentials credentials) {
        // Provider, bundle id and the credentials' query string each become a text part; for
        // example, GuidebookCredentials contributes its email and password query.
        return api.linkAccount(SessionState.getInstance(context).getData(), new TypedString(provider),
                new TypedString(bundleId), new TypedString(credentials.toQuery()));
    }

    public LinkAccountResponse unlink(UserAccount account) {
        // The account is identified by its provider and uuid.
        return api.unlinkAccount(SessionState.getInstance(context).getData(), account.getProvider(), account.getUuid());
    }
}
