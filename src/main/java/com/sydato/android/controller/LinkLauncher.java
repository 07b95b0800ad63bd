/*
 * Recognises Google+ addresses by their host and opens them with a view intent. The intent is
 * first aimed at the Google+ app when the build asks for native links, and any handler is used
 * otherwise.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens Google+ links in the Google+ app when the build asks for it, else in any app that shows
 * web pages.
 */
public class LinkLauncher {

    private static final String GOOGLE_PLUS_HOST = "plus.google.com";
    private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

    public static boolean isGooglePlusUrl(String url) {
        // Compares the host only, ignoring case, so any path on plus.google.com matches. A string
        // with no host gives null, which equalsIgnoreCase treats as no match.
        return GOOGLE_PLUS_HOST.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    public static void launchGooglePlus(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (Build.isNativeGooglePlusURL(context)) {
            intent.setPackage(GOOGLE_PLUS_PACKAGE);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // not installed: any browser shows the page
                intent.setPackage(null);
            }
        }
        context.startActivity(intent);
    }
}
