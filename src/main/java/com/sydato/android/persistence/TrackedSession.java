/*
 * Records a session's start on construction and its end when end() is called, with endTime 0
 * meaning still running.
 */
package com.sydato.android.persistence;

import java.util.concurrent.TimeUnit;

/**
 * One timed analytics session. An ended session stays open to a restart under the same uuid for
 * EXPIRY after its end, so a short interruption does not split it in two.
 */
public class TrackedSession {

    private static final long EXPIRY = TimeUnit.SECONDS.toMillis(30);

    private final String uuid;
    private final long startTime;
    private long endTime = 0;

    public TrackedSession(String uuid) {
        this.uuid = uuid;
        this.startTime = System.currentTimeMillis();
    }

    public void end() {
        // Calling end() again moves the end time forward.
        endTime = System.currentTimeMillis();
    }

    public String getUuid() {
        return uuid;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * In milliseconds; a session still running counts up to now.
     */
    public long getSessionLength() {
        return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
    }

    public boolean isExpired() {
        // A running session never expires; one ended at time t is expired only after t + 30000 ms,
        // so at exactly t + 30000 it is still live.
        return endTime != 0 && System.currentTimeMillis() - endTime > EXPIRY;
    }
}
