/*
 * Static helper that queues a server logout without waiting for it.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.persistence.SessionState;

import support_retrofit.RetrofitError;

/**
 * Ends the signed-in user's session on the server (POST /ua/v1/logout/). The token is read now,
 * before the caller clears it; the call itself runs in the background and its outcome is ignored.
 */
public class LogoutUser {

    public static void logout(Context context) {
        final String token = SessionState.getInstance(context).getData();

        // Without a token there is no session, so no request is made.
        if (token != null) {
            // The application context is used, so the queued task holds no reference to the
            // caller's context.
            final AccountApi api = ApiUtil.newApi(context.getApplicationContext());
            new Task<Void>() {
                @Override
                protected Void execute() {
                    try {
                        api.logout(token, "");
                    } catch (RetrofitError e) {
                        // Failures are only printed and never reach the caller.
                        e.printStackTrace();
                    }
                    return null;
                }
            }.queue();
        }
    }
}
