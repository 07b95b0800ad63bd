/*
 * Runs sign-in for a presenter. Credentials come either from a typed email and password or from a
 * Provider that calls back through ProviderListener, and both routes meet in
 * onCredentialsReceived, which starts a GetSession request. GetSession reports back through
 * onFinished, onNeedCreateUser or onError, and each of these is passed straight to the presenter.
 * currentProvider keeps the last provider used so the presenter can read it after success.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;

import com.sydato.android.controller.ProviderListener;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.GetSession;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;

public class CredentialsInteractor implements ProviderListener, GetSession.Listener {
    private CredentialsPresenter presenter;
    private Context context;
    private AccountApi api;
    private boolean validateCredentials;
    private Provider currentProvider;

    public static final int FORMAT_ERROR_TYPE_EMAIL = 100;
    public static final int FORMAT_ERROR_TYPE_PASSWORD = 200;

    /**
     * shouldValidateCredentials turns the local checks in validateFormat on or off.
     */
    public CredentialsInteractor(Context context, CredentialsPresenter presenter, boolean shouldValidateCredentials) {
        this.context = context;
        this.presenter = presenter;
        api = ApiUtil.newApi(context.getApplicationContext());
        validateCredentials = shouldValidateCredentials;
    }

    /**
     * A format failure is reported to the presenter and ends here: currentProvider is left
     * unchanged and no request is sent.
     */
    public void submitCredentials(Provider provider, String email, String password) {
        if (validateFormat(email, password)) {
            currentProvider = provider;
            onCredentialsReceived(provider, new GuidebookCredentials(email, password));
        }
    }

    public void requestProviderCredentials(Provider provider) {
        currentProvider = provider;
        provider.getCredentials(this);
    }

    public Provider getCurrentProvider() {
        return currentProvider;
    }

    @Override
    public void onFinished() {
        presenter.credentialsSuccessful();
    }

    @Override
    public void onNeedCreateUser(CreateUserData createUserData) {
        presenter.needCreateUser(createUserData);
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        this.onError(errorResponse.getType(), errorResponse.getMessage());
    }

    /**
     * Cancellation is dropped, and the presenter gets no callback.
     */
    @Override
    public void onCancelled() {

    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials){
        // With a null context nothing happens, not even the presenter callback.
        if(context != null) {
            presenter.credentialsReceived(provider.getProvider());
            new GetSession(credentials, provider, this, context.getApplicationContext()).execute(api);
        }
    }

    @Override
    public void onError(ErrorResponse.TYPE errorType, String message) {
        presenter.credentialsAuthenticationFailed(errorType, message);
    }

    /**
     * Returns true at once when validation is off. Otherwise the email is checked before the
     * password, so only the first failure is reported. The password needs eight or more
     * characters, no whitespace, at least one letter and at least one non-letter. "abcdefg1"
     * passes; "abcdefgh" and "abc 1234x" fail.
     */
    private boolean validateFormat(String email, String password) {
        boolean isValid = true;
        if (validateCredentials) {
            if (!AccountUtil.validateEmail(email)) {
                presenter.credentialsFormatFailed(FORMAT_ERROR_TYPE_EMAIL);
                isValid = false;
            } else if (!password.matches("^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$")) {
                presenter.credentialsFormatFailed(FORMAT_ERROR_TYPE_PASSWORD);
                isValid = false;
            }
        }
        return isValid;
    }
}
