/*
 * Runs service calls recorded as ServiceInvocations and passes their results to registered
 * listeners. enqueue registers the listener with its call and filter and builds an invocation
 * keyed by URL hash. dispatch stamps and records the invocation, then either queues it while
 * offline or runs it on the work executor. executeCall rebuilds the call by reflection, executes
 * it with retries, parses the response and records the result. Listeners are matched by method key
 * and their own filter, and all notifications except onCached go through the callback executor.
 */
package com.sydato.cache;

import com.sydato.network.ConnectivityListener;
import com.sydato.network.ConnectivityMonitor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import retrofit.Converter;
import retrofit.RetrofitAccess;

class CallManager {

    /**
     * Invocations whose key is in this set produce no notifications at all.
     */
    private final Set<String> suppressedKeys = new HashSet<>();
    /**
     * Offline invocations by key; a second one with the same key replaces the first but keeps its
     * place, so replay follows first-queued order.
     */
    private final Map<String, ServiceInvocation> pendingByKey = new LinkedHashMap<>();
    /**
     * Both maps are keyed by the same listener, which is held weakly; each listener's call set and
     * call-to-filter map are kept in step by enqueue.
     */
    private final WeakHashMap<CallListener, Set<RequestCall>> callsByListener = new WeakHashMap<>();
    private final WeakHashMap<CallListener, Map<RequestCall, CallFilter>> filtersByListener = new WeakHashMap<>();

    private final ConnectivityListener connectivityListener = new ConnectivityListener() {
        @Override
        public void onConnected() {
            // Removal comes first, so a call that finds the device offline again registers anew.
            stopListening();
            resubmitPending();
        }
    };

    private boolean listening = false;
    /**
     * Counts retries after the first attempt, so 3 allows up to four attempts.
     */
    private int maxRetries = 3;

    private final Clock clock;
    private final ServiceFactory serviceProvider;
    private final ResponseRecorder recorder;
    private final ConnectivityMonitor connectivity;
    private final OkHttpClient client;
    private final Executor workExecutor;
    private final Executor callbackExecutor;

    CallManager(Clock clock, ServiceFactory serviceProvider, ResponseRecorder recorder,
                ConnectivityMonitor connectivity, OkHttpClient client, Executor asyncExecutor,
                Executor mainExecutor) {
        this.clock = clock;
        this.serviceProvider = serviceProvider;
        this.recorder = recorder;
        this.connectivity = connectivity;
        this.client = client;
        this.workExecutor = asyncExecutor;
        this.callbackExecutor = mainExecutor;
    }

    /**
     * Enqueuing the same call for the same listener again replaces its filter; the invocation key
     * is the MD5 hex of the request URL.
     */
    void enqueue(RequestCall call, CallListener listener, CallFilter filter) {
        if (!callsByListener.containsKey(listener)) {
            callsByListener.put(listener, new HashSet<RequestCall>());
            filtersByListener.put(listener, new HashMap<RequestCall, CallFilter>());
        }
        callsByListener.get(listener).add(call);
        filtersByListener.get(listener).put(call, filter);

        ServiceInvocation invocation = new ServiceInvocation();
        invocation.key = com.squareup.okhttp.internal.Util.md5Hex(call.toRequest().urlString());
        invocation.methodName = call.methodKey;
        invocation.args = call.args;
        dispatch(invocation);
    }

    /**
     * Stamps and records the invocation. Offline, it is queued until connectivity returns and
     * listeners get a refresh notification; online, listeners are notified and the call runs on
     * the work executor.
     *
     * @param invocation information about how the call was bound.
     */

    private void dispatch(final ServiceInvocation invocation) {
        // Each dispatch, replays included, stamps a new time and drops any earlier response or
        // error, so the record reflects the current attempt.
        invocation.time = clock.currentTime();
        invocation.clearResult();

        this.recorder.record(invocation);

        boolean offline = !this.connectivity.isConnected();
        if (offline) {
            // Queued under its key, so repeated offline calls with the same URL collapse into one
            // pending invocation.
            this.pendingByKey.put(invocation.key, invocation);
            notifyRefresh(invocation);
            startListening();
        } else {
            // onCached runs on the calling thread, unlike the other notifications, which are
            // posted to the callback executor.
            notifyCached(invocation);
            this.workExecutor.execute(new Runnable() {
                public void run() {
                    executeCall(invocation);
                }
            });
        }
    }

    /**
     * Dispatches the pending offline requests, if any.
     */
    private void resubmitPending() {
        List<ServiceInvocation> copy = new ArrayList<>(pendingByKey.values());
        pendingByKey.clear();
        for (ServiceInvocation call : copy) {
            dispatch(call);
        }
    }

