/*
 * Uploads the attendance rows queued in the local StudentAttendance table to the server in the
 * background, then stops itself. onCreate loads the driver, bus, routes and trip type from the
 * local database and starts sendAttendanceToServer, whose postAttendance sends every queued row in
 * one request. On success it deletes the accepted rows, except for students whose stored stop
 * location is unset and whose In_Status is "1". Those students are gathered in
 * No_StudLoc_Student_Id and handed to sendNewLocationToServer, which uploads their captured
 * coordinates through postLocation and copies them into StudentLocationDetails. Each task's
 * onPostExecute runs on the main thread and picks the next step: start another attendance pass
 * while rows remain, or call stopSelf.
 */
package com.driver.valuetech.oasisdriverapp.Service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.R;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is started, never bound. The tasks below share its instance fields: the worker
 * thread writes the response codes and the student list, and the main thread reads them.
 */
public class AttendanceMarkingService extends Service {

    CommonClass cc;
    int xx = 1;
    Handler handler;
    Runnable timedTask;
    /**
     * Response code from the most recent location upload. postLocation writes it on the worker
     * thread, and sendNewLocationToServer.onPostExecute reads it on the main thread.
     */
    String responses = "";
    /**
     * Students the server accepted whose location still has to be uploaded. postAttendance creates
     * a new list on each pass with rows, and it stays null until the first such pass.
     * sendNewLocationToServer receives this same list object and clears it.
     */
    List<String> No_StudLoc_Student_Id = null;

    /**
     * Set once in onCreate, so every pass of one service instance sends the date and month of its
     * creation.
     */
    String Today = "";
    String Month = "";
    /**
     * Taken from the first DRIVER_LOGIN row. They stay empty strings when that table has no rows,
     * and are sent that way.
     */
    String Driver_Id = "";
    String Bus_Id = "";
    String DRIVER_NAME = "";
    String response = "";

    /**
     * Route ids for the two trip kinds. postAttendance sends whichever matches the current trip
     * type.
     */
    String PICKROUTE = "";
    String DROPROUTE = "";
    /**
     * Read once in onCreate and used only as an analytics attribute. postAttendance rereads the
     * trip type for each request.
     */
    String TRIPTYPE = "";

    /**
     * Static, so every onCreate replaces the handle. All tasks use it from both the main and the
     * worker thread.
     */
    static DatabaseAdapter AttDataAdap;
    static SQLiteDatabase Attdb;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("AttendaneMarkService", "OnCreate");
        // Registers the Answers kit so that Answers.getInstance() in
        // sendAttendanceToServer.onPostExecute has something to log through.
        Fabric.with(this, new Answers());
        AttDataAdap = new DatabaseAdapter(this);
        Attdb = AttDataAdap.getWritableDatabase();

