/*
 * Runs as a started, sticky service that tracks the bus position and uploads it for the driver
 * stored in the local database. onStartCommand reads the bus, driver, routes, speed limit and trip
 * type from SQLite, connects a GoogleApiClient whose onConnected registers two location sources,
 * and starts a five-second Handler loop. Each fix reaches onLocationChanged, which writes the
 * position as text into the shared Config fields and then checks speed and distance to the current
 * stop. The loop sends changed positions through an AsyncTask calling postData; failed uploads are
 * queued in Arr_Loc and resent with the next batch. Near a stop or the school it opens a pop-up
 * screen, and over the speed limit it starts OverSpeedMusicService.
 */
package com.driver.valuetech.oasisdriverapp.Service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.AttendancePopUpActivity;
import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.R;
import com.driver.valuetech.oasisdriverapp.SchoolLocationPopUpActivity;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.commonclass.NotificationUtils;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLocationDataService extends Service implements
        com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Requested update interval in milliseconds; FASTEST_INTERVAL lets fixes arrive every half
     * second when other clients get them sooner.
     */
    private static final long INTERVAL = 1000;
    private static final long FASTEST_INTERVAL = 500;
    /**
     * True once findStudentLocation has loaded a stop; while false, each fix looks the stop up
     * instead of measuring distance to it.
     */
    public static Boolean locationcheck = false;
    /**
     * Remembers that the alarm service was started, so each reading over the limit doesn't start
     * it again.
     */
    boolean MusicTriggered = false;
    final int MY_PERMISSIONS_REQUEST = 1;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    String mLastUpdateTime;
    LocationRequest mLocationRequest;
    Handler handler;
    DatabaseAdapter SendLocadbh;
    SQLiteDatabase SendLocdb;
    CommonClass cc;
    /**
     * Queue of "lat;long;speed" strings from failed uploads, rebuilt empty on each start.
     */
    List<String> Arr_Loc = null;
    Double StudentLatitude, StudentLongitude;
    String latitude = "", longitude = "", speed = "0.00", distance = "0", StudentName = "",
            respons = "", response = "", DistanceTraveledString = "",
            BUS_ID = "", DRIVER_ID = "", TRIP_TYPE = "", PICKROUTE = "",
            DROPROUTE = "", SPEEDLIMIT = "";
    double distance_display;
    /**
     * Time of the last fix handled, used to drop the same fix when both registrations deliver it.
     */
    long mLastFixTime;
    LocationCallback mLocationCallback;
    @Nullable
    private FusedLocationProviderClient mFusedLocationClient;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new instance has no stop yet, so its first fix looks the stop up again.
        locationcheck = false;
        // Below API 26 the service runs without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createChannel(this);
            startForeground(1, new NotificationCompat.Builder(this, "DriverServiceChannel")
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.location_service))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Inside On Start", "Inside On Start");
        // A repeated start lets the previous start's database, client and location callback go.
        if (SendLocadbh != null) {
            SendLocadbh.close();
            // mGoogleApiClient is never null here, since it is built in the same start that set
            // SendLocadbh.
            mGoogleApiClient.disconnect();
        }
        if (mLocationCallback != null) {
            // mFusedLocationClient was set by the earlier start, which is the only way
            // mLocationCallback can exist.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        SendLocadbh = new DatabaseAdapter(SendLocationDataService.this);
        SendLocdb = SendLocadbh.getWritableDatabase();
        cc = new CommonClass(SendLocationDataService.this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(SendLocationDataService.this);

        //GET BUS AND DRIVER ID FROM SQLITE
        Cursor c = SendLocdb.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        // Only the first DRIVER_LOGIN row is read; with no row the ids and limits keep their
        // earlier values, which are "" on a first start.
        if (c.getCount() != 0) {
            c.moveToFirst();
            BUS_ID = c.getString(c.getColumnIndex("BUS_ID"));
            DRIVER_ID = c.getString(c.getColumnIndex("DRIVER_ID"));
            PICKROUTE = c.getString(c.getColumnIndex("PICKROUTE"));
            DROPROUTE = c.getString(c.getColumnIndex("DROPROUTE"));
            SPEEDLIMIT = c.getString(c.getColumnIndex("SPEEDLIMIT"));
        }
        c.close();

        // The upload tasks and the main thread both use the queue.
        Arr_Loc = new CopyOnWriteArrayList<>();
        Cursor c2 = SendLocdb.rawQuery("SELECT * FROM TRIP_TYPE", null);
        if (c2.getCount() != 0) {
            c2.moveToFirst();
            TRIP_TYPE = c2.getString(c2.getColumnIndex("TripType"));
            // Any value other than exactly "Pick Up" maps to "2" (drop); with no TRIP_TYPE row it
            // stays "", which postData treats as a drop route.
            if (!TRIP_TYPE.equals("Pick Up") && TRIP_TYPE != "Pick Up") {
                TRIP_TYPE = "2";
            } else {
                TRIP_TYPE = "1";
            }
        }
        c2.close();

        mGoogleApiClient = new GoogleApiClient.Builder(SendLocationDataService.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        mGoogleApiClient.connect();

        // A repeated start ends the previous start's loop before it begins its own.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the latitude text is compared, so a tick uploads just when it changed since
                // the last upload; e.g. "12.9716" on two ticks in a row sends nothing the second
                // time.
                if (!Config.PreviousLat.equals(Config.CurrentLat)) {
                    new sendDataToServer().execute();
                    // The previous position is updated as the task is started, not when it
                    // succeeds; a failed upload is kept in the queue instead.
                    Config.PreviousLat = Config.CurrentLat;
                    Config.PreviousLong = Config.CurrentLong;
                }
                // Reschedules itself, so the loop runs until handler callbacks are removed in the
                // next start or in onDestroy.
                handler.postDelayed(this, 5000);
            }
        }, 5000);

        // The intent is never read, so a sticky restart with a null intent still reloads
        // everything from the database.
        return Service.START_STICKY;
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Values are in milliseconds: one fix per second at high accuracy.
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> locationSettingsResponseTask = client.checkLocationSettings(mLocationSettingsRequest);

        // Either fine or coarse permission is enough; with neither, no callback is registered and
        // no fixes arrive, since startLocationUpdates makes the same check.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Both this callback and the FusedLocationApi listener in startLocationUpdates deliver to
        // onLocationChanged, which handles each fix once and skips its second delivery.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };

        LocationServices
                .getFusedLocationProviderClient(this)
                .requestLocationUpdates(
                        mLocationRequest,
                        mLocationCallback,
                        Looper.myLooper()
                );
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("On Connected", "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        // createLocationRequest must run first, because startLocationUpdates passes the
        // mLocationRequest it builds.
        createLocationRequest();
        startLocationUpdates();
    }

    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(SendLocationDataService.this);

        // Second registration, through the connected GoogleApiClient, with this service as the
        // listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d("On Start", "Location update started ..............: ");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "GPS CONNECTION LOST", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("On Connection Failed", "Connection failed: " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("On Location Changed", "Firing onLocationChanged..............................................");
        // Equal timestamps mean the same fix came from the other registration.
        if (location.getTime() == mLastFixTime) {
            return;
        }
        mLastFixTime = location.getTime();
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateCurrentLocationAndSpeed();
    }

    private void updateCurrentLocationAndSpeed() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The listener runs later, after the task completes; because onLocationChanged stores each
        // fix before calling here, the values read below come from that fix.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    mCurrentLocation = location;
                } else {
                    mCurrentLocation = null;
                }
            }
        });

        Log.d("Update UI", "UI update initiated .............");

        if (mCurrentLocation != null) {

            latitude = String.valueOf(mCurrentLocation.getLatitude());
            longitude = String.valueOf(mCurrentLocation.getLongitude());

            // m/s to km/h
            float kmSpeed = mCurrentLocation.getSpeed() * 18 / 5;
            // Locale.ENGLISH keeps a "." decimal, so Double.valueOf(speed) parses it and the value
            // holds no comma that would break the comma-joined lists in postData; e.g. 10 m/s
            // gives "36.00".
            speed = String.format(Locale.ENGLISH, "%.2f", kmSpeed);


            Log.e("Lat+Long+speed", latitude + ":" + longitude + ":" + speed);
            Config.CurrentLat = latitude;
            Config.CurrentLong = longitude;

            // Only a warning: the reading is still stored, and an upload that fails is queued by
            // sendDataToServer.
            if (!cc.isOnline()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

            if (mCurrentLocation != null) {
                finddistanceMethord();
            }
        } else {
            // With no position ever sent, the text "null" makes Config.CurrentLat differ from the
            // empty previous value, so the loop posts once.
            if (Config.PreviousLat.equals("")) {
                Config.CurrentLat = "null";
                Config.CurrentLong = "null";
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.gps_not_working), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the background thread of sendDataToServer and returns "1" when the server accepts
     * the batch, otherwise the current "lat;long;speed" string for the caller to queue.
     */
    public String postData() throws JSONException {
        String currlat = Config.CurrentLat;
        String currelaongt = Config.CurrentLong;
        String currmikm = speed;
        String senddata = null;
        // Same "lat;long;speed" layout that queued entries are split on below. The separator is
        // not "-", which a southern or western position carries.
        senddata = currlat + ";" + currelaongt + ";" + currmikm;
        List<String> currArray;
        String route = "";
        currArray = new ArrayList<>();

        try {
            // Trip type "1" uses the pick-up route; "2" or "" uses the drop route.
            route = TRIP_TYPE.equals("1") ? PICKROUTE : DROPROUTE;
        } catch (Exception e) {
            Log.e("Execption", "Came In Exceptuion" + e.getMessage());
            e.printStackTrace();
            return senddata;
        }

        try {
            StringBuffer Latitude = new StringBuffer();
            StringBuffer Longitude = new StringBuffer();
            StringBuffer Speed = new StringBuffer();
            String latitude;
            String longitude;
            String speed;
            // While the queue has entries, the queued points are sent first and the current reading
            // follows them in this batch; a success clears the queue.
            if (!Arr_Loc.isEmpty()) {
                // send the locations queued from failed uploads
                for (int i = 0; i < Arr_Loc.size(); i++) {
                    String gett = Arr_Loc.get(i);
                    if (gett != null) {

                        // Each entry holds three fields; one with fewer makes the index throw,
                        // which the outer catch swallows, so the reading string is returned and
                        // the batch is not sent.
                        latitude = gett.split(";")[0];
                        longitude = gett.split(";")[1];
                        speed = gett.split(";")[2];

                        Latitude.append(latitude);
                        Latitude.append(",");

                        Longitude.append(longitude);
                        Longitude.append(",");

                        Speed.append(speed);
                        Speed.append(",");

                    }
                }
            }
            // The current reading always comes last; e.g. queue ["12.5;77.1;30.00"] and reading
            // 12.6, 77.2, 32.00 give latitude "12.5,12.6,".
            Latitude.append(currlat);
            Latitude.append(",");

            Longitude.append(currelaongt);
            Longitude.append(",");

            Speed.append(currmikm);
            Speed.append(",");

            // Drops the trailing comma, e.g. "12.5,12.6," becomes "12.5,12.6".
            String Location = Latitude.substring(0, Latitude.length() - 1);
            String Longitu = Longitude.substring(0, Longitude.length() - 1);
            String Spe = Speed.substring(0, Speed.length() - 1);

            JSONObject jo = new JSONObject();
            // Positions in the three lists line up by index, so the server pairs the nth latitude,
            // longitude and speed.
            jo.put("bus_id", BUS_ID);
            jo.put("driver_id", DRIVER_ID);
            jo.put("latitude", Location);
            jo.put("langitude", Longitu);
            jo.put("cur_speed", Spe);
            jo.put("route_id", route);
            jo.put("trip_type", TRIP_TYPE);

            // Blocks until the server replies, which is why postData only runs off the main
            // thread.
            String jsonResponse = cc.oKHttpPost("BusCoordinates_api/insertCoordinates", jo.toString());
            if (jsonResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    respons = jsonObject.getString("responsecode");
                    // Any other code, a null reply or an exception leaves the queue as it is and
                    // returns the reading string.
                    if (jsonObject.getString("responsecode").equals("1")) {
                        senddata = "1";
                        Log.e("Location sent", "successfully");
                        Arr_Loc.clear();
                    } else {
                        Log.e("sent", "Location Not Sent");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
        }
        return senddata;
    }

    /**
     * Each loop tick starts a new task; AsyncTask.execute runs tasks one at a time, so a slow
     * upload delays the ones after it.
     */
    private class sendDataToServer extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String senddata = null;
            try {
                senddata = postData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return senddata;
        }

        @Override
        protected void onPostExecute(String s) {
            // A failed upload returns the "lat;long;speed" string, which is queued here and sent
            // in the next batch; "1" means the server accepted the batch.
            if (!s.equals("1")) {
                // The queue grows by one entry per failed tick until an upload succeeds; e.g.
                // three failures leave three entries ahead of the next reading.
                Arr_Loc.add(s);
                Log.e("LocationSaved", "Array");
            }
        }
    }

    private void finddistanceMethord() {
        // The stop coordinates are only set when locationcheck is true, so the distance branch
        // never runs before findStudentLocation has found a row.
        if (locationcheck) {
            if (latitude.equals("") || longitude.equals("")) {
                return;
            }
            // latitude and longitude were formatted by String.valueOf from doubles, so they parse
            // back without loss.
            Double CurrentLatitude = Double.valueOf(latitude);
            Double CurrentLongitude = Double.valueOf(longitude);
            float[] distance = new float[1];
            if (StudentLatitude.equals("null") && StudentLatitude.equals("0.00") && (CurrentLatitude).equals(null) && (CurrentLongitude).equals("Null")) {
                distance[0] = 0;
            } else {
                // Writes the distance in meters to the stop into distance[0].
                Location.distanceBetween(CurrentLatitude, CurrentLongitude, StudentLatitude, StudentLongitude, distance);
                Log.e("DistanceInMeter", String.valueOf(distance[0]));
            }

            if (Config.firstAlertFlag) {
                Log.e("Speed", speed);
                Double kmspeed = (Double.valueOf(speed) * 1000) / 60;
                Double etaT;
                if (kmspeed == 0) {
                    etaT = Double.valueOf(SPEEDLIMIT);
                }

                String etaTime;
                Cursor c = SendLocdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != 0 AND user_id !='-1'", null);
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    etaTime = TRIP_TYPE.equals("1") ? c.getString(c.getColumnIndex("pickup_eta")) : c.getString(c.getColumnIndex("drop_eta"));
                    etaT = Double.valueOf(etaTime);
                }
                c.close();
            }
            double km = distance[0];
            // Rounds meters to two decimals: 123.456 gives Math.round(12345.6) = 12346, then
            // 123.46.
            double round = (int) Math.round(km * 100);
            distance_display = round / 100;


            // speed is the km/h text from updateCurrentLocationAndSpeed, and SPEEDLIMIT is
            // compared to it in the same unit.
            Double Currspeed = Double.valueOf(speed);
            Double SpeedLimit = Double.valueOf(SPEEDLIMIT);
            // The first reading over the limit starts the alarm service, which sounds while the bus
            // stays over it and stops once speed drops to the limit or below.
            if (Currspeed > SpeedLimit) {

                if (!MusicTriggered) {
                    startService(new Intent(SendLocationDataService.this, OverSpeedMusicService.class));
                    MusicTriggered = true;
                }
            } else {
                MusicTriggered = false;
                // stopService is sent on every reading at or below the limit, whether the alarm is
                // running or not.
                stopService(new Intent(SendLocationDataService.this, OverSpeedMusicService.class));
            }

            // findStudentLocation sets Config.School_Location to "true" when the current row is
            // the school rather than a student stop.
            if (Config.School_Location.equals("true")) {
                //when near to school
                if (distance[0] <= Config.checkSchoolDistance) {
                    // The school pop-up opens only on a drop trip while the map screen is showing.
                    if (Config.ScreenType.equals("MapScreen") && !TRIP_TYPE.equals("1")) {
                        Intent intent = new Intent(SendLocationDataService.this, SchoolLocationPopUpActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

            } else {
                //when reached to stop(student)
                if (distance[0] <= Config.checkdistance) {


                    if (Config.School_Location.equals("true")) {
                        if (Config.ScreenType.equals("MapScreen") && !TRIP_TYPE.equals("1")) {
                            Intent intent = new Intent(SendLocationDataService.this, SchoolLocationPopUpActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        // Disconnecting removes the listener registered in startLocationUpdates;
                        // the LocationCallback from createLocationRequest stays registered until
                        // onDestroy removes it.
                        if (mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.disconnect();
                        }
                        if (Config.ScreenType.equalsIgnoreCase("MapScreen")) {
                            // The position is passed as the same text sent to the server, under
                            // the keys "CurrLatitude" and "CurLongitude".
                            Intent i = new Intent(SendLocationDataService.this, AttendancePopUpActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("CurrLatitude", latitude);
                            i.putExtra("CurLongitude", longitude);
                            startActivity(i);
                        }
                    }
                }
            }

        } else {
            findStudentLocation();
        }

    }

    private void findStudentLocation() {
        // There is no ORDER BY, so the current stop is the first Status '1' row in table order.
        Cursor c = SendLocdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            String StudentLat = c.getString(c.getColumnIndex("latitude"));
            String StudentLongi = c.getString(c.getColumnIndex("langitude"));
            StudentName = c.getString(c.getColumnIndex("student_name"));

            // Either value being the text "null", in any case, puts the stop at 0.0, 0.0, and
            // distance is then measured to that point.
            if (StudentLat.equalsIgnoreCase("null") || StudentLongi.equalsIgnoreCase("null")) {
                StudentLatitude = 0.0;
                StudentLongitude = 0.0;
            } else {
                StudentLatitude = Double.valueOf(StudentLat);
                StudentLongitude = Double.valueOf(StudentLongi);
            }

            // Static, so screens can clear it; a new instance of the service clears it too.
            locationcheck = true;

            if (TRIP_TYPE.equals("1")) {//PICK UP
                // After moveToFirst, isLast is true only when one row is left; e.g. a pick-up with
                // three rows and user_id "17" first gives "false" (a student stop), while a single
                // row gives "true" (the school).
                if (!c.isLast() && !c.getString(c.getColumnIndex("user_id")).equals("0")) {
                    Config.School_Location = "false";
                } else {
                    Config.School_Location = "true";
                }
            } else {//DROP
                // On a drop trip the cursor is always on the first row here, so only a user_id of
                // "0" marks the school.
                if (c.isFirst() && c.getString(c.getColumnIndex("user_id")).equals("0")) {
                    Config.School_Location = "true";
                } else {
                    Config.School_Location = "false";
                }
            }
        } else {
            // With no pending stop, each later fix queries the table again.
            locationcheck = false;

        }
        c.close();

    }

    /**
     * Sends a GET to Config.ip plus a path of bus id, route and trip type, and stores the reply's
     * responsecode in the response field; failures are logged and leave response unchanged.
     */
    private void sendEtaToParent() {
        try {
            String route = TRIP_TYPE.equals("1") ? PICKROUTE : DROPROUTE;
            String jsonResponse = new Jsonfunctions().makeServiceCall(Config.ip + "BusCoordinates_api/triggerNearAlert/bus_id/" + BUS_ID + "/route_id/" + route + "/trip_type/" + TRIP_TYPE, Jsonfunctions.GET);
            if (jsonResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    response = jsonObject.getString("responsecode");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs sendEtaToParent off the main thread, then clears Config.firstAlertFlag once the server
     * answers "1".
     */
    private class SendFirstLocationAlertToParent extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            sendEtaToParent();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (response.equals("1")) {
                Config.firstAlertFlag = false;
            }

        }
    }

    /**
     * Stops the five-second loop and both location registrations; the static locationcheck stays
     * as it is until the next onCreate clears it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }
}
