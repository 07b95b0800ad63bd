/*
 * Checks the app's singleton RequestQueue with Logged requests that write each callback into a
 * shared log. Each request's latch holds it inside execute(), so the test can watch what else runs
 * meanwhile. The second half clears the queue while a request is running: that request still
 * reports, and the waiting one is dropped.
 */
package com.sydato.android.network;

import static org.junit.Assert.assertEquals;

import com.sydato.android.AppDriver;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's request queue runs requests one at a time in the order queued, reports each outcome on
 * the main thread, and drops those not yet started when cleared (as sign-out does).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    /**
     * Written from the thread that runs execute() and from the callbacks, hence synchronized.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void requestsRunInTurnAndClearDropsTheWaitingOnes() {
        // The gate holds a inside execute(), so b and c have to wait; only "run a" may be logged
        // until countDown.
        CountDownLatch gate = new CountDownLatch(1);
        RequestQueue queue = RequestQueue.getInstance();
        queue.queue(new Logged("a", gate, true));
        queue.queue(new Logged("b", null, false));
        queue.queue(new Logged("c", null, true));
        AppDriver.idleUntil(() -> log.contains("run a"));
        AppDriver.settle();
        assertEquals(List.of("run a"), entries("run"));
        gate.countDown();
        AppDriver.idleUntil(() -> log.contains("ok c"));
        // onPreExecute ran for all three, and b's error response was routed to onError.
        assertEquals(List.of("pre a", "pre b", "pre c"), entries("pre"));
        assertEquals(List.of("run a", "run b", "run c"), entries("run"));
        assertEquals(List.of("ok a", "error b", "ok c"), entries("ok", "error"));

        log.clear();
        CountDownLatch second = new CountDownLatch(1);
        queue.queue(new Logged("d", second, true));
        queue.queue(new Logged("e", null, true));
        AppDriver.idleUntil(() -> log.contains("run d"));
        // Cleared while d is held. d still completes and reports ok, while e never runs even
        // though its onPreExecute had already been logged when it was queued.
        queue.clear();
        second.countDown();
        AppDriver.idleUntil(() -> log.contains("ok d"));
        AppDriver.settle();
        assertEquals(List.of("pre d", "pre e"), entries("pre"));
        assertEquals(List.of("run d", "ok d"), entries("run", "ok", "error"));
    }

    /** The log's entries of these kinds, in order. */
    private List<String> entries(String... kinds) {
        List<String> found = new ArrayList<>();
        synchronized (log) {
            for (String entry : log) {
                // An entry's kind is its first word, such as "run" or "ok".
                if (List.of(kinds).contains(entry.split(" ")[0])) {
                    found.add(entry);
                }
            }
        }
        return found;
    }

    /**
     * A request for the test: it logs each step and returns its own name as the success or error
     * value, so every entry names its request.
     */
    private class Logged implements Request<String, String> {
        private final String name;
        private final CountDownLatch gate;
        private final boolean succeeds;

        Logged(String name, CountDownLatch gate, boolean succeeds) {
            this.name = name;
            this.gate = gate;
            this.succeeds = succeeds;
        }

        @Override
        public Response<String, String> execute() {
            log.add("run " + name);
            try {
                if (gate != null) {
                    // The ten-second limit keeps a missing countDown from hanging the test; the
                    // result of await is ignored, so execution goes on either way.
                    gate.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return succeeds ? Response.<String, String>success(name) : Response.<String, String>error(name);
        }

        @Override
        public void onPreExecute() {
            log.add("pre " + name);
        }

        @Override
        public void onSuccess(String response) {
            log.add("ok " + response);
        }

        @Override
        public void onError(String error) {
            log.add("error " + error);
        }
    }
}
