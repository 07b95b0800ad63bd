/*
 * Read-only view of sign-up data, so the screens that consume it cannot change it;
 * CreateUserDataImpl supplies the setters.
 */
package com.sydato.android.model;

import com.sydato.android.ui.view.Provider;

/**
 * What the sign-up screens need to create a user: the provider, its credentials and the profile
 * data the server already knows.
 */
public interface CreateUserData {

    Provider getProvider();

    Credentials getCredentials();

    /**
     * The profile data comes from an ErrorResponse.ErrorDoesNotExistData, so it is only present
     * when the server answered with that error.
     */
    ErrorResponse.ErrorDoesNotExistData.InitialData getInitialData();
}
