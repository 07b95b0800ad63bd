/*
 * Reads the debuggable flag once at startup and keeps it in a static field that the client setup
 * later checks. initialize must run before enable; otherwise enable sees false and adds nothing.
 */
package com.sydato.android.stetho;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.squareup.okhttp.OkHttpClient;

/**
 * Debugging bridge (Stetho) for debuggable builds only; in any other build both calls do nothing.
 */
public class Stetho {

    /**
     * False until initialize runs. Both calls share it.
     */
    private static boolean enabled;

    public static void initialize(Application application) {
        // Bitwise test of the manifest flag: a nonzero result means the build is debuggable.
        enabled = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (enabled) {
            com.facebook.stetho.Stetho.initializeWithDefaults(application);
        }
    }

    public static void enable(OkHttpClient client) {
        if (enabled) {
            // Adds one more interceptor on every call, so enabling the same client twice adds two.
            client.networkInterceptors().add(new StethoInterceptor());
        }
    }
}
