// Stands in for the app's REST server (not available here): one HTTP answer of its handlers.
package com.sydato.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Res {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Ends a request with an error body as the app's ErrorResponse reads it: code, message. */
    static final class HttpError extends RuntimeException {
        final int status;
        final int code;

        HttpError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Res toRes() {
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.addProperty("message", getMessage());
            body.addProperty("reason", getMessage());
            body.addProperty("server_time", System.currentTimeMillis() / 1000);
            return json(status, body);
        }
    }

    final int status;
    final String contentType;
    final byte[] body;
    /** Where a redirect sends the client. */
    String location;

    private Res(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Res json(Object body) {
        return json(200, body);
    }

    static Res json(int status, Object body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res text(int status, String contentType, String body) {
        return new Res(status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static Res bytes(String contentType, byte[] body) {
        return new Res(200, contentType, body);
    }

    /** An answer without a body, such as the app's Void calls expect. */
    static Res empty(int status) {
        return new Res(status, null, new byte[0]);
    }

    static Res redirect(String location) {
        Res res = empty(302);
        res.location = location;
        return res;
    }

    static HttpError notFound(String what) {
        return new HttpError(404, 7, what + " does not exist.");
    }

    static HttpError notAuthorized() {
        return new HttpError(401, 3, "Not authorized.");
    }

    static HttpError noPermission() {
        return new HttpError(403, 8, "No permission.");
    }

    static HttpError invalidInput(String message) {
        return new HttpError(400, 2, message);
    }
}
