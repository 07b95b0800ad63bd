/*
 * Stores cached responses and looks them up by string key.
 */
package com.sydato.cache;

public interface ResponseStore {
    CachedResponse get(String id);

    void put(String id, CachedResponse response);
}
