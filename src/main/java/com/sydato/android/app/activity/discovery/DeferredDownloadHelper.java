/*
 * Asks the API host whether a guide download is waiting for this install and reports the answer to
 * a listener. checkForDownload builds an OkHttp client with a User-Agent interceptor and short
 * timeouts, then enqueues the call with this object as its callback. onResponse reads the body as
 * a URI, extracts a guide id from it, and then calls the listener; onFailure reports false. The
 * getters hold meaningful values only after the listener has been called.
 */
package com.sydato.android.app.activity.discovery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.network.DeferredDownloadApi;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class DeferredDownloadHelper implements Callback<ResponseBody> {
    interface DeferredDownloadListener {
        void onDeferredDownloadWaiting(boolean guidePresent);
    }

    /**
     * A value of -1 means no guide was found, and an empty guideUri means no body was read; both
     * keep these values if the response has no usable body.
     */
    private int guideId = -1;
    private String guideUri = "";
    private final DeferredDownloadListener listener;

    public DeferredDownloadHelper(DeferredDownloadListener listener) {
        this.listener = listener;
    }

    public void checkForDownload(final Context context) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // If the package lookup fails, the request is still sent, with an empty
                // User-Agent.
                String userAgentString = "";
                try {
                    String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    int versionCode = context.getResources().getInteger(R.integer.gb_version);
                    userAgentString = "Guidebook/" + versionName + "_" + versionCode +
                            " (Linux; Android " + android.os.Build.VERSION.RELEASE +
                            "; " + Build.MODEL + " Build/" + android.os.Build.DISPLAY + "; " +
                            Locale.getDefault().toString() + ")";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Request request = chain.request().newBuilder()
                        .header("User-Agent", userAgentString)
                        .build();
                return chain.proceed(request);
            }
        });

        // Connect and read each time out after 1.5 seconds, which sends a slow server to onFailure
        // instead of delaying the caller.
        okHttpClient.setConnectTimeout(1500, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(1500, TimeUnit.MILLISECONDS);

        Gson gson = new Gson();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Settings.getAPIHost(context))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        retrofit.create(DeferredDownloadApi.class).getDeferredDownloadGuide().enqueue(this);
    }

    public int getDeferredDownloadId() {
        return guideId;
    }

    public String getDeferredDownloadUri() {
        return guideUri;
    }

    @Override
    public void onResponse(retrofit.Response<ResponseBody> response) {
        if (response.body()!=null) {
            try {
                // If reading the body fails, guideUri keeps its previous value, initially empty,
                // which splits into one part and so leaves guideId at -1.
                guideUri = response.body().string();
            } catch (IOException e) {
                // do nothing
            }
            // Only a body with exactly five slash-separated parts yields an id, taken from the
            // fourth part: for example, a/b/c/42/e splits into five parts and gives 42.
            String[] split = guideUri.split("/");
            if (split.length == 5) {
                guideId = Integer.parseInt(split[3]);
            }
        }
        // Called after any response, so a present body that does not match the pattern still
        // reports false.
        listener.onDeferredDownloadWaiting(guideId!=-1);
    }

    @Override
    public void onFailure(Throwable t) {
        listener.onDeferredDownloadWaiting(false);
    }
}
