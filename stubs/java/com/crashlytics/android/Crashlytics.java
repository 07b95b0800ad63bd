// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, Fabric's crash-reporting kit),
// which is not served: crash reporting is a remote service, so what the app gives it goes to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setLong(String key, long value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            disabled = isDisabled;
            return this;
        }

        /**
         * The flag is only logged, and both settings build the same kit. In Crashlytics itself, a
         * disabled kit reports no crashes.
         */
        public Crashlytics build() {
            Log.i(TAG, "built, disabled = " + disabled);
            return new Crashlytics();
        }
    }
}
