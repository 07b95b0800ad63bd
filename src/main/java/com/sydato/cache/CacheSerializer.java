package com.sydato.cache;

import com.google.gson.Gson;
import com.sydato.util.ResponseBridge;
import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpAccess;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.okhttp.internal.http.OkHeaders;
import com.squareup.okhttp.internal.http.StatusLine;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry layout: slot 0 response metadata, slot 1 response body, slot 2 call or timestamp data.
 */
class CacheSerializer {
    public static void writeEntry(Gson gson, DiskLruCache.Editor editor, ServiceInvocation call) throws IOException {
        if (call.hasResponse()) {
            writeResponse(call.getResponse(), editor);
        } else {
            // Slots 0 and 1 are still created, empty, so the editor has every slot written before
            // commit.
            discardSink(editor, 1);
            discardSink(editor, 0);
        }
        // The order of the lines below is the read format; any reader must follow it exactly.
        b.d sink = b.m.a(editor.newSink(2));

        writeStringLine(sink, call.key);
        writeStringLine(sink, call.methodName);
        writeObjects(gson, sink, call.args);
        writeLongLine(sink, call.time);

        // A 0 or 1 flag precedes the optional error fields.
        writeIntLine(sink, call.hasError() ? 1 : 0);
        if (call.hasError()) {
            ResponseError error = call.getError();
            writeNullableString(sink, error.body);
            writeNullableString(sink, error.message);
            writeIntLine(sink, error.statusCode);
        }

        // Written after the error fields so a reader knows whether slots 0 and 1 hold a response.
        writeIntLine(sink, call.hasResponse() ? 1 : 0);

        sink.close();
    }

    /**
     * Slot 2 is read as a single timestamp line, matching writeCached and not writeEntry.
     */
    public static CachedResponse readCached(DiskLruCache.Snapshot snapshot) throws IOException {
        Response response = readResponse(snapshot);
        b.e source = b.m.a(snapshot.getSource(2));
        long timeMillis = readLongLine(source);
        source.close();
        return new CachedResponse(timeMillis, response);
    }

    public static void writeCached(CachedResponse response, DiskLruCache.Editor editor) throws IOException {
        writeResponse(response.response, editor);
        b.d sink = b.m.a(editor.newSink(2));

        writeLongLine(sink, response.sentAtMillis);

        sink.close();
    }

    /**
     * The metadata constructor closes slot 0; the body is then read from slot 1.
     */
    public static Response readResponse(DiskLruCache.Snapshot snapshot) throws IOException {
        b.t source = snapshot.getSource(0);

        ResponseMetadata metadata = new ResponseMetadata(source);

        Response base = metadata.toResponse(snapshot);

        return ResponseBridge.buffer(base);
    }

    /**
     * The whole body is copied into memory, so the response passed in is consumed unless it was
     * buffered.
     */
    public static void writeResponse(Response response, DiskLruCache.Editor editor) throws IOException {
        ResponseMetadata metadata = new ResponseMetadata(response);
        metadata.writeToEditor(editor);

        b.c buffer = new b.c();
        ResponseBody body = response.body();
        body.source().read(buffer, body.contentLength());
        b.s sink = editor.newSink(1);
        sink.write(buffer, buffer.a());
        sink.close();
    }

    public static void writeIntLine(b.d sink, int value) throws IOException {
        writeLongLine(sink, value);
    }

    public static void writeLongLine(b.d sink, long value) throws IOException {
        sink.l(value);
        sink.i('\n');
    }

    /**
     * Only the upper bound is checked; values below Integer.MIN_VALUE wrap silently when cast.
     */
    public static int readIntLine(b.e source) throws IOException {
        long longValue = readLongLine(source);
        if (longValue > Integer.MAX_VALUE) {
            throw new IOException("long is too large to cast to int: " + longValue);
        }
        return (int) longValue;
    }

