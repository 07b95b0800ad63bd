/*
 * Credentials variant built from an OAuth access token and an email. Both are passed to the shared
 * toQuery helper, which drops null values.
 */
package com.sydato.android.model;

/**
 * Access token from an OAuth 2 provider, with the email the user gave.
 */
public class AccessTokenCredentials extends Credentials {

    private final String accessToken;
    private final String email;

    public AccessTokenCredentials(String accessToken, String email) {
        this.accessToken = accessToken;
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toQuery() {
        // A null email is skipped by the helper. For example, token abc with no email yields
        // access_token=abc.
        return toQuery("access_token", accessToken, "email", email);
    }
}
