/*
 * Shows one location as a map marker inside this FrameLayout, using a MapView that fills it. The
 * host must forward onCreate before onResume, onPause and onDestroy, because the MapView only
 * works when it receives those lifecycle calls. setLocation stores the point and asks for the map
 * asynchronously; onMapReady then places the marker and centers the camera on it.
 */
package com.sydato.android.mapview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A small map of one location; the host activity hands on its lifecycle.
 */
public class LocationViewCompat extends FrameLayout implements OnMapReadyCallback {

    private final MapView mapView;
    /**
     * Null until setLocation is first called; isEmptyLocationView reports exactly that.
     */
    private LatLng location;

    public LocationViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void setLocation(double latitude, double longitude) {
        location = new LatLng(latitude, longitude);
        // The map arrives later through onMapReady, so location must be assigned before this
        // request.
        mapView.getMapAsync(this);
    }

    public boolean isEmptyLocationView() {
        return location == null;
    }

    public void hideLocationViewCompat() {
        // GONE removes the view from layout entirely, so it takes no space, unlike INVISIBLE.
        setVisibility(GONE);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.addMarker(new MarkerOptions().position(location));
        // Centers on the marker at zoom level 14 without animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
    }
}
