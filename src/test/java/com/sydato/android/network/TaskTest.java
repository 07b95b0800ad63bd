/*
 * Drives one Task through a cancel and then a requeue. Two latches hold execute() on its worker
 * until the test has cancelled it. The callbacks append to a shared log, and AppDriver.idleUntil
 * advances the app until the log shows the expected callback.
 */
package com.sydato.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sydato.android.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A task cancelled while it runs reports onCancelled and keeps no result; queued again it runs
 * afresh to its result.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void cancelledTaskReportsCancelAndRunsAgainWhenRequeued() {
        List<String> log = new ArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Task<String> task = new Task<String>() {
            @Override
            protected String execute() throws Cancelled {
                started.countDown();
                try {
                    // Blocks the worker until the test counts release down; the ten-second limit
                    // keeps a lost release from hanging the run.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // The check runs after the release, so a cancel made while execute() was blocked
                // is seen here and the run ends in onCancelled without returning its value.
                ensureNotCancelled();
                return "done";
            }

            @Override
            protected void onPostExecute() {
                log.add("finished " + getResult());
            }

            @Override
            protected void onCancelled() {
                log.add("cancelled");
            }
        };

        task.queue();
        AppDriver.idleUntil(() -> started.getCount() == 0);
        // Cancel comes only after started has reached zero, so it hits a running execute() and not
        // a task still waiting in the queue.
        task.cancel();
        release.countDown();
        AppDriver.idleUntil(() -> !log.isEmpty());
        assertEquals(List.of("cancelled"), log);
        assertFalse(task.hasResult());

        // Release is already at zero, so the second run passes await at once and, not cancelled,
        // ends in onPostExecute with its result.
        task.queue();
        AppDriver.idleUntil(() -> log.size() == 2);
        assertEquals("finished done", log.get(1));
    }
}
