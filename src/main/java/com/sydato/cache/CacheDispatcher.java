/*
 * Loads a call's result from a response store and from the network, and reports it to a callback
 * through a callback executor. load stamps each request with the clock time. Offline, it queues
 * the entry under its callback, listens for connectivity and schedules a CacheReadTask that
 * reports refresh status and any stored response. Online, it schedules a NetworkFetchTask that
 * reports cache status, delivers any stored response, then fetches and stores the network result.
 * On reconnect every queued entry is replayed through load, and tasks hold callbacks weakly, so a
 * collected callback gets nothing.
 */
package com.sydato.cache;

import com.sydato.util.ResponseBridge;
import com.sydato.network.ConnectivityListener;
import com.sydato.network.ConnectivityMonitor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import retrofit.Converter;
import retrofit.Response;
import retrofit.RetrofitAccess;

class CacheDispatcher {

    /**
     * The key is the MD5 hex of the full URL string alone, so requests with the same URL but a
     * different method or body share one store entry.
     */
    private static String cacheKey(Request request) {
        return Util.md5Hex(request.urlString());
    }

    /**
     * Pairs a call with the clock time at which load received it; that time is passed to every
     * notification for that load, and a replayed entry gets a new time because load stamps it
     * again.
     */
    private static class TimedRequest {
        final long time;
        final CachedCall request;

        TimedRequest(long timeMillis, CachedCall request) {
            this.time = timeMillis;
            this.request = request;
        }
    }

    private final ConnectivityListener connectivityListener = new ConnectivityListener() {
        @Override
        public void onConnected() {
            // The listener is removed before replaying, so a replayed load that finds the device
            // offline again adds it back through startListening.
            stopListening();
            reregisterPending();
        }
    };

    /**
     * Weak keys let a discarded callback drop its pending requests; entries are removed when they
     * are replayed, so each reconnect replays only those queued since the last one.
     */
    private final WeakHashMap<ResponseCallback, Set<TimedRequest>> entriesByCallback = new WeakHashMap<>();

    /**
     * Keeps the connectivity listener from being added twice; startListening sets it and
     * stopListening clears it.
     */
    private boolean listening = false;

    private final Clock clock;
    private final ResponseStore store;
    private final ConnectivityMonitor connectivity;
    private final OkHttpClient client;
    private final Executor taskExecutor;
    private final Executor callbackExecutor;

    public CacheDispatcher(Clock clock, ResponseStore store, ConnectivityMonitor connectivity, OkHttpClient client, Executor taskExecutor, Executor callbackExecutor) {
        this.clock = clock;
        this.store = store;
        this.connectivity = connectivity;
        this.client = client;
        this.taskExecutor = taskExecutor;
        this.callbackExecutor = callbackExecutor;
    }

    void load(CachedCall call, ResponseCallback callback) {
        long start = clock.currentTime();
        TimedRequest entry = new TimedRequest(start, call);
        boolean offline = !connectivity.isConnected();
        if (offline) {
            startListening();
            addPending(entry, callback);
            // The cache read runs at once with no error, so even offline the callback gets
            // onRefresh and any stored data now, and the queued entry is fetched again on
            // reconnect.
            taskExecutor.execute(new CacheReadTask(entry, callback, null));
        } else {
            taskExecutor.execute(new NetworkFetchTask(entry, callback));
        }
    }

    private void reregisterPending() {
        // A snapshot is replayed, so load() can queue afresh on the emptied map if connectivity
        // drops again.
        Map<ResponseCallback, Set<TimedRequest>> pending = new HashMap<>(this.entriesByCallback);
        this.entriesByCallback.clear();
        for (Map.Entry<ResponseCallback, Set<TimedRequest>> entry : pending.entrySet()) {
            ResponseCallback callback = entry.getKey();
            for (TimedRequest request : entry.getValue()) {
                // Each entry goes back through load with a fresh time; if the device is offline
                // again it is queued and listened for anew.
                load(request.request, callback);
            }
        }
    }

    /**
     * TimedRequest has no equals override, so two loads of the same call make two distinct entries
     * in the callback's set.
     */
    private void addPending(TimedRequest entry, ResponseCallback callback) {
        if (!this.entriesByCallback.containsKey(callback)) {
            this.entriesByCallback.put(callback, new HashSet<TimedRequest>());
        }
        this.entriesByCallback.get(callback).add(entry);
    }

    private void startListening() {
        if (!this.listening) {
            this.listening = true;
            this.connectivity.addListener(this.connectivityListener);
        }
    }

    private void stopListening() {
        if (this.listening) {
            this.listening = false;
            this.connectivity.removeListener(this.connectivityListener);
        }
    }

