/*
 * Runs a link call through RequestQueue. execute runs on the background thread and calls
 * LinkedAccountsApi; then onSuccess or onError passes the outcome to the Listener on the main
 * thread.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.rest.model.UserAccount;

import support_retrofit.RetrofitError;

/**
 * Links a third-party account to the signed-in user; an error carries the server's status line,
 * e.g. "409 CONFLICT" when the account belongs to another user.
 */
public class LinkAccountRequest implements Request<LinkAccountResponse, String> {

    public interface Listener {
        void onLinkSuccess(UserAccount userAccount);
        void onLinkError(String message);
    }

    private final Context context;
    private final String provider;
    private final Credentials credentials;
    private final LinkedAccountsApi api;
    private final Listener listener;

    public LinkAccountRequest(Context context, String provider, Credentials credentials, LinkedAccountsApi api, Listener listener) {
        this.context = context;
        this.provider = provider;
        this.credentials = credentials;
        this.api = api;
        this.listener = listener;
    }

    @Override
    public Response<LinkAccountResponse, String> execute() {
        try {
            // The app's package name is sent as the bundle id.
            return Response.success(api.link(provider, context.getPackageName(), credentials));
        } catch (RetrofitError e) {
            // The RetrofitError's message becomes the error text; no response body is parsed.
            return Response.error(e.getMessage());
        }
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onSuccess(LinkAccountResponse response) {
        // Only the account is passed on, not the whole response.
        listener.onLinkSuccess(response.getData());
    }

    @Override
    public void onError(String errorMessage) {
        listener.onLinkError(errorMessage);
    }
}
