/*
 * Shows a driver's route on a map: it reads the logged-in driver's route ids, school location and
 * trip type from the local SQLite database, then fetches the route's stop coordinates from the
 * server in an AsyncTask. Stops closer than 50 metres to the previous server point are dropped,
 * and the school is placed last for a pick-up trip or first otherwise. Each consecutive pair of
 * points in Locationlist is passed to DirectionFinder, whose callbacks draw markers and polylines
 * and fit the camera to every point. Tapping a marker looks up students stored at that coordinate
 * and lists them in a dialog whose cursor is closed when the dialog is dismissed.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.CursorRecyclerViewAdapter;
import com.driver.valuetech.oasisdriverapp.libs.DirectionFinder;
import com.driver.valuetech.oasisdriverapp.libs.DirectionFinderListener;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;
import com.driver.valuetech.oasisdriverapp.libs.Route;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteMapFragment extends Fragment implements OnMapReadyCallback, DirectionFinderListener, GoogleMap.OnMarkerClickListener {

    /**
     * Scratch holders for the origin and destination text of the pair being sent in onPostExecute;
     * reset to empty after each request.
     */
    String x="";
    String y="";
    /**
     * Ordered "lat,lng" strings built by the background task and read by onPostExecute and
     * onDirectionFinderSuccess; every entry, the school location included, must split on a comma
     * into two parseable doubles.
     */
    ArrayList<String> Locationlist;
    private GoogleMap mMap;
    private List<Marker> originMarkers = new ArrayList<>();
    private List<Marker> destinationMarkers = new ArrayList<>();
    private List<Polyline> polylinePaths = new ArrayList<>();
    DatabaseAdapter da;
    SQLiteDatabase d;
    String Driver_Id="";
    CommonClass cc;
    String TripType="";
    String PICKROUTE="";
    String DROPROUTE="";
    String SCHOOLLOC = "";
    FloatingActionButton alert;
    LatLng location;
    AlertDialog dialog1;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    String[] latiLngi ;
    double latitude;
    double longitude;
    /**
     * Coordinates of the last server point seen, kept even when that point was filtered out, so
     * each distance check is against the immediately preceding point.
     */
    String previous_lat,previous_lon;
    /**
     * Static, so it keeps counting route requests across fragment instances; it is incremented
     * once per pair sent.
     */
    static int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.route_map_fragment, container, false);
        da = new DatabaseAdapter(getActivity());
        d = da.getWritableDatabase();
        cc = new CommonClass(getActivity());

        Locationlist = new ArrayList<String>();


        // Only the first row is read; if the table is empty the driver id, route ids and school
        // location stay as empty strings and go into the URL and list as-is.
        Cursor c1 = d.rawQuery("SELECT * FROM DRIVER_LOGIN",null);
        if (c1.getCount()!=0)
        {
            c1.moveToFirst();
            Driver_Id = c1.getString(c1.getColumnIndex("DRIVER_ID"));
            PICKROUTE = c1.getString(c1.getColumnIndex("PICKROUTE"));
            DROPROUTE = c1.getString(c1.getColumnIndex("DROPROUTE"));
            SCHOOLLOC = c1.getString(c1.getColumnIndex("SCHOOL"));
        }
        c1.close();

        // The trip type chooses which route id is requested and where the school sits in the list.
        Cursor c2 = d.rawQuery("SELECT * FROM TRIP_TYPE",null);
        if (c2.getCount()!=0)
        {
            c2.moveToFirst();
            TripType = c2.getString(c2.getColumnIndex("TripType"));
            Log.e("Trip",TripType);
        }
        c2.close();

        // Locationlist is created above before the task starts, because the background thread
        // appends to it directly.
        if (cc.isOnline()) {
            new getMapDataFromServer().execute();
        }else{
            cc.showAlertForInternet();
        }

        // The map loads asynchronously; onMapReady assigns mMap, which the direction callbacks
        // later draw on.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
        mapFragment.getMapAsync(this);

        return rootView;
    }

    /**
     * Runs the server fetch off the main thread; the progress dialog is shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    private class getMapDataFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.getting_Student_details), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Log.e("ME","IM HERE");

                int TripTypeCode=0;
                String RouteId ="";

                // Case-insensitive match: only "Pick Up" selects code 1 and the pick-up route; any
                // other value, including empty, selects code 2 and the drop route.
                if (TripType.equalsIgnoreCase("Pick Up")){
                    TripTypeCode = 1;
                    RouteId = PICKROUTE;
                }else{
                    TripTypeCode = 2;
                    RouteId =DROPROUTE;
                }
                String jsonStr;
                Jsonfunctions sh = new Jsonfunctions();
                Log.e("ME","IM HERE");
                Log.e("url",Config.ip+"GetRouteDetails_api/getRouteByDriver/driver_id/"+Driver_Id+"/trip_type/"+TripTypeCode+"/route_id/"+RouteId);
                jsonStr = sh.makeServiceCall(Config.ip+"GetRouteDetails_api/getRouteByDriver/driver_id/"+Driver_Id+"/trip_type/"+TripTypeCode+"/route_id/"+RouteId, Jsonfunctions.GET);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        String ResponseCode = jsonObj.getString("responsecode");
                        // Only a response code of "1" fills the list; any other code leaves
                        // Locationlist empty, so onPostExecute sends no requests.
                        if (ResponseCode.equals("1")) {
                            if (TripType.equalsIgnoreCase("Pick Up")) {
                                JSONArray arry_res = jsonObj.getJSONArray("result_arr");
                                for (int l = 0; l < arry_res.length(); l++) {
                                    JSONObject e = arry_res.getJSONObject(l);

                                    String Latitude = e.getString("latitude");
                                    // The coordinate field is read under the key "langitude", the
                                    // same spelling used by the local StudentLocationDetails
                                    // query.
                                    String Longitude = e.getString("langitude");
                                    double distance=0.0d;
                                    // Forcing 100 metres for the first point guarantees it passes
                                    // the 50-metre test, since there is no previous point yet.
                                    if(l==0){
                                        distance=100.0d;
                                    }else{
                                        // Example: points A, B 30 m after A, and C 40 m after B
                                        // give A kept, B dropped, C dropped, even though C is 70 m
                                        // from A, because the comparison is with the previous
                                        // server point rather than the last kept one.
                                        distance = distance(Double.parseDouble(previous_lat),Double.parseDouble(previous_lon),Double.parseDouble(Latitude),Double.parseDouble(Longitude));
                                    }
                                    if (distance>50.0d){
                                        String Latlng = Latitude+","+Longitude;
                                        Log.e("LatLong.......",Latlng);
                                        Locationlist.add(Latlng);
                                    }

                                    previous_lat = Latitude;
                                    previous_lon = Longitude;

                                }

                                // For pick-up the school is the final stop, so it is appended
                                // after all student points.
                                Locationlist.add(SCHOOLLOC);
                                Log.e("length",Integer.toString(Locationlist.size()));
                            }else{
                                JSONArray arry_res = jsonObj.getJSONArray("result_arr");
                                // For the other trip type the school is the starting point, so it
                                // is added before any student point.
                                Locationlist.add(SCHOOLLOC);
                                for (int l = 0; l < arry_res.length(); l++) {
                                    JSONObject e = arry_res.getJSONObject(l);

                                    String Latitude = e.getString("latitude");
                                    String Longitude = e.getString("langitude");
                                    double distance=0.0d;
                                    if(l==0){
                                        distance=100.0d;
                                    }else{
                                        distance = distance(Double.parseDouble(previous_lat),Double.parseDouble(previous_lon),Double.parseDouble(Latitude),Double.parseDouble(Longitude));
                                    }
                                    if (distance>50.0d){
                                        String Latlng = Latitude+","+Longitude;
                                        Log.e("LatLong.......",Latlng);
                                        Locationlist.add(Latlng);
                                    }

                                    previous_lat = Latitude;
                                    previous_lon = Longitude;

                                }


                                Log.e("length", Integer.toString(Locationlist.size()));
                            }
                        }
                    } catch (JSONException ec) {
                        ec.printStackTrace();
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            try {

                Log.e("Here", String.valueOf(Locationlist.size()-1));
                // Sends one request per consecutive pair; a list of 4 points gives pairs 0→1, 1→2
                // and 2→3, while an empty list gives size-1 = -1 and no requests.
                for(int i=0;i<Locationlist.size()-1;i++){
                    count=count+1;
                    x = Locationlist.get(i);
                    y = Locationlist.get(i+1);
                    sendRequest(x,y);
                    x="";
                    y = "";
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The encoding exception is only logged, so that pair is skipped without drawing anything.
     */
    private void sendRequest(String x, String y) {
        try {
            new DirectionFinder(this, x, y).execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // If the raw style resource is missing, the error is logged and the map keeps its
            // default style.
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getActivity(), R.raw.custom_route_map));
        } catch (Resources.NotFoundException e) {
            Log.e("Style", "Can't find style. Error: ", e);
        }
        mMap = googleMap;

        // The initial marker is stored in originMarkers so the first onDirectionFinderStart
        // removes it along with other markers.
        LatLng startLocation = new LatLng(17.348402, 78.411722);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLocation,5));
        originMarkers.add(mMap.addMarker(new MarkerOptions()
                .title("Saudi Arabia")
                .position(startLocation)));
    }

    @Override
    public void onDirectionFinderStart() {

        if (originMarkers != null) {
            for (Marker marker : originMarkers) {
                marker.remove();
            }
        }

        if (destinationMarkers != null) {
            for (Marker marker : destinationMarkers) {
                marker.remove();
            }
        }

        if (polylinePaths != null) {
            for (Polyline polyline:polylinePaths ) {
                polyline.remove();
            }
        }
    }

    @Override
    public void onDirectionFinderSuccess(List<Route> routes) {
        polylinePaths = new ArrayList<>();
        originMarkers = new ArrayList<>();
        destinationMarkers = new ArrayList<>();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Route route : routes) {
            // This jump to zoom 18 on the route start is immediately followed by the bounds
            // animation below, which sets the final view.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(route.startLocation, 18));

            originMarkers.add(mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title(route.origin)
                    .position(route.startLocation)));

            destinationMarkers.add(mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title(route.destination)
                    .position(route.endLocation)));

            PolylineOptions polylineOptions = new PolylineOptions().
                    geodesic(true).
                    color(getResources().getColor(R.color.black)).
                    width(10);

            for (int i = 0; i < route.points.size(); i++) {
                polylineOptions.add(route.points.get(i));
                Log.e("Points",String.valueOf(route.points.get(i)));
            }

            // Every point in Locationlist is added to the bounds for each route, so the camera
            // frames the whole trip rather than only this leg.
            for(int i=0;i<Locationlist.size();i++){
                latiLngi = Locationlist.get(i).split(",");
                latitude = Double.parseDouble(latiLngi[0]);
                longitude = Double.parseDouble(latiLngi[1]);
                builder.include(new LatLng(latitude,longitude));
            }
            mMap.setOnMarkerClickListener(this);
            polylinePaths.add(mMap.addPolyline(polylineOptions));
            mMap.setTrafficEnabled(false);

            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // Padding is 20 percent of the screen width; on a 1080-pixel-wide screen that is 216
            // pixels on each side of the bounds.
            CameraUpdate animation = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.20));
            mMap.animateCamera(animation);

        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        String Latitude = "";
        String Longitude = "";


        String title = marker.getTitle();
        Latitude = title.split(",")[0];
        Longitude = title.split(",")[1];

        String Query ="SELECT * FROM StudentLocationDetails WHERE latitude=? AND langitude=?";
        final Cursor c =d.rawQuery(Query,new String[]{Latitude, Longitude});

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.marker_click, null);
        recyclerView = (RecyclerView)dialoglayout.findViewById(R.id.marker_recycler_view);
        RelativeLayout closelayer = (RelativeLayout) dialoglayout.findViewById(R.id.closelayer);

        // With no matching rows no adapter is set and the dialog opens with an empty list.
        if (c.getCount()!=0) {

            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new RecyclerAdapter(getActivity(),c);
            recyclerView.setAdapter(adapter);

        }

        closelayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also dismisses the dialog, which runs the dismiss listener below and
                // closes the cursor.
                dialog1.cancel();
            }
        });

        // set the custom layout
        builder.setView(dialoglayout);

        dialog1 = builder.create();
        // The list's rows come from c, which is closed with the dialog.
        dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                c.close();
            }
        });
        dialog1.show();
        // Returning false lets the map also apply its default marker-click behaviour after the
        // dialog is shown.
        return false;
    }

    /**
     * Holds the name text and circular photo views of one student row in the marker dialog.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView markerStudentName;
        CircleImageView marker_circle_image;
        public ViewHolder(View itemView) {
            super(itemView);
            marker_circle_image = (CircleImageView) itemView.findViewById(R.id.marker_circle_image);
            markerStudentName = (TextView) itemView.findViewById(R.id.markerStudentName);
        }
    }

    /**
     * Binds rows straight from the marker query cursor; the cursor must stay open while the dialog
     * is shown, which the dismiss listener handles.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RouteMapFragment.ViewHolder> {
        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public RouteMapFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.marker_click_card, parent, false);
            return new RouteMapFragment.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
            String student = cursor.getString(cursor.getColumnIndex("student_name"));
            String image = cursor.getString(cursor.getColumnIndex("photo"));
            Log.e("Student", student);
            holder.markerStudentName.setText(student);
            // The photo column is a file name resolved under Config.ImgPath; the placeholder image
            // is shown until Picasso loads the file.
            File imgFile = new File(Config.ImgPath + image);
            Picasso.get().load(imgFile).placeholder(R.mipmap.school_image).into(holder.marker_circle_image);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    /**
     * Returns the distance in metres between two coordinates using Location.distanceTo; the
     * doInBackground filter compares this against 50.
     */
    public Double distance(Double lat1, Double lng1, Double lat2, Double lng2) {
        Location startPoint=new Location("locationA");
        startPoint.setLatitude(lat1);
        startPoint.setLongitude(lng1);

        Location endPoint=new Location("locationA");
        endPoint.setLatitude(lat2);
        endPoint.setLongitude(lng2);

        double distance = startPoint.distanceTo(endPoint);
        return distance;
    }


}
