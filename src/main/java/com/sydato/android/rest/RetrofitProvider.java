package com.sydato.android.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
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

import okhttp3.ab;
import okhttp3.t;
import okhttp3.w;
import okhttp3.z;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    public static String BASE_URL_DEFAULT = "https://builder.sydato.com/";
    /**
     * The date format uses kk, so hours run 1 to 24 rather than 0 to 23.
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
     * Adds the app id header only outside debug; in debug requests go without it.
     */
    private static final t BUILDER_INTERCEPTOR = new t() {
        @Override
        public ab intercept(a_2 chain) throws IOException {
            z req = chain.a();

            if (!DEBUG) {
                req = req.e().b(
                    "x-gb-appid",
                    GuidebookApplication.INSTANCE.getResources().getString(R.string.app_id)
                ).a();
            }

            return chain.a(req);
        }
    };

    private static final t DEBUG_RESPONSE_INTERCEPTOR = new t() {
        @Override
        public ab intercept(a_2 chain) throws IOException {
            return checkResponseCode(chain.a(chain.a()));
        }

        private ab checkResponseCode(ab response) throws RestClient.ApiResponseException {
            // In debug any status outside 200 to 299 throws, carrying method, URL, code and
            // message.
            if (response.b() < 200 || response.b() >= 300) {
                throw new ApiResponseException(
                    response.a().b(),
                    response.a().a().toString(),
                    response.b(),
                    response.d()
                );
            }

            return response.h().a();
        }
    };

    /**
     * Read when each client is built, so changing it affects only APIs created afterwards.
     */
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
     * Builds a fresh Retrofit and OkHttp client on every call; nothing is cached.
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

    private static w initializeOkHttpClient(String url) {
        w.a_2 builder = new w.a_2();

        if (DEBUG) {
            okhttp3.a.a_2 httpInterceptor = new okhttp3.a.a_2();

            httpInterceptor.a(okhttp3.a.a_2.a_3.BODY);
            builder.a(httpInterceptor);
            builder.a(DEBUG_RESPONSE_INTERCEPTOR);
        }

        // The app id interceptor is attached only when the URL exactly equals the default builder
        // URL, so a trailing slash difference omits it.
        if (url != null && !url.isEmpty() && url.equals(BASE_URL_DEFAULT)) {
            builder.a(BUILDER_INTERCEPTOR);
        }

        return builder.a();
    }
}
