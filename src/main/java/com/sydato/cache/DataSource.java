package com.sydato.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.google.gson.Gson;
import com.sydato.network.AndroidNetwork;
import com.sydato.network.ConnectivityMonitor;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import retrofit.BaseUrl;
import retrofit.Converter;

/**
 * A basic implementation of a read storage, write storage, and the store and dispatch mechanisms
 */
public class DataSource {
    private boolean initialized = false;
    private final ServiceFactory serviceFactory;
    private final CacheDispatcher onlineHandler;
    private final CallManager offlineHandler;

    /**
     * @param context The context of the application
     * @param httpClient The OkHttp service client
     * @param converterFactory The response converter factory for the ServiceFactory
     * @param baseUrl The base URL of the server to connect to
     * @return A completely initialized DataSource for use
     */
    public static DataSource create(
            Context context,
            OkHttpClient httpClient,
            Converter.Factory converterFactory,
            final String baseUrl) {
        // Both stores live under the app cache directory, which the system may clear when storage
        // is low.
        File cacheDirectory = context.getCacheDir();
        File readDirectory = new File(cacheDirectory, "read-storage");
        File writeDirectory = new File(cacheDirectory, "write-storage");

        // Each store gets 1% of the volume, limited to between 5 and 50 MiB. For example, a 16 GiB
        // volume gives about 164 MiB, which is capped to 50 MiB.
        long readStorageSize = computeCacheSize(readDirectory, 0.01f);
        long cacheStorageSize = computeCacheSize(writeDirectory, 0.01f);

        return new DataSource(
            new Clock() {
                @Override
                public long currentTime() {
                    return System.currentTimeMillis();
                }
            },
            new DiskCache(readDirectory, readStorageSize, Executors.newSingleThreadExecutor()),
            new DiskStore(writeDirectory, new Gson(), cacheStorageSize, Executors.newSingleThreadExecutor()),
            new AndroidNetwork(context),
            httpClient,
            converterFactory,
            new BaseUrl() {
                @Override
                public HttpUrl url() {
                    return HttpUrl.parse(baseUrl);
                }
            },
            // background pool whose threads are named "MobileClient-Idle"
            Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    return new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // De-prioritize the background threads so that they don't compete with the UI thread.
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runnable.run();
                            }
                        },
                        "MobileClient-Idle"
                    );
                }
            }),
            // runs tasks on the main thread, directly if already there
            new Executor() {
                // The handler is bound to the main looper, so posted tasks run on the UI thread.
                private final Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void execute(Runnable runnable) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // Runs inline when already on the main thread, so there is no extra hop
                        // and ordering stays synchronous.
                        runnable.run();
                    }
                    else {
                        handler.post(runnable);
                    }
                }
            }
        );
    }

    private static long computeCacheSize(File path, float percentage) {
        final long DEFAULT_LOWER_SIZE = 5 * 1024 * 1024;
        final long DEFAULT_UPPER_SIZE = 50 * 1024 * 1024;
        try {
            StatFs stat = new StatFs(path.getAbsolutePath());
            // The legacy int-based StatFs getters can overflow on very large volumes.
            long totalSpace = stat.getBlockCount();
            long blockSize = stat.getBlockSize();
            // The float multiply can lose precision, but this is only a size estimate.
            long size = (long)(blockSize * totalSpace * percentage);
            return Math.max(Math.min(size, DEFAULT_UPPER_SIZE), DEFAULT_LOWER_SIZE);
        }
        catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot stat, for example one
            // that does not exist yet; the minimum size is used then.
            return DEFAULT_LOWER_SIZE;
        }
    }

    /**
     * Constructs a DataSource for use by the app in making network requests
     */
    public DataSource(
        Clock clock,
        ResponseStore responseCacheStore,
        ResponseRecorder requestStore,
        ConnectivityMonitor connectivityMonitor,
        OkHttpClient httpClient,
        Converter.Factory converterFactory,
        BaseUrl apiBase,
        Executor workExecutor,
        Executor callbackExecutor
    ) {
        // Passes this before construction finishes; the factory only keeps the reference, so calls
        // made later see the finished object.
        serviceFactory = new ServiceFactory(this, converterFactory, apiBase);
        onlineHandler = new CacheDispatcher(clock, responseCacheStore, connectivityMonitor, httpClient, workExecutor, callbackExecutor);
        // The call manager needs the service factory, so the factory must be built first.
        offlineHandler = new CallManager(clock, serviceFactory, requestStore, connectivityMonitor, httpClient, workExecutor, callbackExecutor);
    }

    /**
     * A service whose methods return a CachedCall or a RequestCall that run through this source.
     */
    public <T> T create(Class<T> service) {
        return serviceFactory.createService(service);
    }

    <T> void load(CachedCall<T> call, ResponseCallback<T> callback) {
        onlineHandler.load(call, callback);
    }

    <T> void enqueue(RequestCall<T> call, CallListener<T> listener, CallFilter filter) {
        offlineHandler.enqueue(call, listener, filter);
    }
}
