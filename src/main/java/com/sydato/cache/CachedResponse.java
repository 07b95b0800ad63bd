/*
 * Pairs an okhttp response with the millisecond time at which its request was sent.
 */
package com.sydato.cache;

public class CachedResponse {
    public final long sentAtMillis;
    public final com.squareup.okhttp.Response response;

    public CachedResponse(long sentAtMillis, com.squareup.okhttp.Response rawResponse) {
        this.sentAtMillis = sentAtMillis;
        this.response = rawResponse;
    }
}
