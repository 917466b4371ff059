/*
 * Exercises the map view and the location provider under Robolectric, with shadows for the zoom
 * buttons and the geocoder so the map can be built and address lookups can be scripted. Each map
 * test initializes a map through an action, attaches it to the root container and idles so it has
 * a size before drawing or tapping. Location tests feed fixes through the shadow LocationManager
 * and read the resulting bridge scripts. Geocoding answers come from GeocoderServer's static
 * fields, which persist across tests until reset.
 */
package com.galnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = {FPMapTest.RealZoomButtons.class, FPMapTest.GeocoderServer.class})
public class FPMapTest extends FPTestCase {
    /** Robolectric's own shadow skips the real constructor and leaves the zoom controls null. */
    @Implements(ZoomButtonsController.class)
    public static class RealZoomButtons {
    }

    /** The geocoding server: answers with {@code found}, or fails while {@code offline}. */
    @Implements(Geocoder.class)
    public static class GeocoderServer {
        /**
         * Static, so a value set by one test stays for later ones. It is null by default, in which
         * case both lookups return null; the failure test checks that this is reported like an
         * empty list.
         */
        static List<Address> found;
        /**
         * Shared by the whole class, so the failure test sets it back to false after use.
         */
        static boolean offline;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            // Reverse lookup ignores the coordinates and delegates, so both directions return the
            // same list and both fail when offline.
            return getFromLocationName(null, max);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            // The IOException's message is what the provider passes to the failure callback, as
            // the last assertions of the failure test expect.
            if (offline) {
                throw new IOException("offline");
            }
            return found;
        }
    }

    private FPMapView map(String id) throws Exception {
        action("FPMapView#__initialize", id);
        FPMapView map = (FPMapView) object(id);
        ((ViewGroup) activity.findViewById(R.id.root_container_view)).addView(map);
        // Idling after attaching lets layout run, so getWidth and getHeight are non-zero for the
        // bitmap and tap helpers.
        idle();
        return map;
    }

    private static void assertCenter(FPMapView map, double latitude, double longitude) {
        IGeoPoint center = map.getMapCenter();
        // The centre read back from the map is checked only to within 0.05 degrees, so small
        // projection differences do not fail the test.
        assertEquals(latitude, center.getLatitude(), 0.05);
        assertEquals(longitude, center.getLongitude(), 0.05);
    }

    private static void tap(FPMapView map) {
        long t = SystemClock.uptimeMillis();
        // Taps 20 px above the view's centre, where the tests place their marker at the map
        // centre. The one-second idle lets delayed tap handling and the info window run.
        int x = map.getWidth() / 2, y = map.getHeight() / 2 - 20;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    // Only latitude and time vary. Longitude 20, altitude 30, accuracy 4 and bearing 90 match the
    // JSON the location test expects, and time in milliseconds is converted to nanoseconds, so
    // 1000 becomes 1,000,000,000 ns.
    private static Location fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(20);
        location.setAltitude(30);
        location.setAccuracy(4);
        location.setBearing(90);
        location.setElapsedRealtimeNanos(time * 1000000);
        return location;
    }

    // Each argument becomes the address line at its index. With country code US, the provider's
    // text is the lines and the code joined by a comma and a space, so two lines give "line1,
    // line2, US".
    private static Address address(String... lines) {
        Address address = new Address(Locale.US);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        address.setCountryCode("US");
        address.setLatitude(40.5);
        address.setLongitude(-74.25);
        return address;
    }

    @Test
    public void mapZoomsCentersShowsMyLocationAndMarkerWindows() throws Exception {
        FPMapView map = map("1");
        // Zoom 12 and this centre are what a new map shows when no fix has been simulated.
        assertEquals(12, map.getZoomLevel());
        assertCenter(map, 37.45584, -122.150997);
        action("FPMapView#setZoom", "1", "zoom", 5);
        assertEquals(5, map.getZoomLevel());
        action("FPMapView#setCenter", "1", "latitude", 48.0, "longitude", 2.0);
        assertCenter(map, 48, 2);
        // An animated move finishes only after two seconds of idle time plus an explicit
        // computeScroll call.
        action("FPMapView#setCenter", "1", "latitude", 50.0, "longitude", 3.0, "animated", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        map.computeScroll();
        assertCenter(map, 50, 3);

        // Enabling my-location puts the location overlay first and registers one location
        // listener; disabling removes both. The flag is passed as a string.
        action("FPMapView#setMyLocationEnabled", "1", "locationEnabled", "true");
        assertTrue(map.getOverlays().get(0) instanceof MyLocationNewOverlay);
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
        action("FPMapView#setMyLocationEnabled", "1", "locationEnabled", "false");
        assertTrue(map.getOverlays().isEmpty());
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        // No icon is given, so the marker is drawn with the poi_red drawable, which the shadow
        // bitmap's description records.
        action("FPMapView#addOverlay", "1", "title", "Cafe", "description", "Open", "latitude", 50.0,
                "longitude", 3.0, "onClick", 31, "onInfoClick", 32);
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        assertTrue(shadowOf(bitmap).getDescription().contains("drawable/poi_red"));
        // The first tap fires onClick 31 and opens the bubble with the title. More-info is visible
        // because onInfoClick was given, and clicking it fires 32.
        tap(map);
        assertEquals("javascript:Bridge.invoke('31', []);", lastScript());
        assertEquals("Cafe", ((TextView) map.findViewById(org.osmdroid.bonuspack.R.id.bubble_title)).getText().toString());
        View moreInfo = map.findViewById(R.id.bubble_moreinfo);
        assertEquals(View.VISIBLE, moreInfo.getVisibility());
        moreInfo.performClick();
        idle();
        assertEquals("javascript:Bridge.invoke('32', []);", lastScript());
        // A second tap fires 31 again and closes the bubble, so its more-info view is no longer in
        // the hierarchy.
        tap(map);
        assertEquals("javascript:Bridge.invoke('31', []);", lastScript());
        assertNull(map.findViewById(R.id.bubble_moreinfo));
    }

    @Test
    public void mapStartsOnTheLastFixAndAMarkerWithoutCallbacksHidesMoreInfo() throws Exception {
        // A fix simulated before the map exists becomes the map's first centre instead of the
        // usual start point.
        shadowOf(locationManager()).simulateLocation(fix(10, 1000));
        FPMapView map = map("2");
        assertCenter(map, 10, 20);
        action("FPMapView#setZoom", "2", "zoom", 2);
        // A requested zoom of 2 reads back as 4.
        assertEquals(4, map.getZoomLevel());
        // An icon name with no matching resource still gives a tappable marker. With no callbacks
        // the more-info view is GONE and no script runs at all.
        action("FPMapView#addOverlay", "2", "latitude", 10.0, "longitude", 20.0, "icon", "no_such_pin");
        tap(map);
        assertEquals(View.GONE, map.findViewById(R.id.bubble_moreinfo).getVisibility());
        assertNull(lastScript());
    }

    @Test
    public void locationAsksPermissionReportsFixesUntilStoppedAndGeocodes() throws Exception {
        action("FPLocationProvider#__initialize", "3");
        // Without the permission, startUpdating requests it under LOCATION_PERMISSION_ID. Granting
        // it and forwarding the result to the activity lets updates start.
        action("FPLocationProvider#startUpdating", "3", "onLocationUpdate", 41, "onLocationUpdateFail", 42);
        assertEquals(FPActivity.LOCATION_PERMISSION_ID, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(FPActivity.LOCATION_PERMISSION_ID,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(locationManager()).simulateLocation(fix(10, 1000));
        idle();
        // The fix is reported as one JSON object with altitude, bearing, latitude, accuracy and
        // longitude; its timestamp is not included.
        assertEquals("javascript:Bridge.invoke('41', [{\"altitude\":30,\"bearing\":90,\"latitude\":10,"
                + "\"accuracy\":4,\"longitude\":20}]);", lastScript());
        action("FPLocationProvider#stopUpdating", "3");
        // After stopUpdating, a later fix at latitude 11 is not reported, so the last script still
        // carries latitude 10.
        shadowOf(locationManager()).simulateLocation(fix(11, 5000));
        idle();
        assertTrue(lastScript().contains("\"latitude\":10,"));

        GeocoderServer.found = Collections.singletonList(address("1 Main St", "Springfield"));
        // Reverse geocoding joins the address lines and the country code. Forward geocoding
        // reports an array of latitude and longitude objects.
        action("FPLocationProvider#addressFromLocation", "3", "latitude", 40.5, "longitude", -74.25, "success", 43);
        assertEquals("javascript:Bridge.invoke('43', [\"1 Main St, Springfield, US\"]);", lastScript());
        action("FPLocationProvider#locationFromAddress", "3", "address", "1 Main St", "success", 44);
        assertEquals("javascript:Bridge.invoke('44', [[{\"latitude\":40.5,\"longitude\":-74.25}]]);", lastScript());
    }

    @Test
    public void locationFailuresReachTheFailureCallbacks() throws Exception {
        // Permission is granted up front, so no request is made, and with location disabled
        // startUpdating fails at once with callback 42.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setLocationEnabled(false);
        action("FPLocationProvider#__initialize", "4");
        action("FPLocationProvider#startUpdating", "4", "onLocationUpdate", 41, "onLocationUpdateFail", 42);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("javascript:Bridge.invoke('42', [\"Could not start location provider\"]);", lastScript());

        // Empty and null answers give the same failure text for each direction; only a thrown
        // IOException passes on its own message.
        GeocoderServer.found = Collections.emptyList();
        action("FPLocationProvider#addressFromLocation", "4", "latitude", 1, "longitude", 2, "failure", 45);
        assertEquals("javascript:Bridge.invoke('45', [\"Unable to decode address\"]);", lastScript());
        action("FPLocationProvider#locationFromAddress", "4", "address", "nowhere", "failure", 46);
        assertEquals("javascript:Bridge.invoke('46', [\"Unable to find location for given address\"]);", lastScript());
        GeocoderServer.found = null;
        action("FPLocationProvider#addressFromLocation", "4", "latitude", 1, "longitude", 2, "failure", 49);
        assertEquals("javascript:Bridge.invoke('49', [\"Unable to decode address\"]);", lastScript());
        action("FPLocationProvider#locationFromAddress", "4", "address", "nowhere", "failure", 50);
        assertEquals("javascript:Bridge.invoke('50', [\"Unable to find location for given address\"]);", lastScript());
        GeocoderServer.offline = true;
        action("FPLocationProvider#addressFromLocation", "4", "latitude", 1, "longitude", 2, "failure", 47);
        assertEquals("javascript:Bridge.invoke('47', [\"offline\"]);", lastScript());
        action("FPLocationProvider#locationFromAddress", "4", "address", "x", "failure", 48);
        assertEquals("javascript:Bridge.invoke('48', [\"offline\"]);", lastScript());
        // Reset because GeocoderServer state is static and would make later geocoding tests fail.
        GeocoderServer.offline = false;
    }
}
