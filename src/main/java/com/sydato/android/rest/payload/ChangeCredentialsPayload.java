/*
 * Immutable request body for a password change, holding the account email, the current password
 * and the new one.
 */
package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of changing the password of an account (AccountApi.changeCredentials).
 */
public class ChangeCredentialsPayload {
    private final String email;
    private final String password;
    /**
     * Only this field is renamed; Gson writes the other two under their field names, email and
     * password.
     */
    @SerializedName("new_password")
    private final String newPassword;

    public ChangeCredentialsPayload(String email, String password, String newPassword) {
        this.email = email;
        this.password = password;
        this.newPassword = newPassword;
    }
}
