/*
 * Looks up guide bundles by product identifier through GuideBundleFactory and also exposes the
 * package name for resource lookups.
 */
package com.sydato.android.persistence;

import android.content.Context;

/**
 * Finds the bundles of downloaded guides on the device.
 */
public class BundleLocationPersistence {

    private final Context context;

    public BundleLocationPersistence(Context context) {
        // Keeps the application context so that a passed-in Activity is not held in memory.
        this.context = context.getApplicationContext();
    }

    public GuideBundle getBundle(String productIdentifier) {
        return GuideBundleFactory.get(productIdentifier, context);
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
