/*
 * Holds a cache's extra values by name in a map. Adding an existing key replaces its value, and
 * get returns null for unknown keys.
 */
package com.sydato.android.cache;

import java.util.HashMap;

/**
 * Values a cache keeps about itself (such as when it was last checked), stored as one entry.
 */
public class CacheMetadata {

    private HashMap<String, Object> values = new HashMap<>();

    public void add(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
