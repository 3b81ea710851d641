package com.driver.valuetech.oasisdriverapp.libs;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** One leg of directions: its ends, the "lat,lng" texts asked for, and the path between them. */
public class Route {
    public LatLng startLocation;
    public LatLng endLocation;
    public String origin;
    public String destination;
    public List<LatLng> points;
}
