package com.sydato.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.common.api.c;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.a_2;
import com.google.android.gms.location.places.b_2;
import com.google.android.gms.location.places.d;
import com.google.android.gms.location.places.e;
import com.google.android.gms.location.places.k;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Geocoding and Places lookups; these calls block and should run off the main thread.
 */
public class LocationUtil {

    /**
     * Returns at most one address, or null on an I/O or argument error; callers must handle null
     * as well as an empty list.
     */
    public static List<Address> getAddressesFromLocation(Context context, double lat, double lng) {

        Geocoder gc = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gc.getFromLocation(lat, lng, 1);
        } catch (IOException | IllegalArgumentException e) {
            //Do nothing
        }

        return addresses;
    }

    public static String getAddressStringFromLocation(Context context, double lat, double lng) {
        List<String> addressFragments = new ArrayList<>();
        List<Address> addresses = getAddressesFromLocation(context, lat, lng);
        if (addresses != null && addresses.size() != 0) {
            Address address = addresses.get(0);
            // The upper bound is inclusive because getMaxAddressLineIndex returns the last index,
            // not a count.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            return TextUtils.join(" ", addressFragments);
        } else {
            // if the geocoder found nothing, just return a string encoding
            // the coordinates in CSV format
            return String.format("%f,%f", lat, lng);
        }
    }

    public static Address getAddressFromLocation(Context context, double lat, double lng) {
        List<Address> addresses = getAddressesFromLocation(context, lat, lng);
        Address address = null;
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }

        return address;
    }

    public static Address getAddressFromPlace(Context context, d place) {
        List<Address> addresses = getAddressesFromLocation(context, place.d().a,
                place.d().b);
        Address address = null;
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }

        return address;
    }

    /**
     * Builds a box offset by degree on both axes, e.g. degree 0.1 around (10, 20) spans (9.9,
     * 19.9) to (10.1, 20.1); longitude is not wrapped at ±180.
     */
    public static LatLngBounds getBoundsAroundLocation(Location location, double degree) {
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng northEast = new LatLng(currentLatLng.a + degree,
                currentLatLng.b + degree);
        LatLng southWest = new LatLng(currentLatLng.a - degree,
                currentLatLng.b - degree);
        return LatLngBounds.b()
                .a(northEast)
                .a(southWest)
                .a();
    }

    /**
     * Searches for locations matching the given query
     */
    public static List<com.sydato.android.feature.schedule.adhoc.Location> searchForLocations(
            c googleApiClient,
            String query,
            LatLngBounds bounds,
            AutocompleteFilter filter) {
        // Stays null when there are no predictions, so callers must tell null apart from an empty
        // list; a non-null list may still be empty if every lookup failed.
        List<com.sydato.android.feature.schedule.adhoc.Location> locations = null;
        List<a_2> places = searchForPlaces(googleApiClient, query, bounds, filter);
        if (places != null && !places.isEmpty()) {
            locations = new ArrayList<>();
            for (a_2 place : places) {
                // Runs one more blocking lookup for each prediction.
                d placeFromPlaceId = getPlaceFromPlaceId(googleApiClient, place.b());
                if (placeFromPlaceId != null) {
                    locations.add(new com.sydato.android.feature.schedule.adhoc.Location(placeFromPlaceId));
                }
            }
        }

        return locations;
    }

    /**
     * Gets places matching the given query.
     */
    public static List<a_2> searchForPlaces(c googleApiClient, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        ArrayList<a_2> places = null;
        // Returns null without querying when the client is not connected.
        if (googleApiClient.i()) {
            b_2 autocompletePredictions =
                    (b_2) k.e.a(googleApiClient, query, bounds, filter).a(60L, TimeUnit.SECONDS);
            if (!autocompletePredictions.a().e()) {
                // On failure the buffer is released and null is returned; on success the
                // predictions are copied into the list instead.
                autocompletePredictions.b_();
            } else {
                places = com.google.android.gms.common.data.c.a(
                        autocompletePredictions);
            }
        }
        return places;
    }

    /**
     * Gets a place from the google search service
     *
     * @param placeId The place id used to identify the place
     * @return The place defined by the given place id
     */
    public static d getPlaceFromPlaceId(c googleApiClient, String placeId) {
        d place = null;
        if (googleApiClient.i()) {
            // This await has no timeout.
            e placeBuffer = (e) k.e.a(googleApiClient, placeId).a();

            if (!placeBuffer.a().e()) {
                placeBuffer.b_();
            } else {
                // Takes the first place from the buffer.
                place = placeBuffer.b(0);
            }
        }

        return place;
    }
}