    /**
     * Parses the stored or fetched response with the call's converter. A parse failure or a
     * missing body becomes an error; otherwise network results are stored under the URL key and
     * success is reported. The reported time is the response's sentAtMillis, and alreadyNotified
     * is passed on as the error's data flag.
     */
    private void handleResponse(final CachedResponse cached, final WeakReference<ResponseCallback> callbackRef, Request request, Converter converter, boolean fromCache, boolean alreadyNotified) {
        Response parsed;
        try {
            parsed = RetrofitAccess.parseResponse(converter, cached.response);
        } catch (IOException e) {
            e.printStackTrace();
            ResponseError error = new ResponseError(e.getMessage(), null, 0);
            notifyError(cached.sentAtMillis, error, callbackRef, alreadyNotified);
            return;
        }

        // A parsed response without a body is turned into a ResponseError built from its error
        // body and status code.
        if (parsed.body() == null) {
            ResponseError error = ErrorUtils.buildError(parsed);
            notifyError(cached.sentAtMillis, error, callbackRef, alreadyNotified);
        } else {
            // Only network results are written, so data read from the store is never written back.
            if (!fromCache) {
                String key = cacheKey(request);
                this.store.put(key, cached);
            }
            notifySuccess(cached.sentAtMillis, parsed.body(), fromCache, callbackRef);
        }
    }

    /**
     * Every notify helper posts to the callback executor and resolves the weak reference only when
     * the task runs, so a callback collected in between receives nothing.
     */
    private void notifyStatus(final WeakReference<ResponseCallback> callbackRef, final long start, final boolean hasData) {
        this.callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResponseCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCacheStatus(start, hasData);
                }
            }
        });
    }

    private void notifyFresh(final WeakReference<ResponseCallback> callbackRef, final long start, final boolean hasData) {
        this.callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResponseCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onRefresh(start, hasData);
                }
            }
        });
    }

    private void notifyError(final long start, final ResponseError error, final WeakReference<ResponseCallback> callbackRef, final boolean hasData) {
        this.callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResponseCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(start, error, hasData);
                }
            }
        });
    }

    private void notifySuccess(final long start, final Object data, final boolean fromCache, final WeakReference<ResponseCallback> callbackRef) {
        this.callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResponseCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onSuccess(start, data, fromCache);
                }
            }
        });
    }

    /**
     * Used on the offline path: reports refresh status, or the given error, along with whether
     * stored data exists, then delivers that stored data as a cached result.
     */
    private class CacheReadTask implements Runnable {
        private final TimedRequest entry;
        private final WeakReference<ResponseCallback> callbackRef;

        private final ResponseError error;

        public CacheReadTask(TimedRequest entry, ResponseCallback callback, ResponseError error) {
            this.entry = entry;
            this.callbackRef = new WeakReference<>(callback);
            this.error = error;
        }

        @Override
        public void run() {
            long start = this.entry.time;
            CachedCall call = this.entry.request;
            Converter converter = call.converter;
            Request request = call.createRequest();

            // The key comes from a newly built request, so it matches what NetworkFetchTask stored
            // for the same URL.
            String key = cacheKey(request);
            final CachedResponse cached = CacheDispatcher.this.store.get(key);

            if (this.error == null) {
                notifyFresh(this.callbackRef, start, cached != null);
            } else {
                notifyError(start, error, this.callbackRef, cached != null);
            }

            if (cached != null) {
                // Both flags are true: the data is from the store, and any parse error is reported
                // as if data had already been delivered.
                handleResponse(cached, this.callbackRef, request, converter, true, true);
            }
        }
    }

    /**
     * Used on the online path: reports cache status, delivers stored data if any, then executes
     * the request on the current thread and handles the network result.
     */
    private class NetworkFetchTask implements Runnable {
        private final TimedRequest entry;
        private final WeakReference<ResponseCallback> callbackRef;

        public NetworkFetchTask(TimedRequest entry, ResponseCallback callback) {
            this.entry = entry;
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void run() {
            long start = this.entry.time;
            CachedCall call = this.entry.request;
            Converter converter = call.converter;
            Request request = call.createRequest();

            String key = cacheKey(request);

            final CachedResponse cached = CacheDispatcher.this.store.get(key);

            // Cache status goes out before any data, telling the callback whether stored data will
            // follow.
            notifyStatus(this.callbackRef, start, cached != null);

            boolean alreadyNotified = false;

            // Stored data is delivered before the request is sent, so a callback can get onSuccess
            // twice: first with fromCache true, then with false.
            if (cached != null) {
                handleResponse(cached, this.callbackRef, request, converter, true, true);
                // Later network errors report hasData true, telling the callback it already holds
                // cached data.
                alreadyNotified = true;
            }

            try {
                com.squareup.okhttp.Response raw = CacheDispatcher.this.client.newCall(request).execute();
                com.squareup.okhttp.Response response = ResponseBridge.buffer(raw);
                // The new entry is stamped with the load time, not the time of receipt, so a later
                // cache hit reports when the original request was issued.
                CachedResponse entry = new CachedResponse(start, response);
                handleResponse(entry, this.callbackRef, request, converter, false, alreadyNotified);
            } catch (IOException e) {
                e.printStackTrace();
                ResponseError error = new ResponseError(e.getMessage(), null, 0);
                // A failed request is reported with the load time; cached data already delivered
                // is signalled through the data flag.
                notifyError(start, error, this.callbackRef, alreadyNotified);
            }
        }
    }
}
