/*
 * Immutable holder of the user returned after a profile save; only the constructor sets it.
 */
package com.sydato.android.model;

import com.sydato.android.rest.model.User;

/**
 * Response of saving the user's profile: the user as saved (see SaveProfileResponseDeserializer).
 */
public class SaveProfileResponse {

    private final User currentUser;

    public SaveProfileResponse(User currentUser) {
        this.currentUser = currentUser;
    }

    public User getCurrentUser() {
        return currentUser;
    }
}
