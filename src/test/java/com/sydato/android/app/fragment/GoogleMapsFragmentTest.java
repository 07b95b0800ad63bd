/*
 * Opens a downloaded guide's map item from the drawer and checks the map fragment without Play
 * services, where the map view shows its own notice. A map handed in by the test gets one marker
 * per place that has coordinates. Tapping a marker's info window starts a geo intent for any map
 * app, or the Google Maps activity once that package is installed. The map library's interfaces
 * are answered by dynamic proxies, so no map is drawn. A guide link also opens the map on its own,
 * titled with the menu item's name.
 */
package com.sydato.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sydato.android.AppDriver;
import com.sydato.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsFragmentTest {

    @Test
    public void guideMapShowsItsPlacesAndHandsOneToAMapsApp() {
        AppDriver.start();
        AppCompatActivity guide = (AppCompatActivity) AppDriver.download(101);
        // Main-looper time is advanced so that work the guide posts with a delay has run before
        // the drawer is used.
        tick();
        ((DrawerLayout) guide.findViewById(R.id.folder)).openDrawer(Gravity.START, false);
        View item = AppDriver.findText(guide.findViewById(R.id.menuItems), "Around Town");
        ((View) item.getParent()).performClick();
        tick();
        GoogleMapsFragment fragment = (GoogleMapsFragment) guide.getSupportFragmentManager().findFragmentById(R.id.content);
        // No Play services here: the map view says so itself.
        assertTrue(AppDriver.texts(fragment.getView()).contains("Google Play services"));

        // Given a map, the fragment marks each of the guide's places that has coordinates.
        Map<String, LatLng> markers = new TreeMap<>();
        // GoogleMap wraps the stubbed delegate. Each addMarker call records the marker's title and
        // position, and every other call gets a default.
        fragment.onMapReady(new GoogleMap(stub(IGoogleMapDelegate.class, (method, args) -> {
            if (method.equals("addMarker")) {
                markers.put(((MarkerOptions) args[0]).getTitle(), ((MarkerOptions) args[0]).getPosition());
            }
            return null;
        })));
        // A TreeMap sorts by title, so the string is stable. Only the two places with coordinates
        // appear.
        assertEquals("{Harbor Café=lat/lng: (52.521,13.401), Pier Garden=lat/lng: (52.519,13.398)}", markers.toString());

        // The marker's stubbed delegate answers getPosition with the café's position recorded
        // above.
        Marker cafe = new Marker(stub(zzt.class, (method, args) -> method.equals("getPosition") ? markers.get("Harbor Café") : null));
        // Earlier started activities are dropped, so started() next returns the intent from this
        // click.
        drain();
        fragment.onInfoWindowClick(cafe);
        Intent anyMapApp = started();
        assertEquals("geo:52.521,13.401?q=52.521,13.401", anyMapApp.getDataString());
        // With no maps package installed, the intent names no component, so any app that handles
        // geo can take it.
        assertNull(anyMapApp.getComponent());

        // Installing an enabled package under the maps package name makes the fragment target its
        // MapsActivity directly.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        maps.applicationInfo.enabled = true;
        shadowOf(guide.getPackageManager()).installPackage(maps);
        fragment.onInfoWindowClick(cafe);
        assertEquals("com.google.android.maps.MapsActivity", started().getComponent().getClassName());

        // The same map opens on its own from a guide link, titled as the guide's menu names it.
        Activity mapScreen = AppDriver.open("gb://guide/101/googlemaps");
        assertEquals("Around Town", ((AppCompatActivity) mapScreen).getSupportActionBar().getTitle());
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    /** The library's interface answered by the test, with defaults where the answer is null. */
    private static <T> T stub(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object value = answer.answer(method.getName(), args);
            if (value == null && method.getReturnType() == boolean.class) {
                return false;
            } else if (value == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
                return method.getReturnType() == float.class ? (Object) 0f : (Object) 0;
            }
            return value;
        }));
    }

    private static void tick() {
        // Runs 600 ms of main-looper time, then settles, so that delayed and queued UI work has
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppDriver.settle();
    }

    private static Intent started() {
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    private static void drain() {
        // Each call removes one intent, so the loop empties the queue of started activities.
        while (started() != null) {
        }
    }
}
