/*
 * Converts DiskLruCache entries to and from okhttp responses and recorded service invocations.
 * Each entry uses three streams: index 0 holds response metadata, index 1 the raw response body,
 * and index 2 either the send time of a cached response or an invocation record. Numbers are
 * written as decimal lines and strings as a byte-length line followed by UTF-8 bytes, so readers
 * must take fields in exactly the order the writers put them. ResponseMetadata carries the header
 * part in both directions.
 */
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

class CacheSerializer {
    /**
     * Stores an invocation; without a response, streams 1 and 0 are opened and closed with nothing
     * written, so they exist but are empty.
     */
    public static void writeEntry(Gson gson, DiskLruCache.Editor editor, ServiceInvocation call) throws IOException {
        if (call.hasResponse()) {
            writeResponse(call.getResponse(), editor);
        } else {
            discardSink(editor, 1);
            discardSink(editor, 0);
        }
        okio.BufferedSink sink = okio.Okio.buffer(editor.newSink(2));

        // Stream 2 layout: key, method name, argument count with each argument as Gson JSON, time,
        // error flag with optional error fields, then a response flag.
        writeStringLine(sink, call.key);
        writeStringLine(sink, call.methodName);
        writeObjects(gson, sink, call.args);
        writeLongLine(sink, call.time);

        writeIntLine(sink, call.hasError() ? 1 : 0);
        if (call.hasError()) {
            ResponseError error = call.getError();
            // The body comes before the message; any reader must follow the same order.
            writeNullableString(sink, error.body);
            writeNullableString(sink, error.message);
            writeIntLine(sink, error.statusCode);
        }

        // Only a flag is written here; the response itself lives in streams 0 and 1.
        writeIntLine(sink, call.hasResponse() ? 1 : 0);

        sink.close();
    }

    /**
     * Rebuilds the response from streams 0 and 1, then reads only the first long line of stream 2
     * as the send time, which matches what writeCached writes.
     */
    public static CachedResponse readCached(DiskLruCache.Snapshot snapshot) throws IOException {
        Response response = readResponse(snapshot);
        okio.BufferedSource source = okio.Okio.buffer(snapshot.getSource(2));
        long timeMillis = readLongLine(source);
        source.close();
        return new CachedResponse(timeMillis, response);
    }

    public static void writeCached(CachedResponse response, DiskLruCache.Editor editor) throws IOException {
        writeResponse(response.response, editor);
        okio.BufferedSink sink = okio.Okio.buffer(editor.newSink(2));

        writeLongLine(sink, response.sentAtMillis);

        sink.close();
    }

    /**
     * The ResponseMetadata constructor closes stream 0 itself, even when parsing fails.
     */
    public static Response readResponse(DiskLruCache.Snapshot snapshot) throws IOException {
        okio.Source source = snapshot.getSource(0);

        ResponseMetadata metadata = new ResponseMetadata(source);

        Response base = metadata.toResponse(snapshot);

        return ResponseBridge.buffer(base);
    }

    /**
     * The body source is read to its end into memory before being copied to stream 1.
     */
    public static void writeResponse(Response response, DiskLruCache.Editor editor) throws IOException {
        ResponseMetadata metadata = new ResponseMetadata(response);
        metadata.writeToEditor(editor);

        okio.Buffer buffer = new okio.Buffer();
        ResponseBody body = response.body();
        body.source().readAll(buffer);
        okio.Sink sink = editor.newSink(1);
        sink.write(buffer, buffer.size());
        sink.close();
    }

    /**
     * The int is widened to long, so ints and longs share one line format.
     */
    public static void writeIntLine(okio.BufferedSink sink, int value) throws IOException {
        writeLongLine(sink, value);
    }

    public static void writeLongLine(okio.BufferedSink sink, long value) throws IOException {
        sink.writeDecimalLong(value);
        sink.writeByte('\n');
    }

    /**
     * Values above Integer.MAX_VALUE raise an IOException instead of wrapping on the cast.
     */
    public static int readIntLine(okio.BufferedSource source) throws IOException {
        long longValue = readLongLine(source);
        if (longValue > Integer.MAX_VALUE) {
            throw new IOException("long is too large to cast to int: " + longValue);
        }
        return (int) longValue;
    }

