/*
 * Builds and caches two HTTP stacks: a Retrofit 2 instance and a support_retrofit RestAdapter.
 * Both point at the host from Settings, add the ApiUtils headers to each request and convert with
 * the shared GSON. newApi, newPushApi and newPhotoApi create interfaces on the RestAdapter, while
 * newRetrofit2Api uses Retrofit. The builder methods are public so a caller can get the same setup
 * on a client of its own. parseError maps a RetrofitError onto an ErrorResponse.
 */
package com.sydato.android.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.sydato.android.parsing.UserProfileDeserializer;
import com.sydato.android.parsing.UserSignInResponseDataDeserializer;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.model.UserProfile;
import com.sydato.android.stetho.Stetho;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import support_retrofit.RestAdapter;
import support_retrofit.RetrofitError;
import support_retrofit.SupportRetrofitError;
import support_retrofit.client.Client;
import support_retrofit.client.OkClient;
import support_retrofit.converter.GsonConverter;

public class ApiUtil {

    /**
     * Registers the app's custom deserializers. In the date pattern, kk is the 1–24 hour field,
     * and because the pattern has no zone, dates are read in the device's default time zone.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(UserSignInResponse.Data.class, new UserSignInResponseDataDeserializer())
            .registerTypeAdapter(SaveProfileResponse.class, new SaveProfileResponseDeserializer())
            .registerTypeAdapter(ErrorResponse.class, new ErrorResponseDeserializer())
            .registerTypeAdapter(ScheduleConnectionsResponse.class, new ScheduleConnectionsResponseDeserializer())
            .registerTypeAdapter(GuideDetailsResponseDeserializer.GuideDetailsResponse.class, new GuideDetailsResponseDeserializer())
            .registerTypeAdapter(RecommendGuidesResponseDeserializer.RecommendGuidesResponse.class, new RecommendGuidesResponseDeserializer())
            .registerTypeAdapter(UserProfile.class, new UserProfileDeserializer())
            .setDateFormat("yyyy'-'MM'-'dd'T'kk:mm:ss")
            .create();

    /**
     * Error bodies go through the same GSON, so ErrorResponseDeserializer shapes them.
     */
    public static final SupportRetrofitError.Factory ERROR_FACTORY = new SupportRetrofitError.Factory(new GsonConverter(GSON));

    /**
     * Adapts ApiUtils.setHeaders to support_retrofit's interceptor hook, which runs for each
     * request sent through the RestAdapter.
     */
    private static class RequestInterceptor implements support_retrofit.RequestInterceptor {
        private final Context context;

        private RequestInterceptor(final Context context) {
            this.context = context;
        }

        @Override
        public void intercept(RequestFacade request) {
            ApiUtils.setHeaders(request, this.context);
        }
    }

    /**
     * Each adapter is created on first request and kept for the process; the Context passed on
     * later calls is ignored.
     */
    private static Retrofit retrofitSecure;
    private static RestAdapter adapterSecure;

    public static <T> T newRetrofit2Api(final Context context, Class<T> api) {
        return getSecureRetrofit(context).create(api);
    }

    public static AccountApi newApi(final Context context) {
        return getSecureRestAdapter(context).create(AccountApi.class);
    }

    public static <T> T newApi(final Context context, Class<T> api) {
        return getSecureRestAdapter(context).create(api);
    }

    public static GcmPushSubscriptionApi newPushApi(final Context context) {
        return getSecureRestAdapter(context).create(GcmPushSubscriptionApi.class);
    }

    public static PhotoApi newPhotoApi(final Context context) {
        return getSecureRestAdapter(context).create(PhotoApi.class);
    }

    /**
     * A network failure becomes NetworkError without reading any body. Otherwise the body is
     * decoded as ErrorResponse, and a null result or any exception during conversion yields
     * ErrorUnknown carrying the error's message.
     */
    public static ErrorResponse parseError(RetrofitError error) {
        final ErrorResponse errorResponse;
        if (error.isNetworkError()) {
            errorResponse = new ErrorResponse.NetworkError();
        } else {
            try {
                errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                if (errorResponse == null) {
                    return new ErrorResponse.ErrorUnknown(error.getMessage());
                }
            } catch (Exception e) {
                return new ErrorResponse.ErrorUnknown(error.getMessage());
            }
        }

        return errorResponse;
    }

    public static RestAdapter getSecureRestAdapter(Context context) {
        if (adapterSecure == null) {
            adapterSecure = initSecureRestAdapter(context);
        }
        return adapterSecure;
    }

    public static Retrofit getSecureRetrofit(Context context) {
        if (retrofitSecure == null) {
            retrofitSecure = initSecureRetrofit(context);
        }
        return retrofitSecure;
    }

    private static RestAdapter initSecureRestAdapter(final Context context) {
        return initRestAdapter(context);
    }

    private static Retrofit initSecureRetrofit(final Context context) {
        return init(context);
    }

    private static Retrofit init(final Context context) {
        return retrofitBuilder(context).build();
    }

    private static RestAdapter initRestAdapter(final Context context) {
        return compatBuilder(context).build();
    }

    /**
     * Each call creates a new OkHttp client with Stetho enabled, so builders made here share no
     * connection state.
     */
    public static Retrofit.Builder retrofitBuilder(final Context context) {
        final OkHttpClient client = new OkHttpClient();
        Stetho.enable(client);
        return retrofitBuilder(context, client);
    }


    /**
     * Each call adds one more interceptor to the given client. Reusing one client across calls
     * makes every request receive the headers once per call, because addHeader appends rather than
     * replaces.
     */
    public static Retrofit.Builder retrofitBuilder(final Context context, OkHttpClient okHttpClient) {
        String baseUrl = Settings.getAPIHost(context);

        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(ApiUtils.setHeaders(chain.request().newBuilder(), context));
            }
        });

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GSON));
    }

    public static RestAdapter.Builder compatBuilder(final Context context) {
        final OkHttpClient client = new OkHttpClient();
        Stetho.enable(client);
        final OkClient clientCompat = new OkClient(client);
        return compatBuilder(context, clientCompat);
    }

    /**
     * Logging is switched off, and headers come from the RequestInterceptor rather than from the
     * client, unlike the Retrofit 2 path.
     */
    public static RestAdapter.Builder compatBuilder(final Context context, Client client) {
        String endpoint = Settings.getAPIHost(context);
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(client)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor(context))
                .setConverter(new GsonConverter(GSON));
    }
}
