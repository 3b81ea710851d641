/*
 * Each start reads the driver, trip type and picnic rows from the local database to set the IDs
 * sent to the server and the destination. It then starts two loops once. Fused location updates
 * every second refresh Config's current position and the speed and check for arrival. A 5 s
 * handler queues a point whenever the latitude changed and sends the whole pending list on an
 * AsyncTask. onDestroy stops both loops.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.PicknickLocationPopUp;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picnic twin of SendLocationDataService. While a picnic trip runs it sends the bus's position
 * every 5 s (points that fail are sent again with the next batch), and when the bus reaches the
 * picnic point (on a Drop trip, the school) it opens PicknickLocationPopUp, which stops it.
 */
public class SendPicknicLocationDataService extends Service {

    SQLiteDatabase db;
    CommonClass cc;
    Handler handler;
    FusedLocationProviderClient mFusedLocationClient;
    LocationCallback mLocationCallback;
    /**
     * IDs stay empty until onStartCommand finds their rows; speed is a km/h string with two
     * decimals.
     */
    String BUS_ID = "", DRIVER_ID = "", PICNIC_ID = "", TRIP_TYPE = "", speed = "0.00";
    /**
     * Null when the coordinates don't parse, which turns the arrival check off.
     */
    Location destination;
    /**
     * True on a Drop trip; it selects the school coordinates, trip_type "2" and
     * Config.checkSchoolDistance.
     */
    boolean school;
    /** Points not yet accepted by the server, as {latitude, longitude, speed}. */
    final List<String[]> pending = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated startService reruns this, rereading the IDs and destination, while the null
        // checks below keep one location subscription and one send loop.
        db = new DatabaseAdapter(this).getWritableDatabase();
        cc = new CommonClass(this);
        String destLat = "", destLng = "";
        Cursor c = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        Cursor t = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
        Cursor p = db.rawQuery("SELECT * FROM Picknic", null);
        // No TRIP_TYPE row counts as not Drop, which gives trip type "1".
        school = t.moveToFirst() && t.getString(t.getColumnIndex("TripType")).equalsIgnoreCase("Drop");
        TRIP_TYPE = school ? "2" : "1";
        if (p.moveToFirst()) {
            PICNIC_ID = p.getString(p.getColumnIndex("picnic_id"));
            destLat = p.getString(p.getColumnIndex("latitude"));
            destLng = p.getString(p.getColumnIndex("longitude"));
        }
        if (c.moveToFirst()) {
            BUS_ID = c.getString(c.getColumnIndex("BUS_ID"));
            DRIVER_ID = c.getString(c.getColumnIndex("DRIVER_ID"));
            String schoolLoc = c.getString(c.getColumnIndex("SCHOOL"));
            // The school replaces the picnic point only on a Drop trip with a comma in SCHOOL,
            // e.g. "12.97,77.59" gives "12.97" and "77.59".
            if (school && schoolLoc != null && schoolLoc.contains(",")) {
                destLat = schoolLoc.split(",")[0];
                destLng = schoolLoc.split(",")[1];
            }
        }
        c.close();
        t.close();
        p.close();
        // An empty or malformed coordinate makes parseDouble throw, leaving destination null.
        try {
            destination = new Location("destination");
            destination.setLatitude(Double.parseDouble(destLat));
            destination.setLongitude(Double.parseDouble(destLng));
        } catch (Exception e) {
            destination = null;
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Without fine-location permission nothing is requested; the callback stays null, so a
        // later start tries again.
        if (mLocationCallback == null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    onLocationChanged(locationResult.getLastLocation());
                }
            };
            // onStartCommand runs on the main thread, so fixes arrive on the main looper, about
            // every 1000 ms.
            mFusedLocationClient.requestLocationUpdates(new LocationRequest().setInterval(1000), mLocationCallback, Looper.myLooper());
        }

        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only latitude is compared, so a change in longitude alone queues no point.
                    if (!Config.PreviousLat.equals(Config.CurrentLat)) {
                        pending.add(new String[]{Config.CurrentLat, Config.CurrentLong, speed});
                        Config.PreviousLat = Config.CurrentLat;
                        Config.PreviousLong = Config.CurrentLong;
                        // A copy is sent, so points queued while the task runs stay pending;
                        // onPostExecute removes only the ones this batch carried.
                        new SendPoints().execute(new ArrayList<>(pending));
                    }
                    // Repeats every 5000 ms, and the first run also waits 5000 ms.
                    handler.postDelayed(this, 5000);
                }
            }, 5000);
        }
        // After a kill the system restarts the service, which rereads everything from the
        // database.
        return START_STICKY;
    }

    void onLocationChanged(Location location) {
        Config.CurrentLat = String.valueOf(location.getLatitude());
        Config.CurrentLong = String.valueOf(location.getLongitude());
        // getSpeed is in m/s, and ×18/5 converts it to km/h, e.g. 5 m/s gives "18.00".
        // Locale.ENGLISH keeps a dot, so the commas joined later stay separators.
        speed = String.format(Locale.ENGLISH, "%.2f", location.getSpeed() * 18 / 5);
        // distanceTo is in metres; every fix inside the radius starts the pop-up again until the
        // service is stopped.
        if (destination != null && location.distanceTo(destination) <= (school ? Config.checkSchoolDistance : Config.checkdistance)) {
            Intent intent = new Intent(this, PicknickLocationPopUp.class);
            // A service context has no task of its own, so starting an activity needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /** Posts the given points in one batch; on "1" they leave the pending list. */
    private class SendPoints extends AsyncTask<List<String[]>, Void, List<String[]>> {
        @Override
        protected List<String[]> doInBackground(List<String[]>... batch) {
            try {
                // Three parallel lists, each joined with commas, so item i in each string is point
                // i; two points give latitude "12.1,12.2".
                List<String> lat = new ArrayList<>(), lng = new ArrayList<>(), spd = new ArrayList<>();
                for (String[] point : batch[0]) {
                    lat.add(point[0]);
                    lng.add(point[1]);
                    spd.add(point[2]);
                }
                JSONObject jo = new JSONObject();
                jo.put("bus_id", BUS_ID);
                jo.put("driver_id", DRIVER_ID);
                jo.put("latitude", TextUtils.join(",", lat));
                jo.put("langitude", TextUtils.join(",", lng));
                jo.put("cur_speed", TextUtils.join(",", spd));
                jo.put("route_id", PICNIC_ID);
                jo.put("trip_type", TRIP_TYPE);
                // Blocking call, run here off the main thread.
                String reply = cc.oKHttpPost("BusCoordinates_api/insertCoordinates", jo.toString());
                // Only responsecode "1" counts as accepted; a null reply, another code or a JSON
                // error leaves the batch pending for the next send.
                if (reply != null && new JSONObject(reply).getString("responsecode").equals("1")) {
                    return batch[0];
                }
            } catch (Exception e) {
                Log.e("PicnicLocation", "not sent: " + e);
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<String[]> sent) {
            // Arrays compare by identity, and the copy shares them with pending, so exactly this
            // batch's points are removed.
            pending.removeAll(sent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the send loop; a SendPoints already running still finishes.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }
}
