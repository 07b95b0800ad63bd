/*
 * Location source contract shared by the platform and Play services implementations.
 */
package com.sydato.android.app.activity.discovery.location;

import android.location.Location;

public interface DiscoveryLocationApi {
    void start();

    void stop();

    Location getLocation();

    void setListener(DiscoveryLocation.DiscoveryLocationListener locationListener);
}
