/*
 * Passes device location to script callbacks: startUpdating queues a location-request UI action
 * and, once it reports back, starts an osmdroid GPS provider whose fixes are sent as maps to a
 * callback id. stopUpdating halts that same provider. The two geocoding methods call Android's
 * Geocoder synchronously to turn coordinates into an address string or an address into
 * coordinates, reporting through success and failure callback ids.
 */
package com.galnovan;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.galnovan.uiaction.FPUIAction;
import com.galnovan.uiaction.FPUIActionLocationRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

public class FPLocationProvider {
    private GpsMyLocationProvider gpsLocationProvider;

    public FPLocationProvider() {
        gpsLocationProvider = new GpsMyLocationProvider(FPActivity.applicationContext);
        // Updates come at most every 200 ms and only after at least 1 metre of movement.
        gpsLocationProvider.setLocationUpdateMinTime(200);
        gpsLocationProvider.setLocationUpdateMinDistance(1.0f);
    }

    public GpsMyLocationProvider getLocationProvider() {
        return gpsLocationProvider;
    }

    public void startUpdating(Map<String, Object> args) {
        final int onLocationUpdate = FPUtil.intFromMap("onLocationUpdate", args);
        final int onLocationUpdateFail = FPUtil.intFromMap("onLocationUpdateFail", args);

        FPUIActionLocationRequest action = new FPUIActionLocationRequest(new FPUIAction.ResultRunnable() {

            @Override
            public void onResult(int resultCode, Intent data) {

                // The result code and intent are not inspected; the provider is started whenever
                // the request action calls onResult.
                boolean result = gpsLocationProvider.startLocationProvider(new IMyLocationConsumer() {
                    @Override
                    public void onLocationChanged(Location location, IMyLocationProvider source) {
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("latitude", location.getLatitude());
                        result.put("longitude", location.getLongitude());
                        result.put("altitude", location.getAltitude());
                        result.put("accuracy", location.getAccuracy());
                        result.put("bearing", location.getBearing());

                        FPEngine.Instance().invokeCallback(onLocationUpdate, result);
                    }
                });

                // A false return means the provider could not start, reported once to
                // onLocationUpdateFail.
                if (!result) {
                    FPEngine.Instance().invokeCallback(onLocationUpdateFail, "Could not start location provider");
                }
            }
        });

        FPActionHub.Instance().queueAction(action);
    }

    public void stopUpdating(Map<String, Object> args) {
        gpsLocationProvider.stopLocationProvider();
    }

    public void addressFromLocation(Map<String, Object> args) {

        double latitude = FPUtil.doubleFromMap("latitude", args);
        double longitude = FPUtil.doubleFromMap("longitude", args);
        // Callback ids default to -1 when absent from the map.
        int success = FPUtil.intFromMap("success", args, -1);
        int failure = FPUtil.intFromMap("failure", args, -1);

        Geocoder geocoder = new Geocoder(FPActivity.applicationContext, Locale.getDefault());

        try {
            // At most one match is requested; any exception from the lookup goes to the failure
            // callback with its message.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                StringBuilder sb = new StringBuilder();
                // getMaxAddressLineIndex() is the last valid index, not a count
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    // Each line is followed by ", " and the country code ends the string, so lines
                    // "1 Main St" and "Springfield" give "1 Main St, Springfield, US".
                    sb.append(address.getAddressLine(i)).append(", ");
                }
                sb.append(address.getCountryCode());

                final String result = sb.toString();

                FPEngine.Instance().invokeCallback(success, result);
            } else {
                FPEngine.Instance().invokeCallback(failure, "Unable to decode address");
            }
        } catch (Exception exception) {
            FPEngine.Instance().invokeCallback(failure, exception.getLocalizedMessage());
        }
    }

    public void locationFromAddress(Map<String, Object> args) {
        String address = FPUtil.stringFromMap("address", args);
        // Up to maxResults matches (default 10) are fetched, but only the first is returned, as a
        // one-element list holding a latitude and longitude map.
        int maxResults = FPUtil.intFromMap("maxResults", args, 10);
        int success = FPUtil.intFromMap("success", args, -1);
        int failure = FPUtil.intFromMap("failure", args, -1);

        Geocoder geoCoder = new Geocoder(FPActivity.applicationContext, Locale.getDefault());
        try {
            List<Address> results = geoCoder.getFromLocationName(address, maxResults);

            if (results == null || results.size() == 0) {
                FPEngine.Instance().invokeCallback(failure, "Unable to find location for given address");
            } else {
                final Address addr = results.get(0);

                double latitude = addr.getLatitude();
                double longitude = addr.getLongitude();
                HashMap<String, Number> location = new HashMap<String, Number>();
                location.put("latitude", latitude);
                location.put("longitude", longitude);
                ArrayList<HashMap> result = new ArrayList<HashMap>();
                result.add(location);

                FPEngine.Instance().invokeCallback(success, result);
            }
        } catch (IOException e) {
            // The message falls back to the cause's message and then to the exception's own text.
            String message = e.getMessage();
            if (message == null) {
                message = e.getCause().getMessage();
            }
            if (message == null) {
                message = e.toString();
            }

            FPEngine.Instance().invokeCallback(failure, message);
        }
    }
}
