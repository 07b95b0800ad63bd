// Stand-in for the Places API of Google Play services (com.google.android.gms.location.places,
// not served). One place prediction of a search.
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.Freezable;

public interface AutocompletePrediction extends Freezable<AutocompletePrediction> {
    /**
     * Only the place id is declared. The Places API prediction also gives its full, primary and
     * secondary text.
     */
    String getPlaceId();
}
