// Stand-in for the Places API of Google Play services (com.google.android.gms.location.places,
// not served). A place looked up by its id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.maps.model.LatLng;

public interface Place extends Freezable<Place> {
    LatLng getLatLng();
}
