/*
 * Carries an OAuth 1 token and secret plus an email, and turns them into the credentials string
 * that is sent to the server.
 */
package com.sydato.android.model;

/**
 * Token and secret from an OAuth 1 provider, with the email the user gave.
 */
public class OAuth1Credentials extends Credentials {

    private final String token;
    private final String secret;
    private final String email;

    public OAuth1Credentials(String token, String secret, String email) {
        this.token = token;
        this.secret = secret;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    @Override
    public String toQuery() {
        // The email goes into the query as well, though it has no getter; names and values
        // alternate.
        return toQuery("token", token, "secret", secret, "email", email);
    }
}
