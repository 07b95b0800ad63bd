/*
 * Builds Retrofit API proxies that share one Gson with custom deserializers for the response
 * models. Each newApi or newBuilderApi call builds a fresh Retrofit and OkHttp client. The
 * client's interceptors depend on the static DEBUG flag at that moment and on whether the URL
 * equals BASE_URL_DEFAULT. Debug adds body logging and a check that throws ApiResponseException on
 * any non-2xx status. Requests to the default host get the app id header, but only when debug is
 * off at request time.
 */
package com.sydato.android.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ErrorResponseDeserializer;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.model.ScheduleConnectionsResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.parsing.GuideDetailsResponseDeserializer;
import com.sydato.android.parsing.RecommendGuidesResponseDeserializer;
import com.sydato.android.parsing.SaveProfileResponseDeserializer;
import com.sydato.android.parsing.ScheduleConnectionsResponseDeserializer;
import com.sydato.android.parsing.UserSignInResponseDataDeserializer;
import com.sydato.android.rest.payload.LikePayload;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    /**
     * Computed once when the class loads from the API host setting; it is public and non-final, so
     * other code can reassign it.
     */
    public static String BASE_URL_DEFAULT = Settings.getAPIHost(GuidebookApplication.INSTANCE) + "/";
    /**
     * kk is the 1–24 hour field, so midnight is written and parsed as 24, not 00. LikePayload
     * serves as its own type adapter.
     */
    private static final Gson DEFAULT_GSON = new GsonBuilder()
        .registerTypeAdapter(UserSignInResponse.Data.class, new UserSignInResponseDataDeserializer())
        .registerTypeAdapter(SaveProfileResponse.class, new SaveProfileResponseDeserializer())
        .registerTypeAdapter(ErrorResponse.class, new ErrorResponseDeserializer())
        .registerTypeAdapter(ScheduleConnectionsResponse.class, new ScheduleConnectionsResponseDeserializer())
        .registerTypeAdapter(GuideDetailsResponseDeserializer.GuideDetailsResponse.class, new GuideDetailsResponseDeserializer())
        .registerTypeAdapter(RecommendGuidesResponseDeserializer.RecommendGuidesResponse.class, new RecommendGuidesResponseDeserializer())
        .registerTypeAdapter(LikePayload.class, new LikePayload())
        .setDateFormat("yyyy'-'MM'-'dd'T'kk:mm:ss")
        .create();

    /**
     * DEBUG is read on every request, not when the client is built, so setDebug changes the
     * headers of clients that already exist.
     */
    private static final Interceptor BUILDER_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request req = chain.request();

            if (!DEBUG) {
                req = req.newBuilder().addHeader(
                    "x-gb-appid",
                    GuidebookApplication.INSTANCE.getResources().getString(R.string.app_id)
                ).build();
            }

            return chain.proceed(req);
        }
    };

    private static final Interceptor DEBUG_RESPONSE_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return checkResponseCode(chain.proceed(chain.request()));
        }

        private Response checkResponseCode(Response response) throws RestClient.ApiResponseException {
            // Anything outside 200–299 throws, for example 304 or 404, while 204 passes. Because
            // the exception is unchecked, it surfaces to the caller of the call.
            if (response.code() < 200 || response.code() >= 300) {
                throw new ApiResponseException(
                    response.request().method(),
                    response.request().url().toString(),
                    response.code(),
                    response.message()
                );
            }

            return response.newBuilder().build();
        }
    };

    private static boolean DEBUG= false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static class ApiResponseException extends RuntimeException {
        public ApiResponseException(String method, String url, int code, String message) {
            super(String.format(
                "ApiResponseException: %s %s\nCode: %d\nMessage: %s",
                method,
                url,
                code,
                message
            ));
        }
    }

    /**
     * No caching: every call builds a new Retrofit and OkHttp client.
     */
    public static <T> T newApi(final Class<T> clazz, String baseUrl) {
        return initializeRetrofit(baseUrl).create(clazz);
    }

    public static <T> T newBuilderApi(final Class<T> clazz) {
        return initializeRetrofit(BASE_URL_DEFAULT).create(clazz);
    }

    public static Gson getGson() {
        return DEFAULT_GSON;
    }

    private static Retrofit initializeRetrofit(String url) {
        return new Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create(DEFAULT_GSON))
            .client(initializeOkHttpClient(url))
            .build();
    }

    private static OkHttpClient initializeOkHttpClient(String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The logger is added before the status check, so it wraps the check and logs each request
        // before the check can throw.
        if (DEBUG) {
            okhttp3.logging.HttpLoggingInterceptor httpInterceptor = new okhttp3.logging.HttpLoggingInterceptor();

            httpInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpInterceptor);
            builder.addInterceptor(DEBUG_RESPONSE_INTERCEPTOR);
        }

        if (url != null && !url.isEmpty() && url.equals(BASE_URL_DEFAULT)) {
            builder.addInterceptor(BUILDER_INTERCEPTOR);
        }

        return builder.build();
    }
}
