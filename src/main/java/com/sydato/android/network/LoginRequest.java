/*
 * Holds the three login fields as plain strings and wraps each one as a text part only when the
 * request runs.
 */
package com.sydato.android.network;

import com.sydato.android.model.UserSignInResponse;

import support_retrofit.mime.TypedString;

/**
 * Signs in with a provider's credentials (POST /ua/v1/login/).
 */
public class LoginRequest extends ApiRequest<UserSignInResponse> {

    private String credentials;
    private String provider;
    private String bundleId;

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    @Override
    protected UserSignInResponse executeRequest(AccountApi api) {
        // Setters are not checked, so a field that was never set reaches TypedString as null.
        return api.login(new TypedString(provider), new TypedString(bundleId), new TypedString(credentials));
    }
}