        cc = new CommonClass(this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Locale.ENGLISH keeps the digits and the full month name ("MMMM") independent of the
        // device language, so the server always gets the same text form.
        Today = sdf.format(new Date());
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM",Locale.ENGLISH);

        Month = month_date.format(calendar.getTime());

        Log.e("Today", Month);


        // Only the first TRIP_TYPE row counts. TRIPTYPE stays "" when the table is empty.
        Cursor trip_cursor = Attdb.rawQuery("SELECT * FROM TRIP_TYPE", null);
        if (trip_cursor != null && (trip_cursor.getCount() != 0)) {
            trip_cursor.moveToFirst();
            TRIPTYPE = trip_cursor.getString(trip_cursor.getColumnIndex("TripType"));
        }
        trip_cursor.close();

        Cursor cursor = Attdb.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cursor != null && (cursor.getCount() != 0)) {
            cursor.moveToFirst();
            Driver_Id = cursor.getString(cursor.getColumnIndex("DRIVER_ID"));
            Bus_Id = cursor.getString(cursor.getColumnIndex("BUS_ID"));
            DRIVER_NAME = cursor.getString(cursor.getColumnIndex("DRIVER_NAME"));
            PICKROUTE = cursor.getString(cursor.getColumnIndex("PICKROUTE"));
            DROPROUTE = cursor.getString(cursor.getColumnIndex("DROPROUTE"));
        }
        cursor.close();
        // Single entry point of the upload chain. Every later task starts from the previous task's
        // onPostExecute, so passes never overlap within one service instance.
        new sendAttendanceToServer().execute();


    }


    /**
     * Second stage after a successful attendance upload: it sends captured coordinates for
     * students with no stored location, then continues or ends the chain.
     */
    private class sendNewLocationToServer extends AsyncTask {

        List<String> Arr_Student_Id = null;

        public sendNewLocationToServer(List<String> Arr_StudId) {
            Arr_Student_Id = new ArrayList<String>();
            // The list is kept by reference, so the clear() in onPostExecute also empties the
            // service's No_StudLoc_Student_Id.
            Arr_Student_Id = Arr_StudId;
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // make a request to server
            try {
                // Runs on the worker thread. Exceptions are only printed, and onPostExecute judges
                // the outcome solely from responses.
                postLocation(Arr_Student_Id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String Lat = "";
            String Lng = "";
            // "1" is the server's success code. Any other value leaves the StudentAttendance rows
            // in place.
            if (responses.equals("1")) {

                for (int i = 0; i < Arr_Student_Id.size(); i++) {
                    // Reads the coordinates recorded with the attendance row, so they can become
                    // the student's stored location.
                    Cursor stucursor = Attdb.rawQuery("SELECT * FROM StudentAttendance WHERE user_id='" + Arr_Student_Id.get(i) + "'", null);
                    if (stucursor != null && (stucursor.getCount() != 0)) {
                        stucursor.moveToFirst();
                        Lat = stucursor.getString(stucursor.getColumnIndex("Latitude"));
                        Lng = stucursor.getString(stucursor.getColumnIndex("Longitude"));
                    }
                    stucursor.close();


                    ContentValues newValues = new ContentValues();
                    newValues.put("latitude", Lat);
                    newValues.put("langitude", Lng);
                    // The target column is spelled "langitude", the same spelling postAttendance
                    // reads from StudentLocationDetails.
                    Attdb.update("StudentLocationDetails", newValues, "user_id ='" + Arr_Student_Id.get(i) + "'", null);
                    // postAttendance kept this row only so its coordinates could be sent here.
                    // Once they are copied, the row is finished.
                    Attdb.delete("StudentAttendance", "user_id =" + Arr_Student_Id.get(i), null);

                }
                Toast.makeText(AttendanceMarkingService.this, getResources().getString(R.string.new_loc), Toast.LENGTH_SHORT).show();
                // Empties the shared list so a later pass starts from a clean set.
                Arr_Student_Id.clear();

                // Rows queued while the uploads ran start a fresh attendance pass. With none left,
                // the service reports success and stops.
                Cursor studentcursor = Attdb.rawQuery("SELECT * FROM StudentAttendance", null);
                if (studentcursor != null && (studentcursor.getCount() != 0)) {
                    Log.e("AttendaneMarkService", "POSTEXECUTE RSPONSE 1 REMAINING");
                    new sendAttendanceToServer().execute();
                } else {
                    Log.e("AttendaneMarkService", "POSTEXECUTE RSPONSE 1 SUCESS");
                    Toast.makeText(AttendanceMarkingService.this, getResources().getString(R.string.mark_sucess), Toast.LENGTH_SHORT).show();
                    stopSelf();
                }
                studentcursor.close();
            } else {
                Log.e("onPostExecute: ", responses);
                // On failure the rows stay in StudentAttendance and StudentLocationDetails is left
                // unchanged.
                Toast.makeText(AttendanceMarkingService.this, getResources().getString(R.string.loc_fail), Toast.LENGTH_SHORT).show();
                // Stopping lets the next start run the chain again for the rows still queued.
                stopSelf();
            }
        }
    }

    /**
     * First stage: uploads all queued attendance rows, then chooses between the location stage,
     * another pass, or stopping.
     */
    private class sendAttendanceToServer extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // make a request to server
            try {
                postAttendance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Logged on every pass, including when response is "" because the request or its
            // parsing failed.
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("Attendance Marking Service")
                    .putCustomAttribute("Trip Type", TRIPTYPE)
                    .putCustomAttribute("Attendance Marked Response", response));

            Log.e("AttendaneMarkService", response);

            if (response.equals("1")) {

                // No_StudLoc_Student_Id is non-null here: response becomes "1" only after
                // postAttendance has created the list for that pass.
                if (No_StudLoc_Student_Id.isEmpty()) {
                    Cursor studentcursor = Attdb.rawQuery("SELECT * FROM StudentAttendance", null);
                    if (studentcursor != null && (studentcursor.getCount() != 0)) {
                        Log.e("AttendaneMarkService", "POSTEXECUTE RSPONSE 1 REMAINING");
                        // Rows are still queued, either added during the request or kept back, so
                        // another full pass sends them.
                        new sendAttendanceToServer().execute();
                    } else {
                        Log.e("AttendaneMarkService", "POSTEXECUTE RSPONSE 1 SUCESS");
                        Toast.makeText(AttendanceMarkingService.this, getResources().getString(R.string.mark_sucess), Toast.LENGTH_SHORT).show();
                        stopSelf();
                    }
                    studentcursor.close();
                } else {

                    // The location stage, not this task, decides whether to run another pass or
                    // stop.
                    new sendNewLocationToServer(No_StudLoc_Student_Id).execute();
                }
            } else if (Attdb.rawQuery("SELECT * FROM StudentAttendance", null).getCount() != 0) {
                // Any response other than "1", including a failed or unparsed request, stops the
                // service, and its next start uploads every remaining StudentAttendance row.
                stopSelf();
            } else {
                // Nothing is queued, so there is nothing to send.
                stopSelf();
            }
        }
    }

    /**
     * Builds one request from every StudentAttendance row, sends it, and on success trims the
     * local queue. Each column goes out as a comma-joined list in row order, so position i in
     * every list describes the same student.
     */
    private void postAttendance() {
        // Each pass starts with no result, so an earlier pass's code is not read as this one's.
        response = "";
        Cursor stucursor = Attdb.rawQuery("SELECT * FROM StudentAttendance", null);
        if (stucursor != null && (stucursor.getCount() != 0)) {
            StringBuffer studentid = new StringBuffer();
            StringBuffer studentname = new StringBuffer();
            StringBuffer inStatus = new StringBuffer();
            StringBuffer outStatus = new StringBuffer();
            StringBuffer lat = new StringBuffer();
            StringBuffer lng = new StringBuffer();
            StringBuffer usertype = new StringBuffer();
            StringBuffer reset_status = new StringBuffer();
            List<String> user_id = new ArrayList<String>();

            // A new list object for each pass with rows, replacing the one a previous location
            // stage received.
            No_StudLoc_Student_Id = new ArrayList<String>();
            stucursor.moveToFirst();
            do {

                user_id.add(stucursor.getString(stucursor.getColumnIndex("user_id")));
                studentid.append(stucursor.getString(stucursor.getColumnIndex("user_id")));
                Log.e("StudentIdInService", stucursor.getString(stucursor.getColumnIndex("user_id")));
                studentid.append(",");
                studentname.append(stucursor.getString(stucursor.getColumnIndex("student_name")));
                studentname.append(",");

                // A row with both statuses "3" is sent as "0" and "0". For example, In "3"/Out "3"
                // becomes 0/0, while In "1"/Out "3" is sent unchanged.
                if (stucursor.getString(stucursor.getColumnIndex("In_Status")).equals("3")
                        && stucursor.getString(stucursor.getColumnIndex("Out_Status")).equals("3")) {

                    inStatus.append("0");
                    inStatus.append(",");
                    outStatus.append("0");
                    outStatus.append(",");
                } else {
                    inStatus.append(stucursor.getString(stucursor.getColumnIndex("In_Status")));
                    inStatus.append(",");
                    outStatus.append(stucursor.getString(stucursor.getColumnIndex("Out_Status")));
                    outStatus.append(",");
                }

                lat.append(stucursor.getString(stucursor.getColumnIndex("Latitude")));
                lat.append(",");
                lng.append(stucursor.getString(stucursor.getColumnIndex("Longitude")));
                lng.append(",");
                usertype.append(stucursor.getString(stucursor.getColumnIndex("user_type")));
                usertype.append(",");


                // A StutsChanged row for the student supplies its reset status. Without one, "0"
                // keeps the list aligned with the others.
                Cursor changedcursor = Attdb.rawQuery("SELECT * FROM StutsChanged WHERE StudId='" + stucursor.getString(stucursor.getColumnIndex("user_id")) + "'", null);
                if (changedcursor != null && (changedcursor.getCount() != 0)) {
                    changedcursor.moveToFirst();
                    reset_status.append(changedcursor.getString(changedcursor.getColumnIndex("Status")));
                    reset_status.append(",");
                } else {
                    reset_status.append("0");
                    reset_status.append(",");
                }

                changedcursor.close();
            } while (stucursor.moveToNext());

            // Drops the trailing comma each append left behind; for example, "12,15," becomes
            // "12,15".
            String studid = studentid.substring(0, studentid.length() - 1);
            String studName = studentname.substring(0, studentname.length() - 1);
            String inStatuss = inStatus.substring(0, inStatus.length() - 1);
            String outStatuss = outStatus.substring(0, outStatus.length() - 1);
            String userType = usertype.substring(0, usertype.length() - 1);
            String latitude = lat.substring(0, lat.length() - 1);
            String langitude = lng.substring(0, lng.length() - 1);
            String ChangedStuts = reset_status.substring(0, reset_status.length() - 1);

            String tripType = "";
            // Reread on each pass, so a TRIP_TYPE change while the service runs affects trip_type
            // and route_id here but not TRIPTYPE.
            Cursor trip_cursor = Attdb.rawQuery("SELECT * FROM TRIP_TYPE", null);
            if (trip_cursor != null && (trip_cursor.getCount() != 0)) {
                trip_cursor.moveToFirst();
                tripType = trip_cursor.getString(trip_cursor.getColumnIndex("TripType"));
                Log.e("ServiceTripType1", tripType);
            }
            trip_cursor.close();
            String trip_Type = "";
            String route_id = "";
            // "Drop" in any letter case selects code 2 and the drop route. Anything else,
            // including an empty table, selects code 1 and the pick route.
            if (tripType.equalsIgnoreCase("Drop")) {
                trip_Type = "2";
                route_id = DROPROUTE;
            } else {
                trip_Type = "1";
                route_id = PICKROUTE;
            }
            Log.e("ServiceTripType2", trip_Type);

            try {

                // This local response shadows the field, which is why the parsed code is stored
                // through this.response. The comma-joined lists are URL-encoded (for example,
                // "12,15" becomes "12%2C15"), while the date, ids, route and reset status are sent
                // as they are.
                String response = cc.sendPostData("Attendance_api/insertAttendanceDriver", "&Att_Date=" + Today + "&Att_Month=" + Month + "&driver_id=" + Driver_Id + "&bus_id=" + Bus_Id + "&trip_type=" + trip_Type + "&Stu_id=" + URLEncoder.encode(studid, "UTF-8") + "&Stu_Name=" + URLEncoder.encode(studName, "UTF-8") + "&In_Status=" + URLEncoder.encode(inStatuss, "UTF-8") + "&Out_Status=" + URLEncoder.encode(outStatuss, "UTF-8") + "&user_type=" + URLEncoder.encode(userType, "UTF-8") + "&latitude=" + URLEncoder.encode(latitude, "UTF-8") + "&longitude=" + URLEncoder.encode(langitude, "UTF-8") + "&route_id=" + route_id + "&reset_status=" + ChangedStuts);
                Log.e("Attendance_Url", "Attendance_api/insertAttendanceDriver" + " &Att_Date=" + Today + "&Att_Month=" + Month + "&driver_id=" + Driver_Id + "&bus_id=" + Bus_Id + "&trip_type=" + trip_Type + "&Stu_id=" + URLEncoder.encode(studid, "UTF-8") + "&Stu_Name=" + URLEncoder.encode(studName, "UTF-8") + "&In_Status=" + URLEncoder.encode(inStatuss, "UTF-8") + "&Out_Status=" + URLEncoder.encode(outStatuss, "UTF-8") + "&user_type=" + URLEncoder.encode(userType, "UTF-8") + "&latitude=" + URLEncoder.encode(latitude, "UTF-8") + "&longitude=" + URLEncoder.encode(langitude, "UTF-8") + "&route_id=" + route_id + "&reset_status=" + ChangedStuts);
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "responsecode" is absent. That is
                        // caught below, and the field stays "".
                        this.response = jsonObject.getString("responsecode");
                        Log.e("ResponsemarkingAtt", this.response);
                        if (this.response.equals("1")) {
                            for (int i = 0; i < user_id.size(); i++) {
                                Log.e("ResponsemarkingAtt STID",user_id.get(i));
                                Cursor StudLocdetailsCursor = Attdb.rawQuery("SELECT * FROM StudentLocationDetails" + " WHERE user_id='" + user_id.get(i) + "'", null);

                                // Students with no StudentLocationDetails row have no stop to
                                // locate, so their accepted row is deleted.
                                if (StudLocdetailsCursor != null && (StudLocdetailsCursor.getCount() != 0)) {
                                    StudLocdetailsCursor.moveToFirst();

                                    String Stlat = StudLocdetailsCursor.getString(StudLocdetailsCursor.getColumnIndex("latitude"));
                                    String Stlng = StudLocdetailsCursor.getString(StudLocdetailsCursor.getColumnIndex("langitude"));
                                    String Statuscode  = StudLocdetailsCursor.getString(StudLocdetailsCursor.getColumnIndex("In_Status"));

                                    // The server has the reset status now, so the student's
                                    // StutsChanged entry is dropped.
                                    Attdb.delete("StutsChanged", "StudId =" + user_id.get(i), null);
                                    // "0.00" or the text "null" in either coordinate counts as a
                                    // location that was never stored.
                                    if (Stlat.equals("0.00") || Stlng.equals("0.00")||Stlat.equalsIgnoreCase("null") || Stlng.equalsIgnoreCase("null")) {

                                        String studentid1 =user_id.get(i) ;
                                        // students still without a stored location get it sent separately
                                        if (Statuscode.equals("1")) {
                                            // The StudentAttendance row is deliberately left in
                                            // place, because postLocation reads its Latitude and
                                            // Longitude.
                                            No_StudLoc_Student_Id.add(user_id.get(i));
                                            Log.e("StudentIdWhoHasNoLoc", user_id.get(i));
                                        }else{
                                            Attdb.delete("StudentAttendance", "user_id =" + user_id.get(i), null);
                                        }
                                    } else {
                                        Attdb.delete("StudentAttendance", "user_id =" + user_id.get(i), null);
                                    }
                                } else {
                                    Attdb.delete("StudentAttendance", "user_id = ?", new String[]{user_id.get(i)});
                                }
                                StudLocdetailsCursor.close();
                            }
                        }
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
        stucursor.close();

    }

    /**
     * Sends the captured coordinates of the given students to the server and stores its response
     * code in responses for onPostExecute.
     */
    private void postLocation(List<String> StId) {

        Log.e("PostLocationHere", "Here");

        List<String> userList = new ArrayList<String>();
        userList = StId;
        Log.e("Size", String.valueOf(StId));
        String studentid = "";
        // The list's text form becomes the SQL IN clause; for example, [12, 15] becomes "(12,
        // 15)", with the ids unquoted.
        studentid = userList.toString().replace("[", "(").replace("]", ")");
        StringBuffer studentids = new StringBuffer();
        StringBuffer lats = new StringBuffer();
        StringBuffer langs = new StringBuffer();
        Cursor studentcursor = Attdb.rawQuery("SELECT * FROM StudentAttendance WHERE user_id IN " + studentid, null);
        if (studentcursor != null && (studentcursor.getCount() != 0)) {
            studentcursor.moveToFirst();
            do {
                studentids.append(studentcursor.getString(studentcursor.getColumnIndex("user_id")));
                Log.e("EmilStudentId", studentcursor.getString(studentcursor.getColumnIndex("user_id")));
                studentids.append(",");
                lats.append(studentcursor.getString(studentcursor.getColumnIndex("Latitude")));
                lats.append(",");
                langs.append(studentcursor.getString(studentcursor.getColumnIndex("Longitude")));
                langs.append(",");
            } while (studentcursor.moveToNext());
        }
        studentcursor.close();


        // Removes the trailing commas so ids, latitudes and longitudes line up by position.
        String studentidd = studentids.substring(0, studentids.length() - 1);
        String latt = lats.substring(0, lats.length() - 1);
        String lngg = langs.substring(0, langs.length() - 1);

        String response = null;
        // Each upload starts with no result, so an earlier success is not read as this one's.
        responses = "";
        try {
            Log.e("LocationApi", Config.ip + "Attendance_api/updateStudentLocation" + "student_id=" + URLEncoder.encode(studentidd, "UTF-8") + "&latitude=" + URLEncoder.encode(latt, "UTF-8") + "&longitude=" + URLEncoder.encode(lngg, "UTF-8") + "&driver_name=" + URLEncoder.encode(DRIVER_NAME, "UTF-8"));
            // Only the students still in StudentAttendance are sent, together with the driver name
            // from onCreate.
            response = cc.sendPostData("Attendance_api/updateStudentLocation", "student_id=" + URLEncoder.encode(studentidd, "UTF-8") + "&latitude=" + URLEncoder.encode(latt, "UTF-8") + "&longitude=" + URLEncoder.encode(lngg, "UTF-8") + "&driver_name=" + URLEncoder.encode(DRIVER_NAME, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("ChangeLocation", String.valueOf(response));

        Log.e("Json", String.valueOf(response));
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // This is what sendNewLocationToServer.onPostExecute checks for "1".
                responses = jsonObject.getString("responsecode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    @Override
    public void onDestroy() {
        // Adds nothing to the superclass teardown. Nothing here cancels a running task, so a
        // pending onPostExecute still runs after destruction.
        super.onDestroy();
    }

}
