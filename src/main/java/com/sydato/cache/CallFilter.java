/*
 * A predicate over CacheRequest values that decides which service calls get handled.
 */
package com.sydato.cache;

public interface CallFilter {
    /**
     * Returns true if the request should be handled.
     */
    boolean accept(CacheRequest request);
}
