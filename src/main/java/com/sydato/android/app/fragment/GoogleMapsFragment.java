/*
 * Hosts a MapView and forwards the fragment's lifecycle calls to it, which a MapView created in
 * code needs. When the map is ready, it builds pins from all of the guide's event and POI
 * locations and adds one marker for each distinct coordinate. Once the map has loaded, the camera
 * moves to the single place at a fixed zoom or fits the bounds of all places. A tap on an info
 * window hands the guide and the marker to GoogleMapsUtil.startNativeMap. mapView is null outside
 * the span from onCreateView to onDestroyView, and the late callbacks check for that.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PinFactory;
import com.sydato.android.util.GoogleMapsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Google map of the places of a guide's sessions and POIs, one marker per place. Tapping a
 * marker's info window hands the place to a maps app. Where Google Play services are missing the
 * map view says so itself.
 */
public class GoogleMapsFragment extends GuideFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Zoom used when there is only one place, since a bounds box around a single point has no
     * extent to fit.
     */
    private static final float SINGLE_PLACE_ZOOM = 15;
    /**
     * Padding around the fitted bounds, in dp; it is converted to pixels with the display density.
     */
    private static final int BOUNDS_PADDING_DP = 48;

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        // The MapView gets onCreate with the saved state before the map is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause and stop reach the MapView before the fragment's own handling, the reverse of the
        // order used in start and resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        // With the field cleared, onSaveInstanceState and onLowMemory can arrive after the view is
        // gone and simply skip the map.
        mapView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        DaoSession session = Persistence.GUIDE_SESSION.get(getGuide().getGuideId());
        PinFactory pinFactory = new PinFactory(session);
        List<Pin> pins = new ArrayList<>();
        pins.addAll(pinFactory.fromEventLocations(session.getGuideEventLocationDao().loadAll()));
        pins.addAll(pinFactory.fromPoiLocations(session.getGuidePoiLocationDao().loadAll()));

        // Pins on the guide's own image maps have no place on this map.
        final Set<LatLng> places = new HashSet<>();
        final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Pin pin : pins) {
            LatLng place = pin.getLatLng(session);
            // A pin with no coordinate is dropped. places.add returns false for a coordinate
            // already seen, so two pins at the same spot give one marker, titled from the first
            // pin.
            if (place != null && places.add(place)) {
                map.addMarker(new MarkerOptions().position(place).title(pin.getLocationName(session)));
                bounds.include(place);
            }
        }
        map.setOnInfoWindowClickListener(this);

        if (!places.isEmpty()) {
            // The bounds can be fitted only once the map has its size.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // A single place is centred at SINGLE_PLACE_ZOOM; two or more are fitted
                    // within their bounds.
                    if (places.size() == 1) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(places.iterator().next(), SINGLE_PLACE_ZOOM));
                    } else {
                        // For example, at a density of 2.0 the 48 dp padding becomes 96 pixels.
                        int padding = (int) (BOUNDS_PADDING_DP * getResources().getDisplayMetrics().density);
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
                    }
                }
            });
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        GoogleMapsUtil.startNativeMap(getActivity(), getGuide(), marker);
    }
}
