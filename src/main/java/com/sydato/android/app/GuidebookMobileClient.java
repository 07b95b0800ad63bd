/*
 * Lazily creates and caches a single DataSource built from an OkHttp client with Stetho enabled, a
 * default Gson converter and the API host from Settings.
 */
package com.sydato.android.app;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.stetho.Stetho;
import com.sydato.cache.DataSource;
import com.squareup.okhttp.OkHttpClient;

import retrofit.GsonConverterFactory;

public class GuidebookMobileClient {
    private static DataSource client;

    public static DataSource get(Context context) {
        // The context and host are used only on first creation; later calls return the cached
        // instance whatever context they pass.
        if (client == null) {
            Gson gson = new GsonBuilder()
                    .create();
            OkHttpClient okHttpClient = new OkHttpClient();
            Stetho.enable(okHttpClient);
            client = DataSource.create(context, okHttpClient, GsonConverterFactory.create(gson), Settings.getAPIHost(context));
        }
        return client;
    }
}
