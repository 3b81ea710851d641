/*
 * Shows a Google map once the child SupportMapFragment hands it over asynchronously. onMapReady
 * places the target marker and, when the host is TripMapActivity, adds the student stops from the
 * local database as tagged markers. It then starts a handler loop that redraws the bus marker from
 * Config.CurrentLat and Config.CurrentLong, which the location code writes. The loop runs until
 * onDestroyView clears the handler.
 */
package com.driver.valuetech.oasisdriverapp;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The trip map (a Fragment, placed by PicknicMap and TripMapActivity): a marker at the argument
 * "location" ("lat,lng") when it parses, and the bus at its last known position, moved every
 * two seconds. On TripMapActivity each located student stop is a marker too, whose tap opens
 * that student's card.
 */
public class MapsActivity extends Fragment implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady, and the marker listener and polling runnable are created there,
     * so they never see it null.
     */
    GoogleMap mMap;
    /**
     * The bus marker is removed and re-added rather than moved; it stays null until the first
     * position that parses.
     */
    Marker busMarker;
    /**
     * Bound to the looper of the thread that builds the fragment, so the polling runnable touches
     * the map on that thread.
     */
    final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_map_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The map fragment sits in the child fragment manager and exists once the view is
        // inflated; getMapAsync calls onMapReady later.
        super.onActivityCreated(savedInstanceState);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A missing bundle or key gives null, which parse rejects, so no target marker is added
        // and the camera is not moved.
        String location = getArguments() == null ? null : getArguments().getString("location");
        LatLng target = parse(location);
        if (target != null) {
            mMap.addMarker(new MarkerOptions().title(location).position(target));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
        }
        // Only the trip map shows student stops; other hosts get just the target and the bus.
        if (getActivity() instanceof TripMapActivity) {
            Cursor stops = new DatabaseAdapter(getActivity()).getWritableDatabase().rawQuery("SELECT user_id, student_name, latitude, langitude"
                    + " FROM StudentLocationDetails WHERE user_id != '0' AND latitude != '0.00' AND langitude != '0.00'", null);
            while (stops.moveToNext()) {
                // Columns 2 and 3 are latitude and langitude; a row whose pair does not parse is
                // skipped.
                LatLng stop = parse(stops.getString(2) + "," + stops.getString(3));
                if (stop != null) {
                    // The tag holds the user_id that the click listener passes on as "StudentId".
                    mMap.addMarker(new MarkerOptions().title(stops.getString(1)).position(stop)).setTag(stops.getString(0));
                }
            }
            stops.close();
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Untagged markers (target and bus) return false, so the map's default tap
                    // handling still applies to them.
                    if (marker.getTag() == null) {
                        return false;
                    }
                    Intent intent = new Intent(getActivity(), StudentDetailActivity.class);
                    intent.putExtra("StudentId", (String) marker.getTag());
                    startActivity(intent);
                    return true;
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When Config holds "null" (LocationCheck found no fix), parse fails and the
                // marker is left as it is.
                LatLng bus = parse(Config.CurrentLat + "," + Config.CurrentLong);
                // The marker is redrawn only when the position changed, by exact double
                // comparison.
                if (bus != null && (busMarker == null || busMarker.getPosition().latitude != bus.latitude
                        || busMarker.getPosition().longitude != bus.longitude)) {
                    if (busMarker != null) {
                        busMarker.remove();
                    }
                    busMarker = mMap.addMarker(new MarkerOptions().title(getString(R.string.bus_no)).position(bus)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                }
                // Reschedules itself every 2000 ms; the first run happens right away through post.
                handler.postDelayed(this, 2000);
            }
        });
    }

    /** "lat,lng" as a position, or null when it does not parse (e.g. "null,0.00" or ","). */
    static LatLng parse(String location) {
        // Any failure becomes null: null input, no comma (parts[1] is out of range) or a
        // non-number. For example, "12.5,77.1" gives (12.5, 77.1), while "12.5" gives null.
        try {
            String[] parts = location.split(",");
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending poll so the loop stops once the map's view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
