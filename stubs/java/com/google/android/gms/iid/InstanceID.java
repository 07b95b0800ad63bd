// Stand-in for the Instance ID API of Google Play services (com.google.android.gms.iid, part of
// Google's push delivery, which cannot be reached from this machine). It gives each install a
// token of its own, made once and kept in the app's preferences, as the push service does; the
// app registers that token with its own server, and messages reach the app as the
// com.google.android.c2dm.intent.RECEIVE broadcast, as the push service sends them.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "com.google.android.gms.iid";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * This never touches the network or throws IOException. Play services fetches the token from
     * Google's servers and throws IOException when that fails.
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
