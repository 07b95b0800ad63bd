/*
 * Supplies a location through the Google Play services fused location API. start connects the
 * GoogleApiClient when needed, and the last known location then goes to the listener from
 * onConnected; if the client is already connected it goes out immediately. A failed connection
 * delivers null, and stop disconnects the client. Like the platform version, it reads only the
 * last location and registers no updates.
 */
package com.sydato.android.app.activity.discovery.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sydato.android.util.PermissionsUtil;

public class GoogleDiscoveryLocation implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DiscoveryLocationApi {

    private GoogleApiClient googleApiClient;
    private DiscoveryLocation.DiscoveryLocationListener locationListener;
    private final Context context;

    protected GoogleDiscoveryLocation(Context context) {
        this.context = context;
        // The client is built on the application context; the context passed in is kept for the
        // permission check and the permission dialog, which needs an Activity.
        googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void start() {
        if (googleApiClient.isConnected()) {
            postLocate(getLocation());
        } else {
            googleApiClient.connect();
        }
    }

    @Override
    public void stop() {
        try {
            googleApiClient.disconnect();
        } catch (AbstractMethodError e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public Location getLocation() {
        Location result = null;
        if (PermissionsUtil.hasLocationPermission(context)) {
            // getLastLocation needs a connected client; inside this class it is reached only from
            // start when connected and from onConnected.
            result = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        } else {
            try {
                // Without permission the result stays null; a non-Activity context only prints the
                // ClassCastException.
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

    @Override
    public void onConnected(Bundle bundle) {
        postLocate(getLocation());
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection still reaches the listener, with null, so a caller that called start
        // always gets an answer.
        postLocate(null);
    }

    private void postLocate(Location location) {
        if (this.locationListener != null) {
            locationListener.onLocation(location);
        }
    }

}
