/*
 * Supplies a location from the platform LocationManager when Google Play services are not used. It
 * reads only the last known network-provider location. start hands that one value to the listener
 * at once, and stop does nothing because no updates are registered.
 */
package com.sydato.android.app.activity.discovery.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sydato.android.util.PermissionsUtil;

public class CompatDiscoveryLocation implements DiscoveryLocationApi {

    private final Context context;
    private LocationManager locationManager;
    private DiscoveryLocation.DiscoveryLocationListener locationListener;

    protected CompatDiscoveryLocation(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start() {
        // The listener receives null when permission is missing or no last location is known.
        postLocate(getLocation());
    }

    @Override
    public void stop() {
    }

    @Override
    public Location getLocation() {

        Location result = null;
        // Without location permission the result stays null and a permission request is shown
        // instead; that needs an Activity context, and with any other context the
        // ClassCastException is only printed.
        if (PermissionsUtil.hasLocationPermission(context)) {
            result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {
            try {
                PermissionsUtil.showLocationRequestAfterDialog((Activity) context);
            } catch (ClassCastException e ) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void setListener(DiscoveryLocation.DiscoveryLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    private void postLocate(Location location) {
        if (this.locationListener != null) {
            locationListener.onLocation(location);
        }
    }
}
