/*
 * Stand-in for Google Play services location (SettingsClient): the check succeeds when the
 * platform's GPS provider is on and fails otherwise.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return new Task<>(new LocationSettingsResponse(), LocationServices.gpsEnabled(context));
    }
}
