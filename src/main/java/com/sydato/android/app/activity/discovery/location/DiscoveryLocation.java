/*
 * Picks a location source once, in the constructor: the Play services one when Google Play
 * services are available, otherwise the LocationManager one, then forwards start, stop and the
 * listener to it.
 */
package com.sydato.android.app.activity.discovery.location;

import android.content.Context;
import android.location.Location;

import com.sydato.android.util.Util1;

public class DiscoveryLocation {

    public interface DiscoveryLocationListener {
        void onLocation(Location l);
    }

    private DiscoveryLocationApi locationApi;

    public DiscoveryLocation(Context context) {
        if (Util1.isGooglePlayServicesAvailable(context)) {
            locationApi = new GoogleDiscoveryLocation(context);
        } else {
            locationApi = new CompatDiscoveryLocation(context);
        }
    }

    public void start() {
        locationApi.start();
    }

    public void stop() {
        locationApi.stop();
    }

    public void setLocationListener(DiscoveryLocationListener listener) {
        // Set the listener before start; both sources deliver their result only to a listener
        // already set.
        locationApi.setListener(listener);
    }

}
