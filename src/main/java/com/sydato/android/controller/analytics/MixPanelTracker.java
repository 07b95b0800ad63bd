/*
 * Two pieces of shared state sit behind the instance lock: a queue of pending events keyed by an
 * id, and properties merged into every event sent. Callers park an event with
 * enqueueTrackingEvent, may take it back with dequeueTrackingEvent to amend it, and later hand it
 * to trackEvent; queueing alone never sends anything. Every method is synchronized, so calls from
 * different threads see one consistent queue and property map.
 */
package com.sydato.android.controller.analytics;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's tracker. Events wait in the queue until their session ends; persistent properties are
 * added to every event sent. The analytics service itself is remote: sending an event logs it.
 */
public class MixPanelTracker {

    private static final String TAG = "MixPanelTracker";

    /**
     * One event per key: enqueueing under a key already in use replaces the earlier event.
     */
    private final Map<String, TrackerEvent> queue = new HashMap<>();
    private final Map<String, String> persistentProperties = new LinkedHashMap<>();

    public MixPanelTracker(Application application) {
    }

    public synchronized void trackEvent(TrackerEvent event) {
        // Persistent properties are copied first and the event's own properties put over them, so
        // the event wins on a shared key; e.g. persistent {a=1} with event {a=2, b=3} logs {a=2,
        // b=3}.
        Map<String, Object> properties = new LinkedHashMap<String, Object>(persistentProperties);
        properties.putAll(event.getProperties());
        Log.i(TAG, event.getEventName() + " " + properties);
    }

    /**
     * Queued under the event's name.
     */
    public synchronized void enqueueTrackingEvent(TrackerEvent event) {
        queue.put(event.getEventName(), event);
    }

    public synchronized void enqueueTrackingEvent(String eventId, TrackerEvent event) {
        queue.put(eventId, event);
    }

    public synchronized TrackerEvent dequeueTrackingEvent(String eventId) {
        return queue.remove(eventId);
    }

    public synchronized boolean isTrackingEventQueued(String eventId) {
        return queue.containsKey(eventId);
    }

    public synchronized void registerPersistentProperty(String key, String value) {
        persistentProperties.put(key, value);
    }

    /**
     * Keeps the first value: a later call with the same key and another value changes nothing,
     * unlike registerPersistentProperty.
     */
    public synchronized void registerPersistentPropertyOnce(String key, String value) {
        if (!persistentProperties.containsKey(key)) {
            persistentProperties.put(key, value);
        }
    }

    public synchronized void unregisterPersistentProperty(String key) {
        persistentProperties.remove(key);
    }
}
