/*
 * Stores one user's activity feed events in a cache database named per user id, with an unread
 * count kept as metadata beside them. A server response replaces all events at once. Marking
 * events read rewrites every event and zeroes the count. Events are keyed by zero-padded id.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.feed.model.ActivityFeedEvent;
import com.sydato.android.rest.response.GetFeedActivityListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cache of the current user's alerts, keyed by event id, with the count of unread alerts.
 */
public class ActivityFeedEventCache extends Cache {

    private static final String DB_NAME = "activity_feed_events";
    private static final String NUM_UNREAD_KEY = "num_unread";

    public ActivityFeedEventCache(Context context, int userId) {
        super(context, String.format("%s:%s", DB_NAME, userId));
    }

    /**
     * Newest first, as the server numbers events in the order they happen.
     */
    public List<ActivityFeedEvent> getActivityFeedEvents() {
        List<ActivityFeedEvent> events = getEvents();
        // getEvents returns a fresh list, so reversing it in place leaves nothing stored changed.
        Collections.reverse(events);
        return events;
    }

    public int getNumUnread() {
        Object numUnread = readMetadata(NUM_UNREAD_KEY);
        // Falls back to 0 when nothing has been written yet or the stored value is not an Integer.
        return numUnread instanceof Integer ? (Integer) numUnread : 0;
    }

    public void setNumUnread(int numUnread) {
        writeMetadata(NUM_UNREAD_KEY, numUnread);
    }

    public void markAllAsRead() {
        List<ActivityFeedEvent> events = getEvents();
        for (ActivityFeedEvent event : events) {
            event.setRead(true);
        }
        // Setting read on the loaded objects changes only memory; this write is what stores the
        // flags back.
        write(events);
        setNumUnread(0);
    }

    /**
     * Replaces the cached events with the response's; the metadata (last check, unread count)
     * stays.
     */
    public boolean updateCache(GetFeedActivityListResponse response) {
        // Short-circuits: a null result list returns false before anything is deleted, and a
        // failed deleteAll skips the write.
        return response.getResults() != null && deleteAll(true) && write(response.getResults());
    }

    @Override
    protected String generateKey(Object obj) {
        // Zero-padding to 20 digits makes key text order follow numeric order. For example, id 42
        // becomes 00000000000000000042 and sorts before id 100.
        return String.format("%020d", ((ActivityFeedEvent) obj).getId());
    }

    private List<ActivityFeedEvent> getEvents() {
        List<ActivityFeedEvent> events = new ArrayList<>();
        // Null entries from readAll are dropped, so callers can iterate without null checks.
        for (Object event : readAll(ActivityFeedEvent.class)) {
            if (event != null) {
                events.add((ActivityFeedEvent) event);
            }
        }
        return events;
    }
}
