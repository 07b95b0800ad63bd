/*
 * Builds Retrofit service proxies for the admin endpoints: each public getter asks getRetrofit for
 * a new Retrofit instance aimed at the builder host and creates the requested interface from it.
 * Nothing is cached, so each call builds a new OkHttp client and Retrofit. The host is read
 * through GuidebookApplication.INSTANCE, so that must already be set.
 */
package com.sydato.android.admin.util;

import com.sydato.android.admin.notifications.util.NotificationApi;
import com.sydato.android.admin.sessions.util.LocationsApi;
import com.sydato.android.admin.sessions.util.ScheduleApi;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.rest.RestClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdminAPIUtil {

    public static AdminApi getAdminApi() {
        return getRetrofit().create(AdminApi.class);
    }

    public static NotificationApi getNotificationApi() {
        return getRetrofit().create(NotificationApi.class);
    }

    public static LocationsApi getLocationsApi() {
        return getRetrofit().create(LocationsApi.class);
    }

    public static ScheduleApi getScheduleApi() {
        return getRetrofit().create(ScheduleApi.class);
    }

    private static Retrofit getRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request from these proxies passes through RestClient's request interceptor, built
        // here with the flag true.
        builder.addInterceptor(new RestClient.ClientRequestInterceptor(true));
        // The trailing slash is added because Retrofit needs a base URL ending in '/' so relative
        // paths such as api/guides/{id} resolve beneath it.
        return new Retrofit.Builder()
                .baseUrl(Settings.getBuilderHost(GuidebookApplication.INSTANCE) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
    }
}