    /**
     * A reflective failure arrives as a RuntimeException and is reported as a failure with its
     * message, no body and status code 0.
     */
    private void executeCall(final ServiceInvocation invocation) {
        RequestCall call;

        try {
            call = invocation.invoke(this.serviceProvider);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ResponseError error = new ResponseError(e.getMessage(), null, 0);
            notifyFailure(invocation, error);
            return;
        }

        Response response;
        try {
            Request request = call.toRequest();
            com.squareup.okhttp.Response raw = executeRequest(request);
            response = com.sydato.util.ResponseBridge.buffer(raw);
        } catch (IOException e) {
            e.printStackTrace();
            ResponseError error = new ResponseError(e.getMessage(), null, 0);
            notifyFailure(invocation, error);
            return;
        }

        // The response is stored before parsing, since deliverParsed reads it back from the
        // invocation.
        invocation.setResponse(response);
        deliverParsed(call.converter, invocation);
        this.recorder.record(invocation);
    }

    private void deliverParsed(Converter converter, ServiceInvocation call) {
        retrofit.Response<?> parsed;

        try {
            parsed = RetrofitAccess.parseResponse(converter, call.getResponse());
        } catch (IOException e) {
            e.printStackTrace();
            ResponseError error = new ResponseError(e.getMessage(), null, 0);
            notifyFailure(call, error);
            return;
        }

        if (parsed.isSuccess()) {
            notifySuccess(call, parsed);
        } else {
            ResponseError error = ErrorUtils.buildError(parsed);
            notifyFailure(call, error);
        }
    }

    /**
     * Executes the request, retrying after I/O failures up to the retry limit.
     *
     * @param request the request to execute.
     * @return the raw response.
     */
    private com.squareup.okhttp.Response executeRequest(Request request) throws IOException {
        return executeWithRetry(0, request);
    }

    /**
     * Recurses with the retry number: attempts 0 through 3 run, and when attempt 3 fails, 4
     * exceeds maxRetries and that last exception is rethrown; no delay is made between attempts.
     */
    private Response executeWithRetry(int retryNumber, Request request) throws IOException {
        Call call = this.client.newCall(request);
        Response response;

        try {
            response = call.execute();
        } catch (IOException exception) {
            int retries = retryNumber + 1;

            if (retries <= this.maxRetries) {
                response = executeWithRetry(retries, request);
            } else {
                throw exception;
            }
        }
        return response;
    }

    private boolean isSuppressed(final String requestKey) {
        return this.suppressedKeys.contains(requestKey);
    }

    private void notifyCached(final ServiceInvocation invocation) {
        if (isSuppressed(invocation.key)) {
            return;
        }

        for (CallListener listener : listenersFor(invocation)) {
            listener.onCached(invocation.toRecord());
        }
    }

    private void notifyRefresh(final ServiceInvocation invocation) {
        this.callbackExecutor.execute(new Runnable() {
            public void run() {
                if (isSuppressed(invocation.key)) {
                    return;
                }

                final CacheRequest record = invocation.toRecord();
                for (CallListener listener : listenersFor(invocation)) {
                    listener.onRefresh(record);
                }
            }
        });
    }

    private void notifySuccess(final ServiceInvocation invocation, final retrofit.Response response) {
        this.callbackExecutor.execute(new Runnable() {
            public void run() {
                if (isSuppressed(invocation.key)) {
                    return;
                }

                final CacheRequest record = invocation.toRecord();
                for (CallListener listener : listenersFor(invocation)) {
                    listener.onSuccess(record, response);
                }
            }
        });
    }

    /**
     * The error is stored and recorded only when the task runs on the callback executor and the
     * key isn't suppressed.
     */
    private void notifyFailure(final ServiceInvocation invocation, final ResponseError error) {
        this.callbackExecutor.execute(new Runnable() {
            public void run() {
                if (isSuppressed(invocation.key)) {
                    return;
                }

                invocation.setError(error);
                recorder.record(invocation);
                final CacheRequest record = invocation.toRecord();
                for (CallListener listener : listenersFor(invocation)) {
                    listener.onFailure(record, error);
                }
            }
        });
    }

    private void startListening() {
        if (!this.listening) {
            this.listening = true;
            connectivity.addListener(this.connectivityListener);
        }
    }

    private void stopListening() {
        if (this.listening) {
            this.listening = false;
            connectivity.removeListener(this.connectivityListener);
        }
    }

    /**
     * Only listeners registered in both maps are considered; a call enqueued with no filter throws
     * a NullPointerException here.
     */
    private List<CallListener> listenersFor(ServiceInvocation invocation) {
        CacheRequest record = invocation.toRecord();

        List<CallListener> listeners = new ArrayList<>();

        // Collects each listener that has a call for this method whose own filter accepts the record.
        for (CallListener listener : this.callsByListener.keySet()) {
            for (RequestCall call : this.callsByListener.get(listener)) {
                CallFilter filter = this.filtersByListener.get(listener).get(call);
                // Matching is by method key, not URL, so a listener hears every call of that
                // method its filter accepts, whatever the arguments; the contains check adds each
                // listener only once.
                if (call.methodKey.equals(invocation.methodName)
                        && filter.accept(record)
                        && !listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

        return listeners;
    }
}
