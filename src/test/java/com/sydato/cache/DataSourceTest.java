/*
 * Tests an offline-capable data source against a local mock HTTP server. Each test builds API
 * proxies from a DataSource, fires cached loads or enqueued requests, and records what callbacks
 * and listeners hear in an Events object. Connectivity is faked either through the Robolectric
 * connectivity shadow plus a broadcast, or through a hand-written monitor whose listeners are
 * called directly. Work runs on background executors, so every check first polls with await, which
 * keeps idling the main looper until a condition holds. setUp must start the server before
 * building the data source, because the base URL comes from the running server.
 */
package com.sydato.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import retrofit.GsonConverterFactory;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The offline data source, built the way GuidebookMobileClient builds it, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    /**
     * Payload the Gson converter reads and writes; the json helper builds bodies with its single
     * name field.
     */
    static class Thing {
        String name;
    }

    /**
     * thing and fetch share one path but return different call types: thing gives a CachedCall
     * used with load, and fetch gives a RequestCall used with enqueue.
     */
    interface Api {
        @GET("things/{id}")
        CachedCall<Thing> thing(@Path("id") String id);

        @POST("things")
        RequestCall<Thing> save(@Body Thing thing);

        @GET("things/{id}")
        RequestCall<Thing> fetch(@Path("id") String id);
    }

    /** Writes down what a callback or listener hears, in order. */
    static class Events implements ResponseCallback<Thing>, CallListener<Thing> {
        /**
         * Labels carry the event kind so a test can compare whole sequences; for example, a cached
         * load followed by a fresh one gives status true, cache old, network new.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Only the two success kinds add a time, so entries here line up with success entries in
         * seen, not with seen as a whole.
         */
        final List<Long> times = new ArrayList<>();

        /**
         * A failure with no HTTP response reads as error 0 null, as the last test checks.
         */
        @Override public void onError(long requestTime, ResponseError error, boolean wasFromCache) {
            seen.add("error " + error.statusCode + " " + error.body);
        }
        @Override public void onSuccess(long requestTime, Thing data, boolean fromCache) {
            seen.add((fromCache ? "cache " : "network ") + data.name);
            times.add(requestTime);
        }
        @Override public void onCacheStatus(long requestTime, boolean hasData) { seen.add("status " + hasData); }
        @Override public void onRefresh(long requestTime, boolean hasCached) { seen.add("refresh " + hasCached); }
        /**
         * The CacheRequest methods are the listener side of enqueued requests; the tests expect
         * cached before sent for each request, and queued when the request is held offline.
         */
        @Override public void onCached(CacheRequest record) { seen.add("cached"); }
        @Override public void onSuccess(CacheRequest record, retrofit.Response<Thing> response) { seen.add("sent " + response.body().name); }
        @Override public void onFailure(CacheRequest record, ResponseError error) { seen.add("failed " + error.statusCode); }
        @Override public void onRefresh(CacheRequest record) { seen.add("queued"); }
    }

    /**
     * A fresh server for each test instance; setUp starts it, tearDown shuts it down, and one test
     * shuts it early to force a connection failure.
     */
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private Api api;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The base URL is the server root, so relative paths such as things/1 reach the mock
        // server.
        DataSource dataSource = DataSource.create(context, new OkHttpClient(),
                GsonConverterFactory.create(new Gson()), server.url("/").toString());
        api = dataSource.create(Api.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The name is inserted unescaped, so names used here contain no quotes; json("a") yields
     * {"name":"a"}.
     */
    private static MockResponse json(String name) {
        return new MockResponse().setBody("{\"name\":\"" + name + "\"}");
    }

    /**
     * Both steps are needed: the shadow changes what queries of the active network return, and the
     * broadcast tells registered receivers that the state changed. A null active network reads as
     * offline.
     */
    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(manager).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Polls for up to ten seconds and idles the main looper on each pass so posted callbacks run.
     * It idles once more after success so that anything posted together with the final event runs
     * before the assertions.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersOnlineThenFromDiskOfflineThenReplaysOnReconnect() throws Exception {
        server.enqueue(json("first"));
        Events online = new Events();
        api.thing("1").load(online);
        await(() -> online.seen.size() == 2);
        assertEquals(List.of("status false", "network first"), online.seen);

        // Offline loads must be answered from disk without reaching the server, which is why the
        // request count stays at one.
        setConnected(false);
        Events offline = new Events();
        // the disk write runs in the background: ask until the stored answer is there
        await(() -> {
            offline.seen.clear();
            api.thing("1").load(offline);
            // The inner await waits for at least one event. The outer check then retries the whole
            // load until the stored answer appears.
            try { await(() -> offline.seen.size() >= 1); } catch (InterruptedException e) { throw new RuntimeException(e); }
            return offline.seen.equals(List.of("refresh true", "cache first"));
        });
        assertEquals(1, server.getRequestCount());

        // Reconnecting replays the offline load, so the same Events later hears the fresh network
        // answer and the server sees a second request.
        server.enqueue(json("second"));
        setConnected(true);
        await(() -> offline.seen.contains("network second"));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void sendsACallMadeOfflineWhenConnectivityReturns() throws Exception {
        setConnected(false);
        Events events = new Events();
        Thing thing = new Thing();
        thing.name = "note";
        api.save(thing).enqueue(events, request -> true);
        await(() -> events.seen.contains("queued"));
        assertEquals(0, server.getRequestCount());

        server.enqueue(json("saved"));
        setConnected(true);
        await(() -> events.seen.contains("sent saved"));
        assertEquals(List.of("queued", "cached", "sent saved"), events.seen);
        // The first recorded request is the replayed save, so the body survived being queued.
        assertEquals("{\"name\":\"note\"}", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void listenersHearOnlyTheCallsTheirFilterAccepts() throws Exception {
        server.enqueue(json("a"));
        server.enqueue(json("b"));
        Events all = new Events();
        Events none = new Events();
        Thing thing = new Thing();
        // A filter decides which requests a listener hears, including other calls: all accepts
        // both saves and hears two cached and two sent events, while none rejects even its own
        // save.
        api.save(thing).enqueue(all, request -> true);
        api.save(thing).enqueue(none, request -> false);
        await(() -> all.seen.size() == 4);
        // the two calls run side by side on the background pool
        assertEquals(List.of("cached", "cached"), all.seen.subList(0, 2));
        assertEquals(java.util.Set.of("sent a", "sent b"), new java.util.HashSet<>(all.seen.subList(2, 4)));
        assertEquals(List.of(), none.seen);
    }

    @Test
    public void aListenersCallsEachKeepTheirOwnFilter() throws Exception {
        // Three identical answers, one per request, so the order in which they are served does not
        // matter.
        for (int i = 0; i < 3; i++) server.enqueue(json("x"));
        Events events = new Events();
        Events saves = new Events();
        api.save(new Thing()).enqueue(events, request -> false);
        api.save(new Thing()).enqueue(saves, request -> true);
        api.fetch("1").enqueue(events, request -> true);
        await(() -> saves.seen.size() == 3 && events.seen.size() >= 2);
        // the listener hears its fetch, not the saves that its save's filter turns down
        assertEquals(List.of("cached", "sent x"), events.seen);
    }

    @Test
    public void aCallQueuedOfflineThroughABriefReconnectIsSentWhenConnectivityReturnsAgain() throws Exception {
        // A one-element array lets the anonymous monitor read a flag that the test flips later.
        boolean[] connected = {false};
        List<com.sydato.network.ConnectivityListener> listeners = new ArrayList<>();
        com.sydato.network.ConnectivityMonitor network = new com.sydato.network.ConnectivityMonitor() {
            @Override public boolean isConnected() { return connected[0]; }
            @Override public void addListener(com.sydato.network.ConnectivityListener listener) { listeners.add(listener); }
            @Override public void removeListener(com.sydato.network.ConnectivityListener listener) { listeners.remove(listener); }
        };
        // Disk work and the final executor run inline through Runnable::run, so the queueing
        // events arrive synchronously and the check after the brief reconnect needs no await.
        DataSource source = new DataSource(System::currentTimeMillis,
                new DiskCache(new java.io.File(context.getCacheDir(), "brief"), 1 << 20, Runnable::run),
                new DiskStore(new java.io.File(context.getCacheDir(), "brief-store"), new Gson(), 1 << 20, Runnable::run),
                network, new OkHttpClient(), GsonConverterFactory.create(new Gson()),
                () -> server.url("/"), Executors.newSingleThreadExecutor(), Runnable::run);
        Events events = new Events();
        source.create(Api.class).save(new Thing()).enqueue(events, request -> true);

        // the network is back for a moment, and gone again when the queued call is replayed
        for (com.sydato.network.ConnectivityListener listener : new ArrayList<>(listeners)) listener.onConnected();
        // Notifying while isConnected still returns false queues the replayed call again, so
        // queued is heard twice and nothing reaches the server.
        assertEquals(List.of("queued", "queued"), events.seen);

        server.enqueue(json("saved"));
        connected[0] = true;
        // Iterating a copy keeps the loop valid if a listener adds or removes itself while being
        // notified.
        for (com.sydato.network.ConnectivityListener listener : new ArrayList<>(listeners)) listener.onConnected();
        await(() -> events.seen.contains("sent saved"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aCachedAnswerCarriesTheClockTimeOfItsRequestAndOneUrlIsOneEntry() throws Exception {
        long[] now = {1000};
        DiskCache cache = new DiskCache(new java.io.File(context.getCacheDir(), "clock"), 1 << 20, Runnable::run);
        // Request times come from the injected clock rather than wall time, so the recorded times
        // read 1000 and 5000.
        DataSource source = new DataSource(() -> now[0], cache,
                new DiskStore(new java.io.File(context.getCacheDir(), "clock-store"), new Gson(), 1 << 20, Runnable::run),
                new com.sydato.network.AndroidNetwork(context), new OkHttpClient(), GsonConverterFactory.create(new Gson()),
                () -> server.url("/"), Executors.newSingleThreadExecutor(), Runnable::run);
        Api clocked = source.create(Api.class);
        server.enqueue(json("old"));
        Events first = new Events();
        clocked.thing("7").load(first);
        await(() -> first.seen.size() == 2);

        now[0] = 5000;
        server.enqueue(json("new"));
        Events second = new Events();
        clocked.thing("7").load(second);
        // Three events: the stored answer, stamped with its original request time of 1000, then
        // the fresh one stamped 5000. One URL holds one entry, so only old comes from the cache.
        await(() -> second.seen.size() == 3);
        assertEquals(List.of("status true", "cache old", "network new"), second.seen);
        assertEquals(List.of(1000L, 5000L), second.times);
    }

    @Test
    public void errorsCarryStatusAndBodyOrTheFailureMessage() throws Exception {
        // An HTTP error keeps both its status and its body text.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        Events events = new Events();
        api.thing("2").load(events);
        await(() -> events.seen.size() == 2);
        assertEquals("error 404 missing", events.seen.get(1));

        // With the server down there is no HTTP response, so the error has status 0 and a null
        // body.
        server.shutdown();
        Events down = new Events();
        api.thing("3").load(down);
        await(() -> down.seen.size() == 2);
        assertEquals("error 0 null", down.seen.get(1));

        // buildError with null produces the same empty error as the connection failure above.
        ResponseError none = ErrorUtils.buildError(null);
        assertEquals(0, none.statusCode);
        assertNull(none.body);
    }
}
