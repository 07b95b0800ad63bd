/*
 * Builds ResponseErrors from parsed Retrofit responses, and commits or aborts DiskLruCache edits
 * while discarding their IOExceptions.
 */
package com.sydato.cache;

import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.DiskLruCache;

import java.io.IOException;

class ErrorUtils {
    /**
     * A null response gives an error with no body and code 0; otherwise the error holds the error
     * body text and status code, and its message is null.
     */
    public static ResponseError buildError(retrofit.Response response) {
        if (response == null) {
            return new ResponseError(null, null, 0);
        }
        String rawResponseBody = readErrorBody(response);
        int statusCode = errorCode(response);
        return new ResponseError(null, rawResponseBody, statusCode);
    }

    public static String readErrorBody(retrofit.Response response) {
        String rawResponseBody = null;

        ResponseBody errorBody = response != null ? response.errorBody() : null;
        if (errorBody != null) {
            try {
                rawResponseBody = errorBody.string();
            } catch (IOException e) {
                // Ignored; the body stays null.
            }
        }
        return rawResponseBody;
    }

    /**
     * The code is taken only when a raw okhttp response is present; otherwise 0 is returned.
     */
    public static int errorCode(retrofit.Response response) {
        int statusCode = 0;

        Object raw = response.raw();
        if (raw != null) {
            statusCode = response.code();
        }
        return statusCode;
    }

    /**
     * A failed commit is swallowed, so the caller can't tell whether the entry was written.
     */
    public static void commitQuietly(DiskLruCache.Editor editor) {
        try {
            editor.commit();
        } catch (IOException e) {
            // Ignored.
        }
    }

    public static void abortQuietly(DiskLruCache.Editor editor) {
        try {
            editor.abort();
        } catch (IOException e) {
            // Ignored.
        }
    }
}