    /**
     * Each number must fill its own line; trailing characters raise an IOException.
     */
    public static long readLongLine(b.e source) throws IOException {
        try {
            long longValue = source.n();
            String nextLine = source.r();
            if (!nextLine.isEmpty()) {
                throw new IOException("expected new line was \"" + nextLine + "\"");
            }
            return longValue;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Strings are length-prefixed, with no trailing newline after the text.
     */
    public static void writeStringLine(b.d sink, String value) throws IOException {
        writeIntLine(sink, value.length());
        sink.b(value);
    }

    /**
     * A 0 or 1 flag distinguishes null from a present string.
     */
    public static void writeNullableString(b.d sink, String value) throws IOException {
        int flag = value == null ? 0 : 1;
        writeIntLine(sink, flag);
        if (value != null) {
            writeStringLine(sink, value);
        }
    }

    /**
     * Arguments go out as JSON without type information, so reading them back needs the target
     * types.
     */
    public static void writeObjects(Gson gson, b.d sink, List<Object> values) throws IOException {
        writeIntLine(sink, values.size());
        for (Object value : values) {
            writeStringLine(sink, gson.toJson(value));
        }
    }

    public static void discardSink(DiskLruCache.Editor editor, int index) throws IOException {
        b.s sink = editor.newSink(index);
        sink.close();
    }

    /**
     * Holds the request and response head; the line format mirrors the one OkHttp's cache uses for
     * its entries.
     */
    private static final class ResponseMetadata {
        private final String url;
        private final String method;
        private final RequestBody requestBody;
        private final Headers varyHeaders;
        private final Protocol protocol;
        private final int code;
        private final String message;
        private final Headers responseHeaders;
        private final Handshake handshake;

        public ResponseMetadata(b.t rawSource) throws IOException {
            try {
                b.e source = b.m.a(rawSource);
                this.url = source.r();
                this.method = source.r();
                // Request body: a flag, then the media type, the byte length and the raw bytes.
                boolean hasBody = readIntLine(source) == 1;
                if (hasBody) {
                    MediaType bodyType = MediaType.parse(source.r());
                    int bodyLength = readIntLine(source);
                    this.requestBody = RequestBody.create(bodyType, source.g(bodyLength));
                } else {
                    this.requestBody = null;
                }

                int varyLength = readIntLine(source);
                Headers.Builder varyBuilder = new Headers.Builder();
                for (int i = 0; i < varyLength; i++) {
                    String header = source.r();
                    OkHttpAccess.addLenient(varyBuilder, header);
                }
                this.varyHeaders = varyBuilder.build();

                StatusLine statusLine = StatusLine.parse(source.r());
                this.protocol = statusLine.protocol;
                this.code = statusLine.code;
                this.message = statusLine.message;

                int headerLength = readIntLine(source);
                Headers.Builder headerBuilder = new Headers.Builder();
                for (int i = 0; i < headerLength; i++) {
                    String header = source.r();
                    OkHttpAccess.addLenient(headerBuilder, header);
                }
                this.responseHeaders = headerBuilder.build();

                // HTTPS entries add a blank line, the cipher suite and the two certificate lists.
                if (isHttps()) {
                    String blank = source.r();
                    if (blank.length() > 0) {
                        throw new IOException("expected \"\" but was \"" + blank + "\"");
                    }
                    String cipherSuite = source.r();
                    List<Certificate> peerCertificates = readCertificates(source);
                    List<Certificate> localCertificates = readCertificates(source);
                    this.handshake = Handshake.get(cipherSuite, peerCertificates, localCertificates);
                } else {
                    this.handshake = null;
                }
            } finally {
                // The source is always closed, even when parsing fails.
                rawSource.close();
            }
        }

        public ResponseMetadata(Response response) {
            this.url = response.request().urlString();
            this.varyHeaders = OkHeaders.varyHeaders(response);
            this.method = response.request().method();
            this.requestBody = response.request().body();
            this.protocol = response.protocol();
            this.code = response.code();
            this.message = response.message();
            this.responseHeaders = response.headers();
            this.handshake = response.handshake();
        }

        public void writeToEditor(DiskLruCache.Editor editor) throws IOException {
            b.d sink = b.m.a(editor.newSink(0));

            sink.b(this.url);
            sink.i('\n');

            sink.b(this.method);
            sink.i('\n');

            // The body bytes have no trailing newline; the reader takes exactly the written
            // content length.
            long hasBody = this.requestBody == null ? 0 : 1;
            sink.l(hasBody);
            sink.i('\n');
            if (this.requestBody != null) {
                sink.b(this.requestBody.contentType().toString());
                sink.i('\n');

                // The length must be known in advance; the reader narrows it to an int.
                sink.l(this.requestBody.contentLength());
                sink.i('\n');

                this.requestBody.writeTo(sink);
            }

            sink.l(this.varyHeaders.size());
            sink.i('\n');
            for (int i = 0, size = this.varyHeaders.size(); i < size; i++) {
                sink.b(this.varyHeaders.name(i))
                        .b(": ")
                        .b(this.varyHeaders.value(i))
                        .i('\n');
            }

            StatusLine statusLine = new StatusLine(protocol, code, message);
            sink.b(statusLine.toString());
            sink.i('\n');

            sink.l(this.responseHeaders.size());
            sink.i('\n');
            for (int i = 0, size = this.responseHeaders.size(); i < size; i++) {
                sink.b(this.responseHeaders.name(i))
                        .b(": ")
                        .b(this.responseHeaders.value(i))
                        .i('\n');
            }

            if (isHttps()) {
                sink.i('\n');
                sink.b(handshake.cipherSuite()).i('\n');
                writeCertificates(sink, handshake.peerCertificates());
                writeCertificates(sink, handshake.localCertificates());
            }

            sink.close();
        }

        private boolean isHttps() {
            // Decided by URL prefix, so a scheme written differently would skip the handshake
            // block on both write and read.
            return url.startsWith("https://");
        }

        private List<Certificate> readCertificates(b.e source) throws IOException {
            int length = readIntLine(source);
            // -1 means an absent list; the writer here never writes it.
            if (length == -1) return Collections.emptyList();

            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                List<Certificate> result = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    String line = source.r();
                    b.c bytes = new b.c();
                    bytes.a(b.f.b(line));
                    result.add(certificateFactory.generateCertificate(bytes.g()));
                }
                return result;
            } catch (CertificateException e) {
                throw new IOException(e.getMessage());
            }
        }

        private void writeCertificates(b.d sink, List<Certificate> certificates) throws IOException {
            try {
                sink.l(certificates.size());
                sink.i('\n');
                for (int i = 0, size = certificates.size(); i < size; i++) {
                    Certificate certificate = certificates.get(i);
                    b.f bytes = b.f.a(certificate.getEncoded());
                    String line = bytes.b();
                    sink.b(line).i('\n');
                }
            } catch (CertificateEncodingException e) {
                // Certificate errors surface as I/O errors, like every other serialisation
                // failure.
                throw new IOException(e.getMessage());
            }
        }

        /**
         * Rebuilds the request from the vary headers only, not the original request headers.
         */
        public Response toResponse(DiskLruCache.Snapshot snapshot) throws IOException {
            String contentType = responseHeaders.get("Content-Type");

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(url)
                    .method(method, requestBody)
                    .headers(varyHeaders)
                    .build();

            b.t bodySource = snapshot.getSource(1);
            byte[] bodyBytes = b.m.a(bodySource).s();

            MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);

            return new Response.Builder()
                    .request(request)
                    .protocol(protocol)
                    .code(code)
                    .message(message)
                    .headers(responseHeaders)
                    .body(new ResponseBridge.BufferedResponseBody(mediaType, bodyBytes))
                    .handshake(handshake)
                    .build();
        }
    }
}
