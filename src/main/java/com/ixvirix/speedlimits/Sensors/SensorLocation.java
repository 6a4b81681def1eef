/*
 * Wraps the fused location provider so a caller receives high-accuracy fixes about once a second
 * through LocationListener, and offers static helpers to check, explain and request fine location
 * permission. startLocationUpdates and stopLocationUpdates share the one locationCallback field,
 * so at most one subscription is live per object and a new start drops the old one first. Updates
 * need permission granted beforehand, or start does nothing.
 */
package com.ixvirix.speedlimits.Sensors;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

public class SensorLocation {
    /**
     * Request code passed to requestPermissions; the activity's permission result arrives tagged
     * with this value, 0.
     */
    public static final int LOCATION_REQUEST_CODE = 0;

    private final FusedLocationProviderClient fusedLocationClient;
    /**
     * Null whenever no updates are subscribed; stopLocationUpdates relies on this to make repeated
     * stops harmless.
     */
    private LocationCallback locationCallback = null;

    /**
     * Either constructor only obtains the client; no updates flow until startLocationUpdates is
     * called.
     */
    public SensorLocation(Activity activity) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    public SensorLocation(Service service) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(service);
    }

    public void stopLocationUpdates() {
        if(locationCallback == null)
            return;

        fusedLocationClient.removeLocationUpdates(locationCallback);
        locationCallback = null;
    }

    public void startLocationUpdates(Context context, final LocationListener listener) {
        // Without fine location permission the call returns silently and the listener is never
        // called, so the caller must obtain permission first.
        if(!hasLocationPermission(context))
            return;

        // Replacing a live callback without removing it would leave the old subscription running
        // and still feeding the old listener.
        if(locationCallback != null) {
            stopLocationUpdates();
        }

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null)
                    return;

                // A result may batch several fixes; only the newest one is forwarded.
                listener.onLocationChanged(locationResult.getLastLocation());
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        // Both intervals are 1000 ms, so fixes are requested about once per second and not
        // delivered faster than that.
        locationRequest.setInterval(1000 * 1);
        locationRequest.setFastestInterval(1000 * 1);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Callbacks run on the main thread, so the listener may touch views directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    // Permissions
    public static void checkPermissions(Activity activity, RationaleListener listener) {
        // When a rationale is due, the listener must show it and later call requestPermissions
        // itself; otherwise the system dialog is requested right away.
        if (shouldShowRationale(activity)) {
            // Display a rationale to the user and wait for a response
            listener.onPermissionRationale();
        } else {
            requestPermissions(activity);
        }
    }

    public static boolean shouldShowRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                LOCATION_REQUEST_CODE);
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location counts; coarse permission alone gives false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public interface RationaleListener {
        void onPermissionRationale();
    }

    public interface LocationListener {
        void onLocationChanged(Location location);
    }
}
