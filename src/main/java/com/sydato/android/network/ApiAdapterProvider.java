/*
 * Lazily builds and caches one Retrofit 2 instance whose OkHttp client adds the ApiUtils headers
 * to every request, with the base URL read from Settings.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiAdapterProvider {

    /**
     * Built on the first get and reused afterwards, so the context and API host captured then stay
     * in effect for later callers.
     */
    private static Retrofit adapter;

    public static Retrofit get(final Context context) {
        if (adapter == null) adapter = init(context);
        return adapter;
    }

    private static Retrofit init(final Context context) {
        OkHttpClient okHttpClient = new OkHttpClient();

        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(ApiUtils.setHeaders(chain.request().newBuilder(), context));
            }
        });

        // GsonConverterFactory.create() uses a default Gson, so the custom deserializers and date
        // format in ApiUtil.GSON do not apply to APIs made here.
        return new Retrofit.Builder()
                .baseUrl(Settings.getAPIHost(context))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
