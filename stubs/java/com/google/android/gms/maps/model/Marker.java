/* Stand-in for Google Maps (Marker): remove() takes it off the map that holds it; it keeps a tag. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> holder;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> holder) {
        this.options = options;
        this.holder = holder;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        holder.remove(this);
    }
}
