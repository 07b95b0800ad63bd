/*
 * Turns coordinates and places into addresses through the Android Geocoder, builds map bounds
 * around a location, and searches the Places API. getAddressesFromLocation is the single geocoding
 * call that the other address methods reuse; each of them takes the first result or returns null.
 * searchForLocations chains searchForPlaces with one getPlaceFromPlaceId lookup per prediction,
 * and all of these Places calls block the calling thread while they wait.
 */
package com.sydato.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationUtil {

    /**
     * Requests at most one result in the current default locale, which LocaleUtil.setLocale
     * changes. I/O and invalid-argument errors are swallowed, so callers must handle null as well
     * as an empty list.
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

    /**
     * Joins every line of the first address with spaces. If nothing is found, it falls back to the
     * coordinates with six decimals, so 52.5, 13.4 gives "52.500000,13.400000".
     */
    public static String getAddressStringFromLocation(Context context, double lat, double lng) {
        List<String> addressFragments = new ArrayList<>();
        List<Address> addresses = getAddressesFromLocation(context, lat, lng);
        if (addresses != null && addresses.size() != 0) {
            Address address = addresses.get(0);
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

    /**
     * The place's LatLng is read before geocoding, so it must be set; returns the first address or
     * null.
     */
    public static Address getAddressFromPlace(Context context, Place place) {
        List<Address> addresses = getAddressesFromLocation(context, place.getLatLng().latitude,
                place.getLatLng().longitude);
        Address address = null;
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }

        return address;
    }

    /**
     * Extends degree in each direction: a location at (10, 20) with degree 0.5 gives south-west
     * (9.5, 19.5) and north-east (10.5, 20.5).
     */
    public static LatLngBounds getBoundsAroundLocation(Location location, double degree) {
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng northEast = new LatLng(currentLatLng.latitude + degree,
                currentLatLng.longitude + degree);
        LatLng southWest = new LatLng(currentLatLng.latitude - degree,
                currentLatLng.longitude - degree);
        return LatLngBounds.builder()
                .include(northEast)
                .include(southWest)
                .build();
    }

    /**
     * Searches for locations matching the given query
     */
    public static List<com.sydato.android.feature.schedule.adhoc.Location> searchForLocations(
            GoogleApiClient googleApiClient,
            String query,
            LatLngBounds bounds,
            AutocompleteFilter filter) {
        // Stays null rather than empty when there are no predictions.
        List<com.sydato.android.feature.schedule.adhoc.Location> locations = null;
        List<AutocompletePrediction> places = searchForPlaces(googleApiClient, query, bounds, filter);
        if (places != null && !places.isEmpty()) {
            locations = new ArrayList<>();
            for (AutocompletePrediction place : places) {
                // Runs one blocking lookup per prediction, and predictions whose place cannot be
                // fetched are dropped.
                Place placeFromPlaceId = getPlaceFromPlaceId(googleApiClient, place.getPlaceId());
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
    public static List<AutocompletePrediction> searchForPlaces(GoogleApiClient googleApiClient, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        ArrayList<AutocompletePrediction> places = null;
        // A disconnected client returns null without sending any request.
        if (googleApiClient.isConnected()) {
            // Blocks for up to 60 seconds while waiting for the predictions buffer.
            AutocompletePredictionBuffer autocompletePredictions =
                    (AutocompletePredictionBuffer) Places.GeoDataApi.getAutocompletePredictions(googleApiClient, query, bounds, filter).await(60L, TimeUnit.SECONDS);
            if (!autocompletePredictions.getStatus().isSuccess()) {
                // A failed status releases the buffer and leaves the result null. On success,
                // freezeAndClose copies the predictions out and closes the buffer, so the returned
                // list stays usable.
                autocompletePredictions.release();
            } else {
                places = com.google.android.gms.common.data.DataBufferUtils.freezeAndClose(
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
    public static Place getPlaceFromPlaceId(GoogleApiClient googleApiClient, String placeId) {
        Place place = null;
        if (googleApiClient.isConnected()) {
            // Waits with no timeout.
            PlaceBuffer placeBuffer = (PlaceBuffer) Places.GeoDataApi.getPlaceById(googleApiClient, placeId).await();

            if (!placeBuffer.getStatus().isSuccess()) {
                placeBuffer.release();
            } else {
                // Takes only the first place; freezing it keeps it valid after the buffer is
                // released.
                place = placeBuffer.get(0).freeze();
                placeBuffer.release();
            }
        }

        return place;
    }
}
