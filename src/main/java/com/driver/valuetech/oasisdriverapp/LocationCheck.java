package com.driver.valuetech.oasisdriverapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.driver.valuetech.oasisdriverapp.commonclass.Config;

/**
 * Reads the current position for callers that store it right away: the platform's last known
 * GPS fix goes into Config.CurrentLat and CurrentLong, and without one they hold "null".
 */
public class LocationCheck {

    private final Context context;

    public LocationCheck(Context context) {
        this.context = context;
    }

    public void updateCurrentLocationAndSpeed() {
        Location location = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        Config.CurrentLat = location == null ? "null" : String.valueOf(location.getLatitude());
        Config.CurrentLong = location == null ? "null" : String.valueOf(location.getLongitude());
    }
}
