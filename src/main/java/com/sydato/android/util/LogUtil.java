/*
 * Thin wrappers over Android's Log, giving one place to route debug and error output, including
 * server error responses.
 */
package com.sydato.android.util;

import android.util.Log;

import com.sydato.android.model.ErrorResponse;

public class LogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, ErrorResponse error) {
        // Logged as code then message, e.g. "404 Not found".
        Log.e(tag, error.getCode() + " " + error.getMessage());
    }
}
