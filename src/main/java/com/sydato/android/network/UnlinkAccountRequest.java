/*
 * Calls the linked-accounts API on the worker thread to unlink one account and wraps the outcome
 * in a Response. On the main thread it then tells the listener about success, or passes on the
 * error's message.
 */
package com.sydato.android.network;

import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.rest.model.UserAccount;

import support_retrofit.RetrofitError;

/**
 * Unlinks one third-party account from the signed-in user.
 */
public class UnlinkAccountRequest implements Request<LinkAccountResponse, String> {

    public interface Listener {
        void onUnlinkSuccess();
        void onUnlinkError(String message);
    }

    private final UserAccount account;
    private final LinkedAccountsApi api;
    private final Listener listener;

    public UnlinkAccountRequest(UserAccount account, LinkedAccountsApi api, Listener listener) {
        this.account = account;
        this.api = api;
        this.listener = listener;
    }

    @Override
    public Response<LinkAccountResponse, String> execute() {
        try {
            return Response.success(api.unlink(account));
        } catch (RetrofitError e) {
            return Response.error(e.getMessage());
        }
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onSuccess(LinkAccountResponse response) {
        // The response body is received here, but the listener is only told that the unlink
        // succeeded.
        listener.onUnlinkSuccess();
    }

    @Override
    public void onError(String errorMessage) {
        listener.onUnlinkError(errorMessage);
    }
}
