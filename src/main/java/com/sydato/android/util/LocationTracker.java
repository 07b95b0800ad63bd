/*
 * Gives the freshest last-known position that any enabled location provider holds, without
 * requesting new updates. It returns null early when neither location permission is granted, which
 * also keeps the LocationManager calls from being made without permission.
 */
package com.sydato.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * The device's last known location, when the app may read it.
 */
public class LocationTracker {

    private final Context context;

    public LocationTracker(Context context) {
        this.context = context;
    }

    /** The most recent fix of any provider; null without a fix or without location permission. */
    public Location getLastKnownLocation() {
        // Either fine or coarse permission is enough; only both being denied returns null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked. With none enabled, the loop runs zero times and null
        // comes back.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp across providers.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
