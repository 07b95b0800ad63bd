package com.sydato.cache;

public interface Filter2 {
    /**
     * Returns true if the request should be handled.
     */
    boolean accept(CacheRequest request);
}
