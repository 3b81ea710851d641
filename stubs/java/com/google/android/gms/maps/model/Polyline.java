/* Stand-in for Google Maps (Polyline): remove() takes it off the map that holds it. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> holder;

    public Polyline(PolylineOptions options, List<Polyline> holder) {
        this.options = options;
        this.holder = holder;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        holder.remove(this);
    }
}
