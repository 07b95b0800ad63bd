package com.sydato.android.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sydato.android.R;
import com.sydato.android.rest.model.CustomDeserializerModel;
import com.sydato.android.rest.model.CustomSerializerModel;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.NetworkUtil;
import com.sydato.android.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <h1>RestClient</h1>
 * A rest client
 * wrapper class.  Easily <code>requestSync()</code> and <code>requestAsync()</code>
 * from Retrofit with this wrapper.
 */

public final class RestClient {
    public static String BASE_URL_DEFAULT = "https://builder.sydato.com/";
    public static String HEADER_APP_ID = "";
    public static String HEADER_GB_VERSION_CODE = "";
    public static boolean DEBUG = false;
    private RestCallback mCallback;

    private String mBaseUrl;
    private Retrofit mRetrofit;
    private static Gson sDefaultGson = new GsonBuilder().create();
    private Gson mGson;
    private static final ArrayList<Integer> sDefaultValidResponseCodes = new ArrayList<>(
        Arrays.asList(200, 201, 202, 204));
    /**
     * Rejects any status outside 200, 201, 202 and 204 by throwing, so a 203 or 3xx is an error
     * here; the body is re-wrapped after the check.
     */
    private static final Interceptor sResponseInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            return checkResponseCode(chain.proceed(chain.request()));
        }

        private okhttp3.Response checkResponseCode(okhttp3.Response response) throws ApiResponseException {
            if (!sDefaultValidResponseCodes.contains(response.code())) {
                throw new ApiResponseException(response.request().url().toString(), response.code(), response.message());
            }
            return response.newBuilder().build();
        }
    };

    /**
     * RestCallback.
     *
     * The outcomes of a rest request.
     */
    public interface RestCallback {
        void onSuccess(Response<Object> response);
        void onFailure(Throwable t);
        void onFailure(Response<Object> response);
    }

    public static class ApiResponseException extends RuntimeException {
        public ApiResponseException(String apiEndpointUrl, int code, String message) {
            super(String.format("ApiResponseException: call to endpoint %s returned with code %d and message %s", apiEndpointUrl, code, message));
        }
    }

    /**
     * Constructors.
     */
    public RestClient() {
        mBaseUrl = BASE_URL_DEFAULT;
        this.mGson = sDefaultGson;
        initialize();
    }

    public RestClient(String baseUrl) {
        this.mBaseUrl = baseUrl;
        this.mGson = sDefaultGson;
        initialize();
    }

    /**
     * Model-class constructors pick the Gson from the model; if it cannot be instantiated the
     * default Gson is used.
     */
    public RestClient(Class modelClass) {
        this.mBaseUrl = BASE_URL_DEFAULT;
        checkForCustomSerializer(modelClass);
        initialize();
    }

    public RestClient(RestCallback callback) {
        this.mBaseUrl = BASE_URL_DEFAULT;
        this.mGson = sDefaultGson;
        setCallback(callback);
        initialize();
    }

    public RestClient(String baseUrl, Class modelClass) {
        this.mBaseUrl = baseUrl;
        checkForCustomSerializer(modelClass);
        initialize();
    }

    public RestClient(String baseUrl, RestCallback callback) {
        this.mBaseUrl = baseUrl;
        this.mGson = sDefaultGson;
        setCallback(callback);
        initialize();
    }

    public RestClient(Class modelClass, RestCallback callback) {
        this.mBaseUrl = BASE_URL_DEFAULT;
        checkForCustomSerializer(modelClass);
        setCallback(callback);
        initialize();
    }

    public RestClient(String baseUrl, Class modelClass, RestCallback callback) {
        this.mBaseUrl = baseUrl;
        checkForCustomSerializer(modelClass);
        setCallback(callback);
        initialize();
    }

    /**
     * setGson.  Sets the gson parse object if you need something custom
     * or you didn't use the constructor designed for setting the model class.
     *
     * @param gson
     */
    public void setGson(Gson gson) {
        this.mGson = gson;
    }

    /**
     * setCallback.  Sets the rest callback.  Useful if you didn't use the
     * callback constructor.
     *
     * @param callback
     */
    public void setCallback(RestCallback callback) {
        this.mCallback = callback;
    }

    /**
     * getClient.  Gets the retrofit client.  Not recommended to use this.
     * Use requestSync or requestAsync.
     *
     * @return the retrofit client
     */
    public Retrofit getClient() {
        return this.mRetrofit;
    }

    /**
     * requestSync. Requests the api synchronously.
     *
     * @param apiServiceClass the api service that you want to use.  Generally a Retrofit
     *                        model of your service.
     * @param methodName the method in the service that you want to run.
     * @param args arguments of your request.
     *
     * @return the response body, or null on failure
     */
    public Object requestSync(Class apiServiceClass, String methodName, Object... args) {
        // Every reflection, network or parse failure is printed and turned into a null result, so
        // null cannot be told apart from an empty body.
        Object response = null;
        Class<?>[] argTypes = getArgumentTypes(args);
        try {
            // findMethod needs exact parameter classes, so the types from getArgumentTypes must
            // match the declared signature; a boxed Integer will not match an int parameter.
            Method method = findMethod(apiServiceClass, methodName, argTypes);
            Object api = getClient().create(apiServiceClass);

            try {
                Object result = method.invoke(api, args);
                try {
                    Response<Object> rs = ((Call)result).execute();
                    response = rs.body();
                }
                catch (IOException io) {
                    io.printStackTrace();
                }
                catch (JsonSyntaxException json) {
                    json.printStackTrace();
                }

            }
            catch (IllegalAccessException iae) {
                iae.printStackTrace();
            }
            catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
        }
        catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }

        return response;
    }

    /**
     * requestAsync. If you gave RestClient a callback in the constructor,  this will call either
     * onSuccess or onFailure depending on the outcome.
     *
     * @param apiServiceClass the api service that you want to use.  Generally a Retrofit
     *                        model of your service.
     * @param methodName the method in the service that you want to run.
     * @param args arguments of your request.
     *
     * @return true if the call was enqueued, false otherwise
     */

    public boolean requestAsync(Class apiServiceClass, String methodName, Object... args) {
        return requestAsync(apiServiceClass, methodName, mCallback, args);
    }

    /**
     * Returns true once the call is enqueued; the network outcome arrives only through the
     * callback, and a null callback drops it silently.
     */
    public boolean requestAsync(Class apiServiceClass, final String methodName, final RestCallback callback, Object... args) {
        boolean success = false;
        Class<?>[] argTypes = getArgumentTypes(args);
        try {
            Method method = findMethod(apiServiceClass, methodName, argTypes);
            Object api = getClient().create(apiServiceClass);

            try {
                Object result = method.invoke(api, args);

                ((Call)result).enqueue(new Callback<Object>() {
                   @Override
                   public void onResponse(Call<Object> call, Response<Object> response) {
                       // Non-2xx responses go to onFailure(Response); transport errors go to
                       // onFailure(Throwable).
                       if (response.isSuccessful()) {
                           if (callback != null) {
                               callback.onSuccess(response);
                           }
                       }
                       else {
                           if (callback != null) {
                               callback.onFailure(response);
                           }
                       }
                   }

                   @Override
                   public void onFailure(Call<Object> call, Throwable t) {
                       if (callback != null) {
                           callback.onFailure(t);
                       }
                   }
               });
                success  = true;
            }
            catch (IllegalAccessException iae) {
                iae.printStackTrace();
            }
            catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
        }
        catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
        return success;
    }

    /**
     * onApiCallFailure. When the api call fails, check network connection and attempt to retrieve JWT from server
     *
     * @param context activity context to get network state
     * @param cookie the user's gbst cookie
     *
     */
    public void onApiCallFailure(Context context, String cookie) {
        // Check network connection and initiate attempt to retrieve JWT from server if so
        if (NetworkUtil.isNetworkAvailable(context)) {
            AccountUtil.getJwtForGbst(context);
        } else {
            ToastUtil.showToastBottom(context, R.string.ERROR_CHECK_CONNECTION);
        }
    }

    /**
     * getArgumentTypes. Gets the argument types given the arguments of a method.
     *
     * @param objects the method arguments
     * @return array of the argument classes.
     */
    private Class<?>[] getArgumentTypes(Object... objects) {
        // A null argument gives a null class, which findMethod matches to any non-primitive parameter.
        Class<?>[] classes = new Class<?>[objects.length];
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                classes[i] = null;
            }
            else if (objects[i].getClass().getName().contains("$") && !objects[i].getClass().getSuperclass().equals(Object.class)) {
                classes[i] = objects[i].getClass().getSuperclass();
            }
            else {
                classes[i] = objects[i].getClass();
            }
        }

        return classes;
    }

    private Method findMethod(Class<?> apiServiceClass, String methodName, Class<?>[] argTypes) throws NoSuchMethodException {
        for (Method m : apiServiceClass.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (!m.getName().equals(methodName) || params.length != argTypes.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < params.length && match; i++) {
                match = argTypes[i] == null ? !params[i].isPrimitive() : params[i].equals(argTypes[i]);
            }
            if (match) {
                return m;
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    /**
     * checkForCustomSerializer.  Checks for custom serializer or deserializer for a given
     * model to see if we should be creating a gson object with this custom code or default.
     *
     * @param clazz The model Retrofit class.
     */
    private void checkForCustomSerializer(Class clazz) {
        try {
            // Needs a public no-argument constructor, else the default Gson is used; a deserializer
            // model wins over a serializer model when a class implements both.
            Object model = clazz.newInstance();
            if (model instanceof CustomDeserializerModel) {
                mGson = ((CustomDeserializerModel)model).getGson();
            }
            else if (model instanceof CustomSerializerModel) {
                mGson = ((CustomSerializerModel)model).getGson();
            }
            else {
                this.mGson = sDefaultGson;
            }
        }
        catch (InstantiationException ie) {
            ie.printStackTrace();
            this.mGson = sDefaultGson;
        }
        catch (IllegalAccessException iae) {
            iae.printStackTrace();
            this.mGson = sDefaultGson;
        }
    }

    /**
     * initialize.  Initialize the rest client and creates the retrofit client.
     */
    private void initialize() {
        // The header interceptor is always added; in debug the logger and the status check are
        // added after it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new ClientRequestInterceptor(false));

        if (DEBUG) {
            okhttp3.logging.HttpLoggingInterceptor httpInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
            httpInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

            builder.addInterceptor(httpInterceptor);
            builder.addInterceptor(sResponseInterceptor);

            mRetrofit = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .client(builder.build())
                .build();
        }
        else {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create(mGson))
                    .client(builder.build())
                    .build();
        }
    }

    public static class ClientRequestInterceptor implements Interceptor {

        private boolean isAppIdHeaderPresent;

        public ClientRequestInterceptor(boolean isAppIdHeaderPresent) {
            this.isAppIdHeaderPresent = isAppIdHeaderPresent;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder requestBuilder = chain.request().newBuilder();

            // Headers are added only when the static values are non-null and non-empty, and the
            // app id is skipped when the flag says it is already present.
            if (!isAppIdHeaderPresent && HEADER_APP_ID != null && !"".equals(HEADER_APP_ID)) {
                requestBuilder.addHeader("x-gb-appid", HEADER_APP_ID);
            }

            if (HEADER_GB_VERSION_CODE != null && !"".equals(HEADER_GB_VERSION_CODE)) {
                requestBuilder.addHeader("GBVersionCode", HEADER_GB_VERSION_CODE);
            }

            return chain.proceed(requestBuilder.build());
        }
    }
}
