/*
 * Asks the directions service for the way between two "lat,lng" texts and turns the JSON reply
 * into Route objects. execute calls onDirectionFinderStart on the caller's thread. A new thread
 * then fetches the reply through Jsonfunctions. parse reads each route's first leg and
 * decodePolyLine decodes its path. The list is posted to the main looper. If the fetch or the
 * parse fails, the listener hears only the start.
 */
package com.driver.valuetech.oasisdriverapp.libs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions web service (Config.directions_ip) for the way between two "lat,lng"
 * points. The listener hears onDirectionFinderStart at once and the routes on the main thread;
 * Route.origin and destination are the texts passed in.
 */
public class DirectionFinder {

    private final DirectionFinderListener listener;
    private final String origin;
    private final String destination;

    public DirectionFinder(DirectionFinderListener listener, String origin, String destination) {
        this.listener = listener;
        this.origin = origin;
        this.destination = destination;
    }

    public void execute() throws UnsupportedEncodingException {
        listener.onDirectionFinderStart();
        // URLEncoder turns the comma into %2C, so an origin of "25.2,55.2" is sent as
        // origin=25.2%2C55.2.
        final String url = Config.directions_ip + "?origin=" + URLEncoder.encode(origin, "utf-8")
                + "&destination=" + URLEncoder.encode(destination, "utf-8");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Route> routes = parse(new Jsonfunctions().makeServiceCall(url, Jsonfunctions.GET));
                // A null list means the request or the parse failed, and nothing is posted. An
                // empty "routes" array still gives an empty list and a success call.
                if (routes != null) {
                    // Posting to the main looper makes the listener run on the main thread, where
                    // it may touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDirectionFinderSuccess(routes);
                        }
                    });
                }
            }
        }).start();
    }

    private List<Route> parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            List<Route> routes = new ArrayList<>();
            JSONArray jsonRoutes = new JSONObject(body).getJSONArray("routes");
            for (int i = 0; i < jsonRoutes.length(); i++) {
                JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
                // Only the first leg is read, so a route with several legs keeps only that leg's
                // ends. A route with no legs throws here and makes the whole reply unreadable.
                JSONObject leg = jsonRoute.getJSONArray("legs").getJSONObject(0);
                Route route = new Route();
                route.startLocation = latLng(leg.getJSONObject("start_location"));
                route.endLocation = latLng(leg.getJSONObject("end_location"));
                route.origin = origin;
                route.destination = destination;
                route.points = decodePolyLine(jsonRoute.getJSONObject("overview_polyline").getString("points"));
                routes.add(route);
            }
            return routes;
        } catch (Exception e) {
            Log.e("DirectionFinder", "unreadable directions: " + e);
            return null;
        }
    }

    private static LatLng latLng(JSONObject o) throws org.json.JSONException {
        return new LatLng(o.getDouble("lat"), o.getDouble("lng"));
    }

    /** Decodes an encoded polyline (five-bit chunks of zig-zag deltas, 1e-5 degrees). */
    static List<LatLng> decodePolyLine(String poly) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < poly.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character holds five bits plus 63, and a chunk of 0x20 or more sets the
                    // continuation bit. For example, 'A' (65) gives b=2, which is a single chunk
                    // with result 2.
                    b = poly.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // This is zig-zag decoding: an even result is a positive delta of half its value
                // and an odd one is negative, so 2 gives 1 and 3 gives ~1 = -2.
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Values are deltas from the previous point, so "A?" decodes to the single point
            // (0.00001, 0). A string cut in the middle of a value throws
            // StringIndexOutOfBoundsException, which parse catches.
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
