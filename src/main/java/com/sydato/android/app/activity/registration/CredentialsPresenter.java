/*
 * Declares the callbacks CredentialsInteractor uses to report a sign-in attempt back to its
 * presenter: format errors, authentication results, a needed account creation and loading changes.
 * The nested event classes carry no data.
 */
package com.sydato.android.app.activity.registration;

import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.ErrorResponse;

public interface CredentialsPresenter {
    class BackEvent extends Event {}
    class NeedCreateUserEvent extends Event {}

    void needCreateUser(CreateUserData createUserData);
    void credentialsFormatFailed(int type);
    void credentialsSuccessful();
    void credentialsAuthenticationFailed(ErrorResponse.TYPE error, String message);
    void credentialsReceived(String provider);
    void updateData(Boolean isLoading);
}
