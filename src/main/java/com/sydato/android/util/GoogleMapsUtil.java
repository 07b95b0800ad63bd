package com.sydato.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.Uri;

import com.google.android.gms.maps.model.Marker;
import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;

/**
 * Each map launch first tries the Google Maps app and then falls back to any app that handles geo:
 * URIs. If neither works, a toast is shown.
 */
public class GoogleMapsUtil {

    
    /**
     * With no coordinates, latlng is null and the guide's summary address is used as the search
     * query, so guide must then be non-null.
     */
    public static void startNativeMap(Context context, Guide guide, Marker latlng){
        if(latlng!=null) {
            /** Launch the map app and pass the location of this marker */

            /* use Google Maps native app, if available, otherwise any map app */
            try {
                /* open map at coordinates */
                Uri uri_latlng = Uri.parse("geo:" + latlng.getPosition().latitude +
                    "," + latlng.getPosition().longitude +
                    "?q=" + latlng.getPosition().latitude +
                    "," + latlng.getPosition().longitude);
                startNativeMapFromGeoUri(context, uri_latlng);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
            }

        } else {

            /* use Google Maps native app, if available, otherwise any map app */
            try {
            	/* open map at address */
                Uri uri_address = Uri.parse("geo:" + 0 + "," + 0 + "?q=" + guide.getSummary().location.formattedAddress());
                startNativeMapFromGeoUri(context, uri_address);
            } catch (ActivityNotFoundException e) {
            	/* display message that no app is installed to perform this action */
                ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
            }

        }
    }
    
    /**
     * Opens a map app, going to the venue's lat/long if known, otherwise to its address.
     */
    public static void startNativeMap(Context context, GuideDetails details){
    	
    	Venue venue = details.getVenue();
    	
    	// A zero latitude or longitude is treated as unknown, so a venue lying exactly on the
    	// equator or the prime meridian falls back to its address.
    	if (venue != null && venue.longitude != 0 && venue.latitude != 0) {

            /* use Google Maps native app, if available, otherwise any map app */
            try {
                /* open map at coordinates */
                Uri uri_latlng = Uri.parse("geo:" + venue.latitude +
                                                "," + venue.longitude +
                                                "?q=" + venue.latitude +
                                                "," + venue.longitude);
                startNativeMapFromGeoUri(context, uri_latlng);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
            }

        } else if (venue != null){

            /* use Google Maps native app, if available, otherwise any map app */
            try {
            	/* open map at address */
                Uri uri_address = Uri.parse("geo:" + 0 + "," + 0 + "?q=" + venue.getDisplayString());
                startNativeMapFromGeoUri(context, uri_address);
            } catch (ActivityNotFoundException e) {
            	/* display message that no app is installed to perform this action */
                ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
            }

        } else {
            ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
        }
    }


    private static void startNativeMapFromGeoUri(Context context, Uri uri) {
        // Any failure of the explicit Google Maps launch, not just a missing activity, falls back
        // to the generic view intent.
        if(Build.isUseGoogleMaps(context) && isGoogleMapsInstalled(context)) {
            try{
               openGoogleMaps(context, uri);
            }catch(Exception e){
               openMaps(context, uri);
            }
        } else {
            openMaps(context, uri);
        }
    }

    /**
     * A disabled Google Maps package counts as not installed. A lookup failure, such as the
     * package not being found, returns false.
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        try
        {
            ApplicationInfo info = context.getPackageManager().
                    getApplicationInfo("com.google.android.apps.maps", 0 );

            return info.enabled;
        }
        catch( Exception e )
        {
            return false;
        }
    }

    /**
     * Throws ActivityNotFoundException when nothing handles the URI; the callers turn this into a
     * toast.
     */
    private static void openMaps(Context context, Uri geoUri) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, geoUri);
        context.startActivity(intent);
    }

    private static void openGoogleMaps(Context context, Uri geoUri) throws Exception {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, geoUri);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        context.startActivity(intent);
    }


    /**
     * Only the GPS provider is checked, so network-only location returns false.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    public static void launchGoogleMapsInPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.google.android.apps.maps"));
        context.startActivity(intent);
    }
}
