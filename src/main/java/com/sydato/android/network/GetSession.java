/*
 * Signs a user in through ApiRequestAsync with the given credentials and provider, then routes the
 * outcome to a Listener. getRequest builds a LoginRequest carrying the credentials as a query, the
 * provider name and the app package as bundle id. On success the returned user data is stored
 * through AppStateUtil before onFinished is called. On error, the response type and the provider
 * decide between onError and onNeedCreateUser, and a cancel is reported as onFinished.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.CreateUserDataImpl;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.ToastUtil;

public class GetSession extends ApiRequestAsync<UserSignInResponse> {
    public interface Listener {
        void onFinished();
        void onError(ErrorResponse error);
        void onNeedCreateUser(CreateUserData createUserData);
    }

    private final Credentials credentials;
    private final Provider provider;
    /**
     * May be null; every callback checks it first.
     */
    private final Listener listener;
    private final Context context;

    public GetSession(Credentials credentials, Provider provider, Listener listener, Context context) {
        this.credentials = credentials;
        this.provider = provider;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected ApiRequest<UserSignInResponse> getRequest() {
        return makeRequest(credentials);
    }

    @Override
    protected void onSuccess(UserSignInResponse response) {
        AppStateUtil.onUserSignedIn(response.getData(), context);
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * The connection message is shown even when no listener is set.
     */
    @Override
    protected void onError(ErrorResponse error) {
        if (error.getType() == ErrorResponse.TYPE.NETWORK_ERROR) {
            ToastUtil.showToastCenter(context, R.string.ERROR_CHECK_CONNECTION);
        }

        if (listener != null) {
            // For the built-in provider only DOES_NOT_EXIST leads to account creation, with empty
            // InitialData; NOT_AUTHORIZED, INVALID_INPUT and every other type go to onError.
            if (provider.getProvider().equals("guidebook")) {
                if (error.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED ||
                        error.getType() == ErrorResponse.TYPE.INVALID_INPUT) {
                    listener.onError(error);
                } else if (error.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST) {
                    listener.onNeedCreateUser(makeUserData(new ErrorResponse.ErrorDoesNotExistData.InitialData()));
                } else {
                    listener.onError(error);
                }
            } else {
                // Other providers need the DOES_NOT_EXIST_DATA type, whose response is cast to
                // ErrorDoesNotExistData to pass on the server's initial data.
                if (error.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST_DATA) {
                    ErrorResponse.ErrorDoesNotExistData.InitialData data = ((ErrorResponse.ErrorDoesNotExistData) error).getData();
                    listener.onNeedCreateUser(makeUserData(data));
                } else {
                    listener.onError(error);
                }
            }
        }
    }

    @Override
    protected void onCancel() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    private LoginRequest makeRequest(Credentials credentials) {
        LoginRequest request = new LoginRequest();
        request.setCredentials(credentials.toQuery());
        request.setProvider(provider.getProvider());
        request.setBundleId(context.getPackageName());

        return request;
    }

    /**
     * Carries the provider and credentials used for sign-in together with the initial data for the
     * create-user flow.
     */
    private CreateUserDataImpl makeUserData(ErrorResponse.ErrorDoesNotExistData.InitialData data) {
        CreateUserDataImpl result = new CreateUserDataImpl();
        result.setProvider(provider);
        result.setCredentials(credentials);
        result.setData(data);

        return result;
    }
}
