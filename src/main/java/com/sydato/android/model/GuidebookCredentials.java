/*
 * Holds the email and password used to sign in with the app's own provider, and turns them into
 * the credentials string that requests send.
 */
package com.sydato.android.model;

/**
 * Email and password of an account of the app's own provider.
 */
public class GuidebookCredentials extends Credentials {

    private final String email;
    private final String password;

    public GuidebookCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toQuery() {
        // Passes names and values alternately to the inherited helper, email first and password
        // second.
        return toQuery("email", email, "password", password);
    }
}
