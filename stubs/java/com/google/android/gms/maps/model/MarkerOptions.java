/* Stand-in for Google Maps (MarkerOptions). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
