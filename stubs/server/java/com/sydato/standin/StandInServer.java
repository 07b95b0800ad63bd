// Stands in for the app's REST server (not available here): an HTTP server on 127.0.0.1 that
// answers the app's API, static-file, bundle and metrics hosts, and Twitter's, from data held in
// memory, seeded from the files under stand-in-data/ on the class path.
package com.sydato.standin;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.rest.RestClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start it with {@link #start()}, point the app at it with {@link #pointAppAt(Context)} and stop it
 * with {@link #stop()}. A new server starts from the seed data again; it takes the port of the
 * last server of this class loader when that port is free, so clients the app built earlier still
 * reach it.
 */
public final class StandInServer {

    interface Handler {
        Res handle(Req request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private static int lastPort;

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final StandInData data;

    private StandInServer(HttpServer server) {
        this.server = server;
        this.data = new StandInData("http://127.0.0.1:" + server.getAddress().getPort());
        new GuideRoutes(data).register(this);
        new AccountRoutes(data).register(this);
        new PeopleRoutes(data).register(this);
        new ScheduleRoutes(data).register(this);
        new FeedRoutes(data).register(this);
        new AdminRoutes(data).register(this);
        new TwitterRoutes(data).register(this);
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::serve);
        server.setExecutor(executor);
    }

    public static synchronized StandInServer start() throws IOException {
        HttpServer server = null;
        if (lastPort != 0) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0);
            } catch (BindException e) {
                server = null;
            }
        }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        lastPort = server.getAddress().getPort();
        StandInServer standIn = new StandInServer(server);
        server.start();
        return standIn;
    }

    /** The base URL of every host the app calls, "http://127.0.0.1:PORT" without a trailing slash. */
    public String url() {
        return data.baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Writes this server as every host of the app's settings, and as the base URL RestClient keeps
     * from the program's start (as AppStateUtil does). RetrofitProvider reads the API host when it
     * is first used, so point the app here before that.
     */
    public void pointAppAt(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Settings.API_HOST, url())
                .putString(Settings.STATIC_HOST, url())
                .putString(Settings.METRICS_HOST, url())
                .putString(Settings.BUILDER_HOST, url())
                .putString(Settings.BUNDLES_HOST, url())
                .putString(Settings.TWITTER_HOST, url())
                .putString(Settings.GOOGLE_LOGIN_HOST, url())
                .commit();
        RestClient.BASE_URL_DEFAULT = url() + "/";
    }

    /**
     * The next DELETE /api/fingerprint-device/ answers that this guide waits for download, as when
     * its web page was opened on this device before the app was installed.
     */
    public void waitForDeferredDownload(int guideId) {
        data.queueDeferredDownload(guideId);
    }

    /**
     * What the app sent, oldest first, each with its time: "report" (a post, comment or photo
     * reported), "password-reset", "planner-sync" and "push-subscription", which change nothing
     * else here, "session-edit" (the fields of an admin's session edit, as sent) and "tweet" (a
     * status posted to Twitter: its text and the screen name it was posted as).
     */
    public List<JsonObject> records(String kind) {
        synchronized (data) {
            List<JsonObject> copies = new ArrayList<>();
            for (JsonObject record : data.records.getOrDefault(kind, List.of())) {
                copies.add(record.deepCopy());
            }
            return copies;
        }
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pattern), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Res response;
        try {
            Req request = new Req(exchange);
            response = dispatch(request);
        } catch (Res.HttpError e) {
            response = e.toRes();
        } catch (Exception e) {
            e.printStackTrace();
            response = new Res.HttpError(500, 0, String.valueOf(e)).toRes();
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        if (response.location != null) {
            exchange.getResponseHeaders().set("Location", response.location);
        }
        boolean noBody = response.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, noBody ? -1 : response.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private Res dispatch(Req request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(request.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(request.method)) {
                request.setMatcher(matcher);
                synchronized (data) {
                    return route.handler.handle(request);
                }
            }
        }
        if (pathKnown) {
            throw new Res.HttpError(405, 1, "Method " + request.method + " not allowed.");
        }
        throw Res.notFound(request.path);
    }
}
