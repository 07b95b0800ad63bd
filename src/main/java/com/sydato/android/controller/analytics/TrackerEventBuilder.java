/*
 * Collects a name and ordered properties, then build() copies them into a new TrackerEvent; a
 * reused builder hands every later event all properties added so far.
 */
package com.sydato.android.controller.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerEventBuilder {

    private String eventName;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public TrackerEventBuilder setEvent(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public TrackerEventBuilder addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    /**
     * Without a prior setEvent call the event's name is null.
     */
    public TrackerEvent build() {
        return new TrackerEvent(eventName, properties);
    }
}
