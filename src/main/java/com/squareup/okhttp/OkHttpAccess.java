/*
 * Forwards one raw header line to OkHttp's package-private lenient parser on Headers.Builder.
 */
package com.squareup.okhttp;

/**
 * Reaches OkHttp's package-private parts for the app's disk cache.
 */
public class OkHttpAccess {
    public static void addLenient(Headers.Builder builder, String line) {
        builder.addLenient(line);
    }
}
