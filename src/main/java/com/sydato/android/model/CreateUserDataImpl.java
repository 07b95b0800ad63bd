/*
 * Mutable holder behind CreateUserData. Its fields start null and are filled through setters
 * before it is handed on, and the next screen reads it through the read-only interface.
 */
package com.sydato.android.model;

import com.sydato.android.ui.view.Provider;

/**
 * Posted as a sticky event to carry sign-up data from one screen to the next.
 */
public class CreateUserDataImpl implements CreateUserData {

    /**
     * The three fields are independent; none of the setters checks or fills the others.
     */
    private Provider provider;
    private Credentials credentials;
    private ErrorResponse.ErrorDoesNotExistData.InitialData initialData;

    @Override
    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public ErrorResponse.ErrorDoesNotExistData.InitialData getInitialData() {
        return initialData;
    }

    /**
     * The setter for initialData, named setData; it replaces any earlier value, including with
     * null.
     */
    public void setData(ErrorResponse.ErrorDoesNotExistData.InitialData initialData) {
        this.initialData = initialData;
    }
}
