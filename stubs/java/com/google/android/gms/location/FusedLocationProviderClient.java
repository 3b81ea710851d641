/*
 * Stand-in for Google Play services location (FusedLocationProviderClient), backed by the platform
 * LocationManager's GPS provider, since the served client needs the Play services app.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, android.location.LocationListener> REGISTERED = new WeakHashMap<>();
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        android.location.LocationListener l = LocationServices.platformListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }
        });
        REGISTERED.put(callback, l);
        // Only the GPS provider is asked here, with the request's interval and no minimum
        // distance, and priority and fastest interval are dropped; the Play services client
        // chooses its sources by priority.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, l,
                looper != null ? looper : Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener l = REGISTERED.remove(callback);
        if (l != null) {
            locationManager.removeUpdates(l);
        }
    }

    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        return new Task<>(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER), true);
    }
}
