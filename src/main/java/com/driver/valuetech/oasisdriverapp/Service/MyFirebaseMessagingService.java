/*
 * Receives Firebase push messages for the driver app. A notification payload is broadcast inside
 * the app when it is in the foreground. A data payload is parsed as JSON and, when the app is in
 * the foreground on the Manual screen during a "Pick Up" trip, turned into an attendance record
 * for a student. That path writes rows into StudentAttendance, ParentMarkedAbsent and, for one
 * branch, StutsChanged, updates the student's StudentLocationDetails statuses, starts
 * AttendanceMarkingService and opens TripManualActivtiy. onMessageReceived must open the database
 * and load the driver and bus ids before handleDataMessage runs, since that method uses both.
 */
package com.driver.valuetech.oasisdriverapp.Service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.LocationCheck;
import com.driver.valuetech.oasisdriverapp.R;
import com.driver.valuetech.oasisdriverapp.TripManualActivtiy;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.commonclass.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every incoming message on the messaging service's own thread, one message at a time per
 * call.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Opened again in each onMessageReceived call and then read by handleDataMessage, so
     * handleDataMessage must only be called after that step.
     */
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    private NotificationUtils notificationUtils;
    /**
     * Fields, not locals: if TRIP_TYPE or DRIVER_LOGIN is empty for a later message, the value
     * read for an earlier message is kept; otherwise they start as "".
     */
    String Trip_Type ="";
    String Driver_Id ="";
    String Bus_Id ="";
    Intent resultIntent;
    /**
     * Recreated for each message and used only when Config holds no current coordinates.
     */
    LocationCheck lc;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBodyLocalizationKey());
            Log.e(TAG, "Notification Body: " + remoteMessage.getCollapseKey());
            // Only the notification body is forwarded; the other notification fields are just
            // logged.
            handleNotification(remoteMessage.getNotification().getBody());
        }
        // A new LocationCheck and database helper are created on every message, before the data
        // payload is handled.
        lc = new LocationCheck(this);
        dbh = new DatabaseAdapter(getApplicationContext());
        db = dbh.getWritableDatabase();
        // Takes the first DRIVER_LOGIN row as the driver and bus for every attendance row written
        // below.
        Cursor c2 = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (c2.getCount() != 0) {
            c2.moveToFirst();
            Driver_Id = c2.getString(c2.getColumnIndex("DRIVER_ID"));
            Bus_Id = c2.getString(c2.getColumnIndex("BUS_ID"));
        }
        c2.close();

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // Parses the data map's toString() form, not a JSON field of the map; any parse
                // failure is only logged.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotification(String message) {
        // Only a foreground app gets the broadcast; in the background this method does nothing.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            // Delivered in-process to receivers registered for the "pushNotification" action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // The payload must hold a "message" object with "text", "image_url" and "type";
            // getString throws JSONException for any missing key, which ends handling in the catch
            // below with nothing written.
            JSONObject data = json.getJSONObject("message");
            Log.e("Data1", String.valueOf(data));
            String title = this.getResources().getString(R.string.hafilaty);
            String message = data.getString("text");
            data.getString("image_url");
            // Despite its name this holds the "type" value.
            String timestamp = data.getString("type");

            Log.e(TAG, "message: " + message);
            Log.e(TAG, "title: " + title);
            Log.e(TAG, "type: " + timestamp);



            Random random = new Random();
            int m = random.nextInt(100);

                    // Attendance is only recorded while the app is in the foreground; in the
                    // background the message is logged and dropped.
                    if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {

                        // app is in foreground, mark the attendance
                        Log.e("OPEN", message);
                        String user_name;
                        String student_name, user_id, user_type, photo;

                        // Only the Manual screen records attendance from a push; any other
                        // ScreenType just logs.
                        if(Config.ScreenType.equals("Manual")) {
                            Log.e("Manual Screen Trigger", "Manual Screen");


                            Cursor c = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
                            if (c.getCount() != 0) {

                                c.moveToFirst();
                                Trip_Type = c.getString(c.getColumnIndex("TripType"));

                            }
                            c.close();


                            // Compared case-insensitively, so "pick up" also matches; other trip
                            // types write nothing.
                            if (Trip_Type.equalsIgnoreCase("Pick Up")) {


                                // "1024-Ali" gives user_id "1024" and student_name "Ali"; "1024"
                                // alone gives student_name "0"; with more dashes, as in
                                // "1024-Ali-B", only the first two parts are used.
                                if (message.contains("-")) {

                                    user_id = message.split("-")[0];
                                    student_name = message.split("-")[1];

                                } else {
                                    user_id = message;
                                    student_name = "0";
                                }

                                // Looks up the student by id, skipping rows whose In_Status is
                                // already '1'; the id is bound as a parameter, not spliced into
                                // the SQL.
                                Cursor cu = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE user_id = ? AND In_Status !='1'", new String[]{user_id});
                                if (cu.getCount() != 0) {
                                    Log.e("Inside", "Inside");

                                    cu.moveToFirst();
                                    user_type = cu.getString(cu.getColumnIndex("user_type"));
                                    photo = cu.getString(cu.getColumnIndex("photo"));

                                    user_name = cu.getString(cu.getColumnIndex("student_name"));

                                    // A name part of "0" selects Status 3 with In/Out 2; any other
                                    // name part selects Status 1 with In/Out 3 below.
                                    if (student_name.equals("0")) {
                                        Log.e("No Stat", "No 0");

                                        ContentValues c1 = new ContentValues();
                                        c1.put("student_name", user_name);
                                        c1.put("user_id", user_id);
                                        c1.put("user_type", user_type);
                                        c1.put("Bus_id", Bus_Id);
                                        c1.put("Driver_id", Driver_Id);
                                        c1.put("Trip_Type", Trip_Type);
                                        c1.put("photo", photo);
                                        c1.put("Status", "3");
                                        c1.put("In_Status", "2");
                                        c1.put("Out_Status", "2");

                                        // Config coordinates use the string "null" when unset;
                                        // when both are set they are used directly, otherwise
                                        // LocationCheck is asked to refresh them first.
                                        if(!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")){

                                            c1.put("Latitude", Config.CurrentLat);
                                            c1.put("Longitude", Config.CurrentLong);

                                            // Reset to "null" after use so the next attendance row
                                            // cannot reuse this position.
                                            Config.CurrentLat = "null";
                                            Config.CurrentLong = "null";
                                        }
                                        else{
                                            // Whatever Config holds after this call is written,
                                            // including "null" if no position was set.
                                            lc.updateCurrentLocationAndSpeed();
                                            c1.put("Latitude", Config.CurrentLat);
                                            c1.put("Longitude", Config.CurrentLong);

                                            Config.CurrentLat = "null";
                                            Config.CurrentLong = "null";
                                        }


                                        db.insert("StudentAttendance", null, c1);
                                        Log.e("StudentAttendance_DB", "inserted");


                                        ContentValues cv = new ContentValues();
                                        cv.put("Status", "3");
                                        cv.put("In_Status", "2");
                                        cv.put("Out_Status", "2");

                                        // Matches on both user_id and user_type, so every row with
                                        // that pair gets the same statuses.
                                        db.update("StudentLocationDetails", cv, "user_id = ? AND user_type = ?", new String[]{user_id, user_type});

                                        // Started after the local rows are written.
                                        Intent in = new Intent(this, AttendanceMarkingService.class);
                                        startService(in);

                                        ContentValues p = new ContentValues();
                                        p.put("StudentId", user_id);


                                        // A ParentMarkedAbsent row is added for the student id on
                                        // both branches.
                                        db.insert("ParentMarkedAbsent", null, p);
                                        Log.e("Adding", user_id);



                                        Log.e("Updated2", user_type);

                                        Log.e("Change", user_id);

                                        // NEW_TASK is needed because the activity is started from
                                        // a service, not from an activity.
                                        Intent intent1 = new Intent(getApplicationContext(), TripManualActivtiy.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent1);

                                    } else {

                                        ContentValues c1 = new ContentValues();
                                        c1.put("student_name", user_name);
                                        c1.put("user_id", user_id);
                                        c1.put("user_type", user_type);
                                        c1.put("Bus_id", Bus_Id);
                                        c1.put("Driver_id", Driver_Id);
                                        c1.put("Trip_Type", Trip_Type);
                                        c1.put("photo", photo);
                                        c1.put("In_Status", "3");
                                        c1.put("Out_Status", "3");
                                        c1.put("Status", "1");
                                        if(!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")){

                                            c1.put("Latitude", Config.CurrentLat);
                                            c1.put("Longitude", Config.CurrentLong);

                                            Config.CurrentLat = "null";
                                            Config.CurrentLong = "null";
                                        }
                                        else{
                                            lc.updateCurrentLocationAndSpeed();
                                            c1.put("Latitude", Config.CurrentLat);
                                            c1.put("Longitude", Config.CurrentLong);

                                            Config.CurrentLat = "null";
                                            Config.CurrentLong = "null";
                                        }

                                        db.insert("StudentAttendance", null, c1);
                                        Log.e("StudentAttendance_DB", "inserted");

                                        // StutsChanged keeps at most one row per student from this
                                        // path: a row is inserted only when none exists for the
                                        // id.
                                        String query_getsttations = "SELECT * FROM StutsChanged WHERE StudId = ?";
                                        Cursor c_parents = db.rawQuery(query_getsttations, new String[]{user_id});

                                        if (c_parents.getCount() <= 0) {
                                            ContentValues c2 = new ContentValues();
                                            c2.put("StudId", user_id);
                                            c2.put("Status", "1");

                                            db.insert("StutsChanged", null, c2);
                                        }
                                        c_parents.close();


                                        ContentValues cv = new ContentValues();
                                        cv.put("Status", "1");
                                        cv.put("In_Status", "3");
                                        cv.put("Out_Status", "3");

                                        db.update("StudentLocationDetails", cv, "user_id = ? AND user_type = ?", new String[]{user_id, user_type});

                                        Intent in = new Intent(this, AttendanceMarkingService.class);
                                        startService(in);


                                        ContentValues p = new ContentValues();
                                        p.put("StudentId", user_id);


                                        // This branch also inserts a ParentMarkedAbsent row, like
                                        // the Status 3 branch.
                                        db.insert("ParentMarkedAbsent", null, p);
                                        Log.e("Adding", user_id);



                                        Log.e("Updated2", user_type);

                                        Log.e("Change", user_id);

                                        Intent intent2 = new Intent(getApplicationContext(), TripManualActivtiy.class);
                                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent2);

                                    }


                                } else {

                                    // An unknown id, or one whose In_Status is already '1',
                                    // changes nothing.
                                    Log.e("No Student", "No Student");

                                }
                                cu.close();


                            }
                        }
                        else{
                            Log.e("Not Manual", "Not Manual Screen");
                        }

                    } else {
                        // app is in background, the message is only logged
                        Log.e("CLOSED", message);

                    }
        } catch (JSONException e) {
            // Missing or wrongly typed JSON fields end here; rows already written before the
            // failure stay in the database.
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, Intent intent, String imageurl) {
        // A new NotificationUtils is created for each notification, bound to the given context.
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK with CLEAR_TASK makes the tapped notification open the activity in a fresh
        // task, clearing the task's existing activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, intent, imageurl);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, Intent intent, String imageUrl, String imageurl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passes both image arguments through unchanged to the longer NotificationUtils overload.
        notificationUtils.showNotificationMessage(title, message, intent, imageUrl, imageurl);
    }
}
