/*
 * Immutable holder for one service call as CallFilter and listeners see it. The argument list is
 * kept as passed, not copied, and the time value carries no unit here.
 */
package com.sydato.cache;

import java.util.List;

/**
 * What listeners and filters see of a service invocation: its key, arguments and time.
 */
public class CacheRequest {
    public final String key;
    public final List<Object> args;
    public final long time;

    public CacheRequest(String key, List<Object> args, long time) {
        this.key = key;
        this.args = args;
        this.time = time;
    }
}
