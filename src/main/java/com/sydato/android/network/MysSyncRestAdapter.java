/*
 * Builds one shared Retrofit RestAdapter on first use and returns that same instance afterwards.
 * It uses an OkHttp client with Stetho enabled, a 300-second read timeout, full request logging,
 * and the API host from settings.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.stetho.Stetho;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import support_retrofit.RestAdapter;
import support_retrofit.client.OkClient;

public class MysSyncRestAdapter {

    private static RestAdapter adapter = null;

    /**
     * The endpoint is read from settings only on the first call; later calls ignore the context
     * and any change to the host setting.
     */
    public static RestAdapter getInstance(Context context) {
        if (adapter == null) {
            OkHttpClient client = new OkHttpClient();
            Stetho.enable(client);
            client.setReadTimeout(300, TimeUnit.SECONDS);
            OkClient okClient = new OkClient(client);
            adapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .setEndpoint(Settings.getAPIHost(context))
                    .setClient(okClient)
                    .build();
        }
        return adapter;
    }
}