    /**
     * Reads the number, then requires the rest of the line to be empty: "42\n" gives 42, while
     * "42x\n" leaves "x" and fails; text that doesn't start with a number turns its
     * NumberFormatException into an IOException.
     */
    public static long readLongLine(okio.BufferedSource source) throws IOException {
        try {
            long longValue = source.readDecimalLong();
            String nextLine = source.readUtf8LineStrict();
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
     * The length is the UTF-8 byte count, not the character count: "é" writes "2\n" followed by
     * two bytes, with no trailing newline.
     */
    public static void writeStringLine(okio.BufferedSink sink, String value) throws IOException {
        okio.ByteString bytes = okio.ByteString.encodeUtf8(value);
        writeIntLine(sink, bytes.size());
        sink.write(bytes);
    }

    /**
     * Writes flag 0 alone for null, or flag 1 followed by the length-prefixed string.
     */
    public static void writeNullableString(okio.BufferedSink sink, String value) throws IOException {
        int flag = value == null ? 0 : 1;
        writeIntLine(sink, flag);
        if (value != null) {
            writeStringLine(sink, value);
        }
    }

    /**
     * Writes the element count, then each element as a length-prefixed JSON string.
     */
    public static void writeObjects(Gson gson, okio.BufferedSink sink, List<Object> values) throws IOException {
        writeIntLine(sink, values.size());
        for (Object value : values) {
            writeStringLine(sink, gson.toJson(value));
        }
    }

    /**
     * Opening and closing the sink leaves the stream at that index empty.
     */
    public static void discardSink(DiskLruCache.Editor editor, int index) throws IOException {
        okio.Sink sink = editor.newSink(index);
        sink.close();
    }

    /**
     * Header part of a response, built either from a live Response or by reading stream 0;
     * writeToEditor and the reading constructor mirror each other line for line.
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

        /**
         * Closes rawSource in the finally block whether parsing succeeds or throws.
         */
        public ResponseMetadata(okio.Source rawSource) throws IOException {
            try {
                okio.BufferedSource source = okio.Okio.buffer(rawSource);
                this.url = source.readUtf8LineStrict();
                this.method = source.readUtf8LineStrict();
                // When the flag is 1, a content type line and a length line follow, then exactly
                // that many raw body bytes with no separator.
                boolean hasBody = readIntLine(source) == 1;
                if (hasBody) {
                    MediaType bodyType = MediaType.parse(source.readUtf8LineStrict());
                    int bodyLength = readIntLine(source);
                    this.requestBody = RequestBody.create(bodyType, source.readByteArray(bodyLength));
                } else {
                    this.requestBody = null;
                }

                int varyLength = readIntLine(source);
                Headers.Builder varyBuilder = new Headers.Builder();
                for (int i = 0; i < varyLength; i++) {
                    String header = source.readUtf8LineStrict();
                    OkHttpAccess.addLenient(varyBuilder, header);
                }
                this.varyHeaders = varyBuilder.build();

                // The status line, such as "HTTP/1.1 200 OK", supplies protocol, code and message.
                StatusLine statusLine = StatusLine.parse(source.readUtf8LineStrict());
                this.protocol = statusLine.protocol;
                this.code = statusLine.code;
                this.message = statusLine.message;

                int headerLength = readIntLine(source);
                Headers.Builder headerBuilder = new Headers.Builder();
                for (int i = 0; i < headerLength; i++) {
                    String header = source.readUtf8LineStrict();
                    OkHttpAccess.addLenient(headerBuilder, header);
                }
                this.responseHeaders = headerBuilder.build();

                // Whether handshake data follows depends only on the URL text, the same test the
                // writer uses: a blank separator line, the cipher suite, then peer and local
                // certificate lists.
                if (isHttps()) {
                    String blank = source.readUtf8LineStrict();
                    if (blank.length() > 0) {
                        throw new IOException("expected \"\" but was \"" + blank + "\"");
                    }
                    String cipherSuite = source.readUtf8LineStrict();
                    List<Certificate> peerCertificates = readCertificates(source);
                    List<Certificate> localCertificates = readCertificates(source);
                    this.handshake = Handshake.get(cipherSuite, peerCertificates, localCertificates);
                } else {
                    this.handshake = null;
                }
            } finally {
                rawSource.close();
            }
        }

        /**
         * The vary headers are the request headers named by the response's Vary header, as
         * okhttp's OkHeaders computes them.
         */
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
            okio.BufferedSink sink = okio.Okio.buffer(editor.newSink(0));

            sink.writeUtf8(this.url);
            sink.writeByte('\n');

            sink.writeUtf8(this.method);
            sink.writeByte('\n');

            long hasBody = this.requestBody == null ? 0 : 1;
            sink.writeDecimalLong(hasBody);
            sink.writeByte('\n');
            if (this.requestBody != null) {
                sink.writeUtf8(this.requestBody.contentType().toString());
                sink.writeByte('\n');

                // The reader reads back exactly this many bytes, so the length written must equal
                // what writeTo emits.
                sink.writeDecimalLong(this.requestBody.contentLength());
                sink.writeByte('\n');

                this.requestBody.writeTo(sink);
            }

            sink.writeDecimalLong(this.varyHeaders.size());
            sink.writeByte('\n');
            for (int i = 0, size = this.varyHeaders.size(); i < size; i++) {
                sink.writeUtf8(this.varyHeaders.name(i))
                        .writeUtf8(": ")
                        .writeUtf8(this.varyHeaders.value(i))
                        .writeByte('\n');
            }

            StatusLine statusLine = new StatusLine(protocol, code, message);
            sink.writeUtf8(statusLine.toString());
            sink.writeByte('\n');

            sink.writeDecimalLong(this.responseHeaders.size());
            sink.writeByte('\n');
            for (int i = 0, size = this.responseHeaders.size(); i < size; i++) {
                sink.writeUtf8(this.responseHeaders.name(i))
                        .writeUtf8(": ")
                        .writeUtf8(this.responseHeaders.value(i))
                        .writeByte('\n');
            }

            // Mirrors the https branch of the reader, starting with the blank separator line it
            // expects.
            if (isHttps()) {
                sink.writeByte('\n');
                sink.writeUtf8(handshake.cipherSuite()).writeByte('\n');
                writeCertificates(sink, handshake.peerCertificates());
                writeCertificates(sink, handshake.localCertificates());
            }

            sink.close();
        }

        private boolean isHttps() {
            return url.startsWith("https://");
        }

        /**
         * A count of -1 gives an empty list; otherwise each line is a Base64 encoding decoded into
         * an X.509 certificate, and any certificate error becomes an IOException.
         */
        private List<Certificate> readCertificates(okio.BufferedSource source) throws IOException {
            int length = readIntLine(source);
            if (length == -1) return Collections.emptyList();

            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                List<Certificate> result = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    String line = source.readUtf8LineStrict();
                    okio.Buffer bytes = new okio.Buffer();
                    bytes.write(okio.ByteString.decodeBase64(line));
                    result.add(certificateFactory.generateCertificate(bytes.inputStream()));
                }
                return result;
            } catch (CertificateException e) {
                throw new IOException(e.getMessage());
            }
        }

        /**
         * Writes a count line, then each certificate's encoded bytes as one Base64 line.
         */
        private void writeCertificates(okio.BufferedSink sink, List<Certificate> certificates) throws IOException {
            try {
                sink.writeDecimalLong(certificates.size());
                sink.writeByte('\n');
                for (int i = 0, size = certificates.size(); i < size; i++) {
                    Certificate certificate = certificates.get(i);
                    okio.ByteString bytes = okio.ByteString.of(certificate.getEncoded());
                    String line = bytes.base64();
                    sink.writeUtf8(line).writeByte('\n');
                }
            } catch (CertificateEncodingException e) {
                throw new IOException(e.getMessage());
            }
        }

        /**
         * Rebuilds the request from URL, method and body with the vary headers as its headers,
         * loads the whole body from stream 1 into memory, and takes the media type from
         * Content-Type, or null when that header is absent.
         */
        public Response toResponse(DiskLruCache.Snapshot snapshot) throws IOException {
            String contentType = responseHeaders.get("Content-Type");

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(url)
                    .method(method, requestBody)
                    .headers(varyHeaders)
                    .build();

            okio.Source bodySource = snapshot.getSource(1);
            byte[] bodyBytes = okio.Okio.buffer(bodySource).readByteArray();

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
