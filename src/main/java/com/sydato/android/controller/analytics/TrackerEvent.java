/*
 * Holds the name given at construction and a mutable, insertion-ordered property map that
 * addProperty changes in place; TrackerEventBuilder creates it and MixPanelTracker reads the map
 * when sending.
 */
package com.sydato.android.controller.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a name and its properties, kept in the order they were added.
 */
public class TrackerEvent {

    private final String eventName;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    TrackerEvent(String eventName, Map<String, Object> properties) {
        this.eventName = eventName;
        // Copies the caller's map, so later changes to the builder's map do not reach this event.
        this.properties.putAll(properties);
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Returns the value as text, or null when the event has no such property.
     */
    public String getProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Mutates this event and returns it so calls chain; an existing key is overwritten and keeps
     * its original position.
     */
    public TrackerEvent addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    Map<String, Object> getProperties() {
        return properties;
    }
}
