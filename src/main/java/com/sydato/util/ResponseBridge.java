/*
 * Replaces an OkHttp response body with one held entirely in memory, so it can be read more than
 * once. buffer reads the body's bytes through bufferBody and rebuilds the response around a
 * BufferedResponseBody that keeps the original media type.
 */
package com.sydato.util;

import okio.BufferedSource;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public class ResponseBridge {

    public static class BufferedResponseBody extends ResponseBody {

        private final MediaType mediaType;
        private final byte[] bytes;

        @Override public MediaType contentType() {
            return mediaType;
        }

        @Override public long contentLength() throws IOException {
            return bytes.length;
        }

        @Override public BufferedSource source() throws IOException {
            // Each call wraps the bytes in a fresh Buffer, so every caller reads the body from its
            // start.
            return new okio.Buffer().write(bytes);
        }

        public BufferedResponseBody(MediaType mediaType, byte[] bytes) {
            this.mediaType = mediaType;
            this.bytes = bytes;
        }
    }

    public static Response buffer(Response response) throws IOException {
        ResponseBody body = bufferBody(response.body());
        return response.newBuilder().body(body).build();
    }

    public static ResponseBody bufferBody(ResponseBody body) throws IOException {
        byte[] bytes = body.bytes();
        return new BufferedResponseBody(body.contentType(), bytes);
    }
}
