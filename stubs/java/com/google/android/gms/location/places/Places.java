// Stand-in for the Places API of Google Play services (com.google.android.gms.location.places,
// not served). Google's place service cannot be reached from this machine,
// so every search and lookup ends at once with an empty result and a failed status
// (API_NOT_CONNECTED), and the app's own handling of a failed lookup runs.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

public class Places {
    private static final Status UNAVAILABLE = new Status(CommonStatusCodes.API_NOT_CONNECTED,
            "Google Play services are not available");

    /**
     * Both methods ignore every argument, ids and query included, which the real API sends with
     * its request.
     */
    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer(UNAVAILABLE));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return PendingResults.immediatePendingResult(new PlaceBuffer(UNAVAILABLE));
        }
    };
}
