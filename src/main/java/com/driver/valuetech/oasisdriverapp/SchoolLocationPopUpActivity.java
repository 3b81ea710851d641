/*
 * Drives the attendance screen shown when a bus trip reaches school: it stops the tracking
 * services, lists students from local SQLite tables as cards and writes each checkbox change into
 * StudentLocationDetails. Submit starts sendAttendanceToServer, whose background postAttendance
 * posts comma-joined parallel lists and leaves its outcome in the fields response and
 * No_StudLoc_Student_Id for onPostExecute. That step then does one of three things. It posts
 * missing coordinates through sendNewLocationToServer, hands a drop trip with pending stops back
 * to TripManualActivtiy, or ends the trip through SendArrivalDepartureToServer. Trip_Type, read
 * once in onCreate, picks the pick-up or drop branch throughout.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.AttendanceMarkingService;
import com.driver.valuetech.oasisdriverapp.Service.FloatService;
import com.driver.valuetech.oasisdriverapp.Service.OverSpeedMusicService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.CursorRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member runs on the main thread except postAttendance, postRemaingAttendance,
 * postArrivalDeparture, markdriverAttendance and postLocation. The AsyncTasks call those from
 * doInBackground, so they write activity fields that the matching onPostExecute then reads.
 */
public class SchoolLocationPopUpActivity extends AppCompatActivity {
    LinearLayout schoolviewlayer, schoolabsentviewlayer;
    Button SubmitBtn;
    /**
     * Static, so one handle is shared by every instance of this activity; onResume replaces it
     * when it has been closed. Card listeners, the post methods and every onPostExecute read and
     * write through it.
     */
    static DatabaseAdapter dbh;
    static SQLiteDatabase db;
    CommonClass cc;
    TextView studentcounterno, in_out_status, studentmorningcounterno;
    AlertDialog dialog1;
    /**
     * Filled by postAttendance with the ids of students that have In_Status '1' but no usable
     * stored coordinates. It stays null until postAttendance runs, and
     * sendAttendanceToServer.onPostExecute tests isEmpty() on it to choose the location-upload
     * branch.
     */
    List<String> No_StudLoc_Student_Id = null;
    /**
     * Starts true; the first checkbox toggle on a drop trip sets it false for the rest of this
     * instance. While it is true, drop cards built by inflateIntoRecycler or bound by
     * RecyclerAdapter are checked and written with Status '1'. Once it is false, they are written
     * with Status '4'.
     */
    boolean CheckedOnce = true;
    /**
     * response is written by postAttendance and read by sendAttendanceToServer.onPostExecute;
     * responses plays the same part for postLocation and sendNewLocationToServer. Both hold the
     * server's responsecode text, and only '1' leads to the success branches.
     */
    String response = "", responses = "";
    Boolean attendancechanged = false;
    int StudentPresentCount = 0, TotalCount = 0, AbsentTotal = 0;
    /**
     * Today (yyyy-MM-dd) and Month (full English month name) are formatted once in onCreate and
     * reused by every post. Driver_Id and Bus_Id come from the first DRIVER_LOGIN row and
     * Trip_Type from the first TRIP_TYPE row, each staying '' when its table is empty.
     */
    String Today = "", Month = "", Driver_Id = "", Bus_Id = "", Trip_Type = "";
    /**
     * responseCode is written by postRemaingAttendance for sendRemaingAttendanceToServer.
     * PICKROUTE and DROPROUTE become the route_id sent with attendance, and postArrivalDeparture
     * re-reads whichever one matches the trip.
     */
    String responseCode = "", DRIVER_NAME = "", BUS_NO = "", PICKROUTE = "", DROPROUTE = "";
    MediaPlayer mp;
    /**
     * total_count is the number shown in studentcounterno. It starts at the row count of the
     * listed cards, and each checkbox toggle on a card built by inflateIntoRecycler or
     * inflateAbsentIntoRecycler adds or removes one; for example 5 listed cards with one unchecked
     * show 4.
     */
    int total_count = 0, marked_count = 0;
    /**
     * startAnimation holds only the most recent card blink, because startBlinkingAnimation
     * overwrites it for each card; the cancel checks therefore test the card's own getAnimation()
     * before touching it.
     */
    Animation startAnimation, startSUBMITAnimation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_location_pop_up);
        // Keeps the display awake while this window is visible, for as long as the screen waits
        // for attendance to be submitted.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A looping chime plays until the driver touches a card, a checkbox or Submit, each of
        // which calls mp.stop(); the player is released in onDestroy.
        mp = MediaPlayer.create(this, R.raw.dingding);
        mp.setLooping(true);
        mp.start();
        // The static flag is cleared before SendLocationDataService is stopped. The same sequence
        // runs in onResume, and the drop hand-over clears the flag again just before restarting
        // that service.
        SendLocationDataService.locationcheck = false;
        stopService(new Intent(SchoolLocationPopUpActivity.this, SendLocationDataService.class));
        stopService(new Intent(this, OverSpeedMusicService.class));
        stopService(new Intent(this, FloatService.class));
        stopService(new Intent(this, AttendanceMarkingService.class));
        // Formatted with Locale.ENGLISH so Att_Date and Att_Month keep the same digits and month
        // names whatever the device language.
        Today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        Calendar calendar = Calendar.getInstance();
        Month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
        Log.e("Today", Month);
        SubmitBtn = (Button) findViewById(R.id.Attendance_Submit_Btn);
        in_out_status = (TextView) findViewById(R.id.in_out_status);
        studentcounterno = (TextView) findViewById(R.id.studentcounterno);
        studentmorningcounterno = (TextView) findViewById(R.id.studentmorningcounterno);
        schoolviewlayer = (LinearLayout) findViewById(R.id.schoolviewlayer);
        schoolabsentviewlayer = (LinearLayout) findViewById(R.id.schoolabsentviewlayer);
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(SchoolLocationPopUpActivity.this);
        // Only the first DRIVER_LOGIN row is used; with no rows the identity and route fields keep
        // their '' defaults and are posted as empty values.
        Cursor cd1 = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cd1.getCount() != 0) {
            cd1.moveToFirst();
            Driver_Id = cd1.getString(cd1.getColumnIndex("DRIVER_ID"));
            Bus_Id = cd1.getString(cd1.getColumnIndex("BUS_ID"));
            DRIVER_NAME = cd1.getString(cd1.getColumnIndex("DRIVER_NAME"));
            BUS_NO = cd1.getString(cd1.getColumnIndex("BUS_NO"));
            PICKROUTE = cd1.getString(cd1.getColumnIndex("PICKROUTE"));
            DROPROUTE = cd1.getString(cd1.getColumnIndex("DROPROUTE"));
        }
        Cursor cursorTripType = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
        if (cursorTripType.getCount() != 0) {
            cursorTripType.moveToFirst();
            Trip_Type = cursorTripType.getString(cursorTripType.getColumnIndex("TripType"));
            // The stored trip type text is shown as-is in in_out_status.
            in_out_status.setText(Trip_Type);
        }
        // The Submit button blinks until it is pressed; its click handler cancels the animation
        // only while it is still running.
        startSUBMITBTNBlinkingAnimation(SubmitBtn);
        if (Trip_Type.equalsIgnoreCase("Pick Up")) {
            // Pick-up lists rows with Status '2' whose In_Status is not '2'. Rows with user_id 0
            // are left out here and in every listing and upload query in this class.
            Cursor c = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '2' AND user_id != 0 AND In_Status != '2'", null);
            if (c.getCount() != 0) {
                inflateIntoRecycler(c);
                // total_count starts at the number of cards just built.
                total_count = c.getCount();
                Log.e("Morning Value", String.valueOf(Config.Morning_Student));
                // On pick-up Config.Morning_Student is only logged: the morning counter is hidden
                // and studentcounterno alone shows the total.
                studentmorningcounterno.setVisibility(View.GONE);
                studentcounterno.setText(getResources().getString(R.string.no_of_students) + " : " + String.valueOf(total_count));
            } else {
                Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Drop splits students between two panels. Rows whose user_id is in AbsentStudents
            // (with Status '1' or '2') go to schoolabsentviewlayer, and the rest with Status '1'
            // go to schoolviewlayer. IN and NOT IN keep the panels disjoint, and a row with Status
            // '2' that is missing from AbsentStudents is shown in neither.
            Cursor cursorUnAttendanceStudent = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE (Status= '1' OR Status= '2') AND user_id != 0 AND user_id IN (SELECT student_id FROM AbsentStudents)", null);
            if (cursorUnAttendanceStudent.getCount() != 0) {
                // Building the absent cards also writes each of those rows as Status '4' with
                // In_Status and Out_Status '2', because the trip is a drop.
                inflateAbsentIntoRecycler(cursorUnAttendanceStudent);
            }
            Cursor cursorAttendanceStudent = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != 0 AND user_id NOT IN (SELECT student_id FROM AbsentStudents)", null);
            if (cursorAttendanceStudent.getCount() != 0) {
                inflateIntoRecycler(cursorAttendanceStudent);
                // total_count counts only the main panel, although toggling an absent card also
                // moves it by one.
                total_count = cursorAttendanceStudent.getCount();
                // Drop shows the morning count from Config.Morning_Student beside the number still
                // to drop.
                studentmorningcounterno.setText(getResources().getString(R.string.morning_students) + " : " + String.valueOf(Config.Morning_Student));
                studentcounterno.setText(getResources().getString(R.string.no_of_students_to_drop) + " : " + String.valueOf(total_count));
            } else {
                Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
            }
        }
        // Submit chooses between showing students again and posting. On pick-up it first looks for
        // rows with Out_Status '2'. Otherwise, or when none exist, it posts through
        // sendAttendanceToServer if the device is online, and if offline it shows the internet
        // alert and leaves the screen open for another press.
        SubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing Submit also silences the chime, as touching a card does.
                mp.stop();
                attendancechanged = true;
                if (startSUBMITAnimation != null) {
                    // hasStarted and not hasEnded means the blink is still running; only then is
                    // it cancelled, cleared from the button and its listener dropped.
                    if (!startSUBMITAnimation.hasEnded() && startSUBMITAnimation.hasStarted()) {
                        SubmitBtn.getAnimation().cancel();
                        SubmitBtn.clearAnimation();
                        startSUBMITAnimation.setAnimationListener(null);
                    }
                }
                if (Trip_Type.equalsIgnoreCase("Pick up")) {
                    // Pick-up rows with Out_Status '2' hold back the post: the alert is shown and
                    // the list is rebuilt from just those rows. Rebuilding writes Out_Status '1'
                    // to each of them, so the next press finds none and posts.
                    Cursor cursor = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '2' AND Out_Status= '2' AND user_id != 0 AND In_Status != '2'", null);
                    if (cursor.getCount() != 0) {
                        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(SchoolLocationPopUpActivity.this);
                        builder1.setTitle(getResources().getString(R.string.Alert));
                        builder1.setMessage(getResources().getString(R.string.check_students));
                        // OK only dismisses the alert; the driver reviews the rebuilt list and
                        // presses Submit again.
                        builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder1.setIcon(R.mipmap.alert);
                        android.support.v7.app.AlertDialog alert11 = builder1.create();
                        alert11.show();
                        inflateIntoRecycler(cursor);
                        // total_count is reset to the size of the rebuilt list, replacing any
                        // earlier toggles.
                        total_count = cursor.getCount();
                        studentcounterno.setText(getResources().getString(R.string.no_of_students) + " : " + String.valueOf(total_count));
                    } else {
                        // cc.isOnline gates the post; offline, cc.showAlertForInternet is shown
                        // and nothing is sent.
                        if (cc.isOnline()) {
                            new sendAttendanceToServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }
                } else {
                    if (cc.isOnline()) {
                        new sendAttendanceToServer().execute();
                    } else {
                        cc.showAlertForInternet();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it only repeats the kindly_mark_attendance alert, so the
        // activity closes only through the finish calls that follow a submit.
        cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.kindly_mark_attendance));
    }

    /**
     * Runs on sendAttendanceToServer's background thread and returns its outcome through response
     * and No_StudLoc_Student_Id. Pick-up sends only rows with In_Status '1'; drop sends every row
     * with a non-zero user_id.
     */
    private void postAttendance() {
        Cursor c;
        if (Trip_Type.equalsIgnoreCase("Pick Up")) {
            c = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE user_id != 0 AND In_Status='1'", null);
        } else {
            c = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE user_id != 0", null);
        }
        StringBuffer batchbufferStudID = null, batchbufferStudName = null, batchbufferInStatus = null, batchbufferOutStatus = null, batchbufferLatitude = null, batchbufferlangitude = null, batchbufferusertype = null, batchbufferResetStatus = null;
        List<String> batchbufferStudentID = null;
        // Each column goes into its own buffer in the same row order, so the nth entries of
        // Stu_id, Stu_Name, In_Status, Out_Status, user_type and reset_status all describe one
        // student; two rows with ids 7 and 9 give Stu_id '7,9'.
        if (c.getCount() != 0) {
            batchbufferStudID = new StringBuffer();
            batchbufferStudName = new StringBuffer();
            batchbufferInStatus = new StringBuffer();
            batchbufferOutStatus = new StringBuffer();
            batchbufferLatitude = new StringBuffer();
            batchbufferlangitude = new StringBuffer();
            batchbufferusertype = new StringBuffer();
            batchbufferResetStatus = new StringBuffer();
            batchbufferStudentID = new ArrayList<>();
            No_StudLoc_Student_Id = new ArrayList<>();
            c.moveToFirst();
            do {
                // The ids are also kept as a list, which the success loop walks to clear or flag
                // each student.
                batchbufferStudentID.add(c.getString(c.getColumnIndex("user_id")));
                batchbufferStudID.append(c.getString(c.getColumnIndex("user_id")));
                batchbufferStudID.append(",");
                batchbufferStudName.append(c.getString(c.getColumnIndex("student_name")));
                batchbufferStudName.append(",");
                batchbufferInStatus.append(c.getString(c.getColumnIndex("In_Status")));
                batchbufferInStatus.append(",");
                batchbufferOutStatus.append(c.getString(c.getColumnIndex("Out_Status")));
                batchbufferOutStatus.append(",");
                // Coordinates go out as '0' for every student in this batch; postLocation later
                // sends stored coordinates for the students flagged after the reply.
                String lat = "0";
                batchbufferLatitude.append(lat);
                batchbufferLatitude.append(",");
                String lng = "0";
                batchbufferlangitude.append(lng);
                batchbufferlangitude.append(",");
                batchbufferusertype.append(c.getString(c.getColumnIndex("user_type")));
                batchbufferusertype.append(",");
                // The reset value is the Status of the first StutsChanged row for the student, or
                // '0' when there is none, so reset_status keeps exactly one entry per student.
                Cursor c1 = db.rawQuery("SELECT * FROM StutsChanged WHERE StudId='" + c.getString(c.getColumnIndex("user_id")) + "'", null);
                if (c1.getCount() != 0) {
                    c1.moveToFirst();
                    batchbufferResetStatus.append(c1.getString(c1.getColumnIndex("Status")));
                    batchbufferResetStatus.append(",");
                } else {
                    batchbufferResetStatus.append("0");
                    batchbufferResetStatus.append(",");
                }
                // Closed on each pass because a new lookup cursor is opened for every student.
                c1.close();
            } while (c.moveToNext());
        } else {
            // Nobody to report, e.g. nobody boarded on the pick-up: there is nothing to send, and
            // the trip closes as after an accepted batch.
            No_StudLoc_Student_Id = new ArrayList<>();
            response = "1";
            c.close();
            return;
        }
        // The loop ran at least once by this point, so each buffer ends in one trailing comma,
        // which substring removes: '7,9,' becomes '7,9'.
        String StudID = batchbufferStudID.substring(0, batchbufferStudID.length() - 1);
        String StudName = batchbufferStudName.substring(0, batchbufferStudName.length() - 1);
        String InStatus = batchbufferInStatus.substring(0, batchbufferInStatus.length() - 1);
        String OutStatus = batchbufferOutStatus.substring(0, batchbufferOutStatus.length() - 1);
        String Userstype = batchbufferusertype.substring(0, batchbufferusertype.length() - 1);
        String Lat = batchbufferLatitude.substring(0, batchbufferLatitude.length() - 1);
        String Lng = batchbufferlangitude.substring(0, batchbufferlangitude.length() - 1);
        String resetstatus = batchbufferResetStatus.substring(0, batchbufferResetStatus.length() - 1);
        String TripType = "", RouteId = "";
        // These checks use case-sensitive equals. Only exactly 'Pick Up' maps to trip_type '1' and
        // PICKROUTE; any other text maps to '2' and DROPROUTE.
        if (Trip_Type.equals("Pick Up")) TripType = "1";
        else TripType = "2";
        if (Trip_Type.equals("Pick Up")) RouteId = PICKROUTE;
        else RouteId = DROPROUTE;
        try {
            // This unencoded form is built only for the log. The string sent below encodes the
            // list fields and adds latitude and longitude, while date, month, ids, route_id and
            // reset_status go in unencoded.
            String url = "&Att_Date=" + Today + "&Att_Month=" + Month + "&driver_id=" + Driver_Id + "&bus_id=" + Bus_Id + "&trip_type=" + TripType + "&Stu_id=" + StudID + "&Stu_Name=" + StudName + "&In_Status=" + InStatus + "&Out_Status=" + OutStatus + "&user_type=" + Userstype + "&route_id=" + RouteId + "&reset_status=" + resetstatus;
            Log.e("before JsonPassed", url);
            url = "&Att_Date="
                    + Today
                    + "&Att_Month="
                    + Month
                    + "&driver_id="
                    + Driver_Id
                    + "&bus_id="
                    + Bus_Id
                    + "&trip_type="
                    + TripType
                    + "&Stu_id="
                    + URLEncoder.encode(StudID, "UTF-8")
                    + "&Stu_Name="
                    + URLEncoder.encode(StudName, "UTF-8")
                    + "&In_Status="
                    + URLEncoder.encode(InStatus, "UTF-8")
                    + "&Out_Status="
                    + URLEncoder.encode(OutStatus, "UTF-8")
                    + "&user_type="
                    + URLEncoder.encode(Userstype, "UTF-8")
                    + "&latitude="
                    + URLEncoder.encode(Lat, "UTF-8")
                    + "&longitude="
                    + URLEncoder.encode(Lng, "UTF-8")
                    + "&route_id="
                    + RouteId + "&reset_status=" + resetstatus;
            // cc.sendPostData receives the API path and the form body; a null reply skips parsing
            // and leaves response unchanged.
            String response1 = cc.sendPostData("Attendance_api/insertAttendanceDriver", url);
            Log.e("Here", "Here");
            Log.e("Attendance_Url", String.valueOf(response1));
            if (response1 != null) {
                try {
                    JSONObject content = new JSONObject(response1);
                    // A reply without responsecode throws JSONException, which is caught, also
                    // leaving response unchanged.
                    response = content.getString("responsecode");
                    Log.e("response", response);
                    // After an accepted batch each sent student is checked against its stored
                    // coordinates in StudentLocationDetails.
                    if (response.equals("1")) {
                        for (int i = 0; i < batchbufferStudentID.size(); i++) {
                            Log.e("ResponsemarkingAtt STID", batchbufferStudentID.get(i));
                            Cursor cursor1 = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE user_id='" + batchbufferStudentID.get(i) + "'", null);
                            if (cursor1.getCount() != 0) {
                                cursor1.moveToFirst();
                                String lat = cursor1.getString(cursor1.getColumnIndex("latitude"));
                                String lang = cursor1.getString(cursor1.getColumnIndex("langitude"));
                                String instatus = cursor1.getString(cursor1.getColumnIndex("In_Status"));
                                // Coordinates count as known when neither is '0.00' or the text
                                // 'null', and the student's StudentAttendance row is then deleted.
                                // Otherwise a student with In_Status '1' is flagged: latitude
                                // '0.00' with In_Status '1' is added to No_StudLoc_Student_Id.
                                // With In_Status '2' and the same latitude the student is skipped
                                // and its StudentAttendance row kept.
                                if (!lat.equals("0.00") && !lang.equals("0.00") && !lat.equalsIgnoreCase("null") && !lang.equalsIgnoreCase("null")) {
                                    db.delete("StudentAttendance", "user_id =" + batchbufferStudentID.get(i), null);
                                }
                                // If we unable to get Location from our Device
                                else {
                                    String StudentId = batchbufferStudentID.get(i);
                                    if (instatus.equals("1")) {
                                        No_StudLoc_Student_Id.add(batchbufferStudentID.get(i));
                                        Log.e("StudentIdWhoHasNoLoc", batchbufferStudentID.get(i));
                                    }
                                }
                            }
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reopens a closed database and CommonClass, and stops the services again, each time the
        // screen returns to the foreground.
        if (!db.isOpen()) {
            dbh = new DatabaseAdapter(this);
            db = dbh.getWritableDatabase();
        }
        cc = new CommonClass(SchoolLocationPopUpActivity.this);
        SendLocationDataService.locationcheck = false;
        stopService(new Intent(SchoolLocationPopUpActivity.this, SendLocationDataService.class));
        stopService(new Intent(this, OverSpeedMusicService.class));
        stopService(new Intent(this, FloatService.class));
        stopService(new Intent(this, AttendanceMarkingService.class));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the chime player created in onCreate; nothing in this class starts it again
        // after the listeners stop it.
        mp.release();
        super.onDestroy();
    }

    /**
     * Posts every StudentAttendance row with its stored Latitude and Longitude to the same
     * insertAttendanceDriver endpoint as postAttendance, without reset_status. It leaves the
     * server's responsecode in responseCode for sendRemaingAttendanceToServer.
     */
    private void postRemaingAttendance() {
        Cursor c = db.rawQuery("SELECT * FROM StudentAttendance", null);
        StringBuffer batchbufferStudID = null, batchbufferStudName = null, batchbufferInStatus = null, batchbufferOutStatus = null, batchbufferLatitude = null, batchbufferlangitude = null, batchbufferusertype = null;
        if (c.getCount() != 0) {
            batchbufferStudID = new StringBuffer();
            batchbufferStudName = new StringBuffer();
            batchbufferInStatus = new StringBuffer();
            batchbufferOutStatus = new StringBuffer();
            batchbufferLatitude = new StringBuffer();
            batchbufferlangitude = new StringBuffer();
            batchbufferusertype = new StringBuffer();
            c.moveToFirst();
            do {
                batchbufferStudID.append(c.getString(c.getColumnIndex("user_id")));
                batchbufferStudID.append(",");
                batchbufferStudName.append(c.getString(c.getColumnIndex("student_name")));
                batchbufferStudName.append(",");
                batchbufferInStatus.append(c.getString(c.getColumnIndex("In_Status")));
                batchbufferInStatus.append(",");
                batchbufferOutStatus.append(c.getString(c.getColumnIndex("Out_Status")));
                batchbufferOutStatus.append(",");
                // StudentAttendance names its coordinate columns Latitude and Longitude, whereas
                // StudentLocationDetails uses latitude and langitude.
                batchbufferLatitude.append(c.getString(c.getColumnIndex("Latitude")));
                batchbufferLatitude.append(",");
                batchbufferlangitude.append(c.getString(c.getColumnIndex("Longitude")));
                batchbufferlangitude.append(",");
                batchbufferusertype.append(c.getString(c.getColumnIndex("user_type")));
                batchbufferusertype.append(",");
            } while (c.moveToNext());
        }
        String finalbatchbufferStudID = batchbufferStudID.substring(0, batchbufferStudID.length() - 1);
        String finalbatchbufferStudName = batchbufferStudName.substring(0, batchbufferStudName.length() - 1);
        String finalbatchbufferInStatus = batchbufferInStatus.substring(0, batchbufferInStatus.length() - 1);
        String finalbatchbufferOutStatus = batchbufferOutStatus.substring(0, batchbufferOutStatus.length() - 1);
        String finalbatchbufferusertype = batchbufferusertype.substring(0, batchbufferusertype.length() - 1);
        String finalbatchbufferLat = batchbufferLatitude.substring(0, batchbufferLatitude.length() - 1);
        String finalbatchbufferLng = batchbufferlangitude.substring(0, batchbufferlangitude.length() - 1);
        String Trip_Type1 = "", RouteId = "";
        // Same case-sensitive mapping as in postAttendance: exactly 'Pick Up' gives '1' and
        // PICKROUTE, anything else '2' and DROPROUTE.
        if (Trip_Type.equals("Pick Up")) Trip_Type1 = "1";
        else Trip_Type1 = "2";
        if (Trip_Type.equals("Pick Up")) RouteId = PICKROUTE;
        else RouteId = DROPROUTE;
        try {
            String url = "";
            url = "&Att_Date="
                    + Today
                    + "&Att_Month="
                    + Month
                    + "&driver_id="
                    + Driver_Id
                    + "&bus_id="
                    + Bus_Id
                    + "&trip_type="
                    + Trip_Type1
                    + "&Stu_id="
                    + URLEncoder.encode(finalbatchbufferStudID, "UTF-8")
                    + "&Stu_Name="
                    + URLEncoder.encode(finalbatchbufferStudName, "UTF-8")
                    + "&In_Status="
                    + URLEncoder.encode(finalbatchbufferInStatus, "UTF-8")
                    + "&Out_Status="
                    + URLEncoder.encode(finalbatchbufferOutStatus, "UTF-8")
                    + "&user_type="
                    + URLEncoder.encode(finalbatchbufferusertype, "UTF-8")
                    + "&latitude="
                    + URLEncoder.encode(finalbatchbufferLat, "UTF-8")
                    + "&longitude="
                    + URLEncoder.encode(finalbatchbufferLng, "UTF-8")
                    + "&route_id="
                    + RouteId;

            String response1 = cc.sendPostData("Attendance_api/insertAttendanceDriver", url);
            Log.e("Attendance_Url", String.valueOf(response1));
            if (response1 != null) {
                try {
                    JSONObject content = new JSONObject(response1);
                    responseCode = content.getString("responsecode");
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
     * Runs on SendArrivalDepartureToServer's background thread. It stamps the current time into
     * BusTimings and posts the pick-up and drop times for this bus, driver and day.
     */
    private void postArrivalDeparture() {
        Log.e("InsideArrivalDeparture", "InsideArrivalDeparture");
        String Route = "";
        // The route is re-read from DRIVER_LOGIN and the matching PICKROUTE or DROPROUTE field
        // refreshed; with no row Route stays '' and is posted empty.
        Cursor c3 = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (c3.getCount() != 0) {
            c3.moveToFirst();
            if (Trip_Type.equalsIgnoreCase("Pick Up")) {
                PICKROUTE = c3.getString(c3.getColumnIndex("PICKROUTE"));
                Route = PICKROUTE;
            } else {
                DROPROUTE = c3.getString(c3.getColumnIndex("DROPROUTE"));
                Route = DROPROUTE;
            }
        }
        // Times use the 12-hour English pattern hh:mm a, for example '08:05 AM'.
        String Current_Time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date()).toString();
        Log.e("InsideArrivalDeparture", "InsideArrivalDeparture");
        String Pick_From = "", Pick_To = "", Drop_From = "", Drop_To = "";
        // Pick-up ends now. Pick_Start is kept from the first BusTimings row (or '0' when the
        // table is empty), Pick_End becomes the current time and both drop columns '0'. With
        // Pick_Start '07:30 AM' at 08:05 AM this posts pickup_start_time '07:30 AM',
        // pickup_end_time '08:05 AM' and drop_start_time '0'.
        if (Trip_Type.equalsIgnoreCase("Pick Up")) {
            Cursor c = db.rawQuery("SELECT * FROM BusTimings", null);
            if (c.getCount() != 0) {
                c.moveToFirst();
                Pick_From = c.getString(c.getColumnIndex("Pick_Start"));
                Drop_From = "0";
            } else {
                Pick_From = "0";
                Drop_From = "0";
            }
            Pick_To = Current_Time;
            ContentValues values = new ContentValues();
            values.put("Pick_Start", Pick_From);
            values.put("Pick_End", Current_Time);
            values.put("Drop_Start", "0");
            values.put("Drop_End", "0");
            // update with no where clause rewrites every BusTimings row; with an empty table
            // nothing is stored, though the times are still posted.
            db.update("BusTimings", values, null, null);
        } else {
            Log.e("Expecting", "Expecting");
            // Drop starts now: both pick-up times are carried over from BusTimings, Drop_Start
            // becomes the current time and Drop_End stays '0'. The post then sends the current
            // time as drop_start_time.
            Cursor c = db.rawQuery("SELECT * FROM BusTimings", null);
            if (c.getCount() != 0) {
                c.moveToFirst();
                Pick_From = c.getString(c.getColumnIndex("Pick_Start"));
                Pick_To = c.getString(c.getColumnIndex("Pick_End"));
            } else {
                Pick_From = "0";
                Pick_To = "0";
            }
            ContentValues values = new ContentValues();
            values.put("Pick_Start", Pick_From);
            values.put("Pick_End", Pick_To);
            values.put("Drop_Start", Current_Time);
            values.put("Drop_End", "0");
            db.update("BusTimings", values, null, null);
            try {
                Drop_From = Current_Time;
                Drop_To = Pick_To;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // drop_end_time is posted as '0' on both trip types; bus, driver, date and route
            // travel unencoded.
            String url = "bus_id=" + Bus_Id + "&driver_id=" + Driver_Id + "&date=" + Today + "&pickup_start_time=" + URLEncoder.encode(Pick_From, "UTF-8") + "&pickup_end_time=" + URLEncoder.encode(Pick_To, "UTF-8") + "&drop_start_time=" + URLEncoder.encode(Drop_From, "UTF-8") + "&drop_end_time=" + URLEncoder.encode("0", "UTF-8") + "&route_id=" + Route;
            String response1 = cc.sendPostData("ArrivalDeparture_api/addArrivalDeparture", url);
            Log.e("Attendance_Url", String.valueOf(response1));
            if (response1 != null) {
                try {
                    JSONObject content = new JSONObject(response1);
                    String Response = content.getString("responsecode");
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
     * Rebuilds the main panel by removing old cards and adding one per cursor row. moveToFirst is
     * not checked, so the cursor must hold at least one row; every caller tests getCount first.
     * Building a card also writes its row, so StudentLocationDetails reflects each card's starting
     * state before any touch.
     */
    void inflateIntoRecycler(Cursor c) {
        if (c != null) {
            schoolviewlayer.removeAllViews();
            c.moveToFirst();
            do {
                View card = getLayoutInflater().inflate(R.layout.school_location_card, null);
                ImageView stud_image = card.findViewById(R.id.stud_image);
                CheckBox attendance_status = card.findViewById(R.id.attendance_status);
                TextView stud_name = card.findViewById(R.id.stud_name);
                TextView legend_tv = card.findViewById(R.id.legend_tv);
                TextView student_image_replaceTv = card.findViewById(R.id.student_image_replaceTv);
                CardView card_view = card.findViewById(R.id.card_view);
                // UserId and UserType are captured by the listeners below, and every update
                // matches on both columns.
                String UserId = c.getString(c.getColumnIndex("user_id"));
                String UserType = c.getString(c.getColumnIndex("user_type"));
                String photo = c.getString(c.getColumnIndex("photo"));
                // Touching the card itself only silences the chime.
                card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mp.stop();
                    }
                });

                stud_name.setText(c.getString(c.getColumnIndex("student_name")));
                student_image_replaceTv.setText(c.getString(c.getColumnIndex("student_name")));
                // An empty photo value shows the name text in place of the image; otherwise
                // Picasso loads the file Config.ImgPath + photo, showing user_icon until it
                // arrives.
                if (!photo.equals("")) {
                    student_image_replaceTv.setVisibility(View.GONE);
                    stud_image.setVisibility(View.VISIBLE);
                    File file = new File(Config.ImgPath + photo);
                    Picasso.get().load(file).placeholder(R.mipmap.user_icon).into(stud_image);
                } else {
                    student_image_replaceTv.setVisibility(View.VISIBLE);
                    stud_image.setVisibility(View.GONE);
                }
                // Trip types other than 'Drop' (ignoring case) take the pick-up branch here.
                if (Trip_Type.equalsIgnoreCase("Drop")) {
                    ContentValues values = new ContentValues();
                    if (CheckedOnce) {
                        // setChecked runs before the change listener is attached, so these
                        // starting states fire no callback and leave total_count untouched.
                        attendance_status.setChecked(true);
                        values.put("Status", "1");
                        values.put("In_Status", "1");
                        values.put("Out_Status", "0");
                        // Config.CurrentLat and CurrentLong are stored with the row at the moment
                        // the card is built.
                        values.put("CurrentLat", Config.CurrentLat);
                        values.put("CurrentLong", Config.CurrentLong);
                        db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                    } else {
                        values.put("Status", "4");
                        values.put("In_Status", "2");
                        values.put("Out_Status", "2");
                        values.put("CurrentLat", Config.CurrentLat);
                        values.put("CurrentLong", Config.CurrentLong);
                        db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                    }
                } else {
                    // On pick-up the checkbox is disabled and shown checked, and the row is
                    // written with In_Status and Out_Status '1'.
                    attendance_status.setEnabled(false);
                    attendance_status.setChecked(true);
                    ContentValues values = new ContentValues();
                    values.put("In_Status", "1");
                    values.put("Out_Status", "1");
                    values.put("CurrentLat", Config.CurrentLat);
                    values.put("CurrentLong", Config.CurrentLong);
                    db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                    Log.e("outstatus", "2 user id" + UserId);
                }
                // Each toggle silences the chime and updates the row. On pick-up it flips
                // Out_Status between '1' and '2' with In_Status '1'. On drop it writes Status,
                // In_Status and Out_Status as '1','1','0' when checked or '4','2','2' when
                // unchecked, and restyles the card.
                attendance_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        mp.stop();
                        if (Trip_Type.equalsIgnoreCase("Pick up")) {
                            if (b) {
                                // The count follows the box: with 5 shown, unchecking one gives 4
                                // and checking it again gives 5.
                                total_count = total_count + 1;
                                studentcounterno.setText(getResources().getString(R.string.no_of_students) + " : " + String.valueOf(total_count));
                                ContentValues values = new ContentValues();
                                values.put("In_Status", "1");
                                values.put("Out_Status", "1");
                                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                                Log.e("outstatus", "1 user id" + UserId);
                            } else {
                                total_count = total_count - 1;
                                studentcounterno.setText(getResources().getString(R.string.no_of_students) + " : " + String.valueOf(total_count));
                                ContentValues values = new ContentValues();
                                values.put("In_Status", "1");
                                values.put("Out_Status", "2");
                                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                                Log.e("outstatus", "2 user id" + UserId);
                            }
                        } else {
                            // Any drop toggle ends the default-checked phase for cards built
                            // afterwards.
                            CheckedOnce = false;
                            if (b) {
                                total_count = total_count + 1;
                                studentcounterno.setText(getResources().getString(R.string.no_of_students_to_drop) + " : " + String.valueOf(total_count));
                                legend_tv.setVisibility(View.GONE);
                                // A checked drop card returns to white with its legend hidden; an
                                // unchecked one turns yellow with the child_with_parent legend.
                                card_view.setBackgroundColor(getResources().getColor(R.color.white));
                                ContentValues values = new ContentValues();
                                values.put("Status", "1");
                                values.put("In_Status", "1");
                                values.put("Out_Status", "0");
                                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                            } else {
                                total_count = total_count - 1;
                                studentcounterno.setText(getResources().getString(R.string.no_of_students_to_drop) + " : " + String.valueOf(total_count));
                                legend_tv.setVisibility(View.VISIBLE);
                                legend_tv.setText(getResources().getString(R.string.child_with_parent));
                                card_view.setBackgroundColor(getResources().getColor(R.color.yellow));
                                ContentValues values = new ContentValues();
                                values.put("Status", "4");
                                values.put("In_Status", "2");
                                values.put("Out_Status", "2");
                                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                            }
                        }
                    }
                });
                schoolviewlayer.addView(card);
            } while (c.moveToNext());
        }
    }

    /**
     * Rebuilds the absent panel from rows of students listed in AbsentStudents, and like
     * inflateIntoRecycler it needs a cursor holding at least one row. Each card's colour and
     * legend come from that student's AbsentStudents status. On drop every card starts unchecked,
     * and its row is written as Status '4' with In_Status and Out_Status '2', whatever that status
     * is.
     */
    void inflateAbsentIntoRecycler(Cursor c) {
        if (c != null) {
            schoolabsentviewlayer.removeAllViews();
            c.moveToFirst();
            do {
                View card = getLayoutInflater().inflate(R.layout.school_location_card, null);
                TextView student_image_replaceTv = card.findViewById(R.id.student_image_replaceTv);
                ImageView stud_image = card.findViewById(R.id.stud_image);
                CheckBox attendance_status = card.findViewById(R.id.attendance_status);
                TextView stud_name = card.findViewById(R.id.stud_name);
                TextView legend_tv = card.findViewById(R.id.legend_tv);
                CardView card_view = card.findViewById(R.id.card_view);
                String UserId = c.getString(c.getColumnIndex("user_id"));
                String UserType = c.getString(c.getColumnIndex("user_type"));
                String photo = c.getString(c.getColumnIndex("photo"));
                String Status = "";
                // The first AbsentStudents row for the student gives its status; with no row
                // Status stays ''.
                Cursor c1 = db.rawQuery("SELECT * FROM AbsentStudents WHERE student_id='" + UserId + "'", null);
                if (c1.getCount() != 0) {
                    c1.moveToFirst();
                    Status = c1.getString(c1.getColumnIndex("status"));
                }
                // Status '1' gives a blinking green card with child_coming, '2' a light red card
                // with child_not_coming, and anything else, including '', a yellow card with
                // child_with_parent.
                if (Status.equals("1")) {
                    legend_tv.setVisibility(View.VISIBLE);
                    legend_tv.setText(getResources().getString(R.string.child_coming));
                    card_view.setBackgroundColor(getResources().getColor(R.color.roundgreen));
                    // Each blinking card overwrites startAnimation, so the field ends up holding
                    // the last blink started.
                    startBlinkingAnimation(card_view);
                } else if (Status.equals("2")) {
                    legend_tv.setVisibility(View.VISIBLE);
                    legend_tv.setText(getResources().getString(R.string.child_not_coming));
                    card_view.setBackgroundColor(getResources().getColor(R.color.lightred));
                } else {
                    legend_tv.setVisibility(View.VISIBLE);
                    legend_tv.setText(getResources().getString(R.string.child_with_parent));
                    card_view.setBackgroundColor(getResources().getColor(R.color.yellow));
                }
                // Touching an absent card silences the chime and stops its own blink if it is
                // running.
                card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mp.stop();
                        if (startAnimation != null) {
                            if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                                card_view.getAnimation().cancel();
                                card_view.clearAnimation();
                                startAnimation.setAnimationListener(null);
                            }
                        }
                    }
                });
                stud_name.setText(c.getString(c.getColumnIndex("student_name")));
                student_image_replaceTv.setText(c.getString(c.getColumnIndex("student_name")));
                if (!photo.equals("")) {
                    student_image_replaceTv.setVisibility(View.GONE);
                    stud_image.setVisibility(View.VISIBLE);
                    File file = new File(Config.ImgPath + photo);
                    Picasso.get().load(file).placeholder(R.mipmap.user_icon).into(stud_image);
                } else {
                    student_image_replaceTv.setVisibility(View.VISIBLE);
                    stud_image.setVisibility(View.GONE);
                }
                if (Trip_Type.equalsIgnoreCase("Drop")) {
                    ContentValues values = new ContentValues();
                    values.put("Status", "4");
                    values.put("In_Status", "2");
                    values.put("Out_Status", "2");
                    values.put("CurrentLat", Config.CurrentLat);
                    values.put("CurrentLong", Config.CurrentLong);
                    db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                } else {
                    // On pick-up the absent card is checked but stays enabled, unlike the main
                    // panel, so its listener can run.
                    attendance_status.setChecked(true);
                    ContentValues values = new ContentValues();
                    values.put("In_Status", "1");
                    values.put("Out_Status", "1");
                    values.put("CurrentLat", Config.CurrentLat);
                    values.put("CurrentLong", Config.CurrentLong);
                    db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                    Log.e("outstatus", "2 user id" + UserId);
                }
                attendance_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        mp.stop();
                        // The pick-up handling matches the main panel's listener: Out_Status flips
                        // between '1' and '2' and total_count moves by one.
                        if (Trip_Type.equalsIgnoreCase("Pick up")) {
                            if (b) {
                                total_count = total_count + 1;
                                studentcounterno.setText(getResources().getString(R.string.no_of_students) + " : " + String.valueOf(total_count));
                                ContentValues values = new ContentValues();
                                values.put("In_Status", "1");
                                values.put("Out_Status", "1");
                                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                                Log.e("outstatus", "1 user id" + UserId);
                            } else {
                                total_count = total_count - 1;
                                studentcounterno.setText(getResources().getString(R.string.no_of_students) + " : " + String.valueOf(total_count));
                                ContentValues values = new ContentValues();
                                values.put("In_Status", "1");
                                values.put("Out_Status", "2");
                                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                                Log.e("outstatus", "2 user id" + UserId);
                            }
                        } else {
                            // A drop toggle first stops the card's blink. Checking turns the card
                            // green with child_coming and adds one to total_count; unchecking
                            // turns it light red with child_not_coming and removes one. A yellow
                            // unchecked card, once checked, shows green and its row becomes Status
                            // '1', In_Status '1', Out_Status '0'.
                            CheckedOnce = false;
                            if (b) {
                                // The blink is stopped only while the card's own blink is running.
                                if (startAnimation != null) {
                                    if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                                        card_view.getAnimation().cancel();
                                        card_view.clearAnimation();
                                        startAnimation.setAnimationListener(null);
                                    }
                                }
                                legend_tv.setVisibility(View.VISIBLE);
                                legend_tv.setText(getResources().getString(R.string.child_coming));
                                card_view.setBackgroundColor(getResources().getColor(R.color.roundgreen));
                                total_count = total_count + 1;
                                studentcounterno.setText(getResources().getString(R.string.no_of_students_to_drop) + " : " + String.valueOf(total_count));
                                ContentValues values = new ContentValues();
                                values.put("Status", "1");
                                values.put("In_Status", "1");
                                values.put("Out_Status", "0");
                                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                            } else {
                                if (startAnimation != null) {
                                    if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                                        card_view.getAnimation().cancel();
                                        card_view.clearAnimation();
                                        startAnimation.setAnimationListener(null);
                                    }
                                }
                                legend_tv.setVisibility(View.VISIBLE);
                                legend_tv.setText(getResources().getString(R.string.child_not_coming));
                                card_view.setBackgroundColor(getResources().getColor(R.color.lightred));
                                total_count = total_count - 1;
                                studentcounterno.setText(getResources().getString(R.string.no_of_students_to_drop) + " : " + String.valueOf(total_count));
                                ContentValues values = new ContentValues();
                                values.put("Status", "4");
                                values.put("In_Status", "2");
                                values.put("Out_Status", "2");
                                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                            }
                        }
                    }
                });
                schoolabsentviewlayer.addView(card);
            } while (c.moveToNext());
        }
    }

    /**
     * Posts attendance off the main thread behind a progress dialog and routes the trip by the
     * result left in response and No_StudLoc_Student_Id.
     */
    private class sendAttendanceToServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the screen stays blocked until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(SchoolLocationPopUpActivity.this, "", getResources().getString(R.string.mark_attendance), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Exceptions are only printed; response then keeps whatever it held, and
                // onPostExecute reads that as the result.
                postAttendance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            authProgressDialog.dismiss();
            // '1' is the accepted case; any other value, including '' before any reply, shows the
            // failure alert.
            if (response.equals("1")) {
                // An empty list means every sent student with In_Status '1' already had
                // coordinates, or there was nobody to send.
                if (No_StudLoc_Student_Id.isEmpty()) {
                    if (Trip_Type.equalsIgnoreCase("Pick Up")) {
                        String Route_name = "";
                        Cursor c6 = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
                        if (c6.getCount() != 0) {
                            c6.moveToFirst();
                            Route_name = c6.getString(c6.getColumnIndex("RouteId"));
                        }
                        // Deleting before inserting keeps Trip_Status at one row, holding this
                        // date, the trip type, the RouteId from TRIP_TYPE and 'Completed'.
                        db.delete("Trip_Status", null, null);
                        ContentValues values1 = new ContentValues();
                        values1.put("Date", Today);
                        values1.put("Trip_type", Trip_Type);
                        values1.put("RouteId", Route_name);
                        values1.put("Status", "Completed");
                        db.insert("Trip_Status", null, values1);
                        // Current_Student is reset before the arrival and departure post ends the
                        // trip.
                        Config.Current_Student = 0;
                        Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.mark_sucess), Toast.LENGTH_SHORT).show();
                        try {
                            new SendArrivalDepartureToServer().execute();
                        } catch (Exception e) {
                        }
                    } else {
                        // On drop the user_id '0' row is set to Status '2' with In_Status and
                        // Out_Status '1'; then any remaining Status '1' row decides whether the
                        // trip continues.
                        ContentValues values = new ContentValues();
                        values.put("Status", "2");
                        values.put("In_Status", "1");
                        values.put("Out_Status", "1");
                        db.update("StudentLocationDetails", values, "user_id ='0'", null);
                        // When a Status '1' row is left, the first one returned gives
                        // Config.Current_Student its stop_number. SendLocationDataService is
                        // restarted as a foreground service and TripManualActivtiy takes over
                        // while this screen finishes.
                        Cursor c = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                        if (c.getCount() != 0) {
                            c.moveToFirst();
                            Config.Current_Student = c.getInt(c.getColumnIndex("stop_number"));
                            String Current_Lat = c.getString(c.getColumnIndex("latitude"));
                            String Current_Lng = c.getString(c.getColumnIndex("langitude"));
                            SendLocationDataService.locationcheck = false;
                            Intent i = new Intent(SchoolLocationPopUpActivity.this, SendLocationDataService.class);
                            ContextCompat.startForegroundService(SchoolLocationPopUpActivity.this, i);
                            String loc = Current_Lat + "," + Current_Lng;
                            Intent k = new Intent(SchoolLocationPopUpActivity.this, TripManualActivtiy.class);
                            startActivity(k);
                            finish();
                        } else {
                            // With no Status '1' row left the drop is over, and the arrival and
                            // departure post ends the trip.
                            new SendArrivalDepartureToServer().execute();
                        }
                    }
                } else {
                    // Pick-up with flagged students first posts their stored coordinates;
                    // sendNewLocationToServer then repeats the success routing.
                    if (Trip_Type.equalsIgnoreCase("Pick Up")) {
                        List<String> Arr_Student_Id = No_StudLoc_Student_Id;
                        sendNewLocationToServer newLocation = new sendNewLocationToServer(Arr_Student_Id);
                        newLocation.execute();
                    } else {
                        // Drop posts no coordinates for flagged students. It takes the same route
                        // as the empty-list case and adds the trip_completed toast when nothing is
                        // left.
                        ContentValues values = new ContentValues();
                        values.put("Status", "2");
                        values.put("In_Status", "1");
                        values.put("Out_Status", "1");
                        db.update("StudentLocationDetails", values, "user_id ='0'", null);
                        Cursor c = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                        if (c.getCount() != 0) {
                            c.moveToFirst();
                            Config.Current_Student = c.getInt(c.getColumnIndex("stop_number"));
                            String Current_Lat = c.getString(c.getColumnIndex("latitude"));
                            String Current_Lng = c.getString(c.getColumnIndex("langitude"));
                            SendLocationDataService.locationcheck = false;
                            Intent i = new Intent(SchoolLocationPopUpActivity.this, SendLocationDataService.class);
                            ContextCompat.startForegroundService(SchoolLocationPopUpActivity.this, i);
                            String loc = Current_Lat + "," + Current_Lng;
                            Intent k = new Intent(SchoolLocationPopUpActivity.this, TripManualActivtiy.class);
                            startActivity(k);
                            finish();
                        } else {
                            Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.trip_completed), Toast.LENGTH_SHORT).show();
                            new SendArrivalDepartureToServer().execute();
                        }
                    }
                }
            } else {
                // Failure shows a non-cancelable alert whose OK starts a new
                // sendAttendanceToServer, which rebuilds and posts the whole batch again.
                Log.e("Here Response", response);
                android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(SchoolLocationPopUpActivity.this);
                builder1.setTitle(getResources().getString(R.string.Alert));
                builder1.setMessage(getResources().getString(R.string.mark_failed));
                builder1.setCancelable(false);
                builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new sendAttendanceToServer().execute();
                    }
                });
                builder1.setIcon(R.mipmap.alert);
                android.app.AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        }
    }

    /**
     * Ends the trip by posting the bus timings and then the driver's out time. Afterwards it
     * clears the trip tables and finishes the task's activities, whatever the servers replied.
     */
    private class SendArrivalDepartureToServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(SchoolLocationPopUpActivity.this, "", getResources().getString(R.string.ending_trip), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                postArrivalDeparture();
                // markdriverAttendance runs only after postArrivalDeparture returns; an exception
                // escaping the first skips the second.
                markdriverAttendance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // TRIP_TYPE, StudentLocationDetails, StudentAttendance and ArrivalStatus are emptied;
            // Trip_Status, BusTimings and DRIVER_LOGIN keep their rows.
            Config.Current_Student = 0;
            db.delete("TRIP_TYPE", null, null);
            db.delete("StudentLocationDetails", null, null);
            db.delete("StudentAttendance", null, null);
            db.delete("ArrivalStatus", null, null);
            if (Trip_Type.equalsIgnoreCase("Pick Up")) {
                finishAffinity();
            } else {
                finishAffinity();
            }
        }
    }

    /**
     * Posts the rows left in StudentAttendance through postRemaingAttendance. On '1' it empties
     * StudentAttendance and StudentLocationDetails and ends the trip; otherwise it offers a retry.
     */
    private class sendRemaingAttendanceToServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(SchoolLocationPopUpActivity.this, "", getResources().getString(R.string.mark_reming_Student), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                postRemaingAttendance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            if (responseCode.equals("1")) {
                Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.mark_sucess), Toast.LENGTH_SHORT).show();
                db.delete("StudentAttendance", null, null);
                db.delete("StudentLocationDetails", null, null);
                try {
                    new SendArrivalDepartureToServer().execute();
                } catch (Exception e) {

                }
            } else {
                Log.e("Response", responseCode);
                // Failure shows a non-cancelable alert whose OK repeats the whole upload; the same
                // text is also shown as a toast.
                android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(SchoolLocationPopUpActivity.this);
                builder1.setTitle(getResources().getString(R.string.Alert));
                builder1.setMessage(getResources().getString(R.string.few_notUpdated));
                builder1.setCancelable(false);
                builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new sendRemaingAttendanceToServer().execute();
                    }
                });
                builder1.setIcon(R.mipmap.alert);
                android.app.AlertDialog alert11 = builder1.create();
                alert11.show();
                Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.few_notUpdated), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts stored coordinates for the students in Arr_Student_Id, then routes the trip as a
     * successful attendance send would.
     */
    private class sendNewLocationToServer extends AsyncTask {
        List<String> Arr_Student_Id = null;

        /**
         * The list is kept by reference, so when started from sendAttendanceToServer it is the
         * activity's No_StudLoc_Student_Id itself; the fresh ArrayList is replaced at once.
         */
        public sendNewLocationToServer(List<String> arr_Student_Id) {
            Arr_Student_Id = new ArrayList<>();
            Arr_Student_Id = arr_Student_Id;

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // postLocation leaves its outcome in responses for onPostExecute.
                postLocation(Arr_Student_Id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Same routing as a successful attendance send. On failure it shows a toast and offers to
         * post the locations again.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (responses.equals("1")) {
                // clear() also empties No_StudLoc_Student_Id, since both names refer to one list.
                Arr_Student_Id.clear();
                if (Trip_Type.equalsIgnoreCase("Pick Up")) {
                    String Route_name = "";
                    Cursor c6 = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
                    if (c6.getCount() != 0) {
                        c6.moveToFirst();
                        Route_name = c6.getString(c6.getColumnIndex("RouteId"));
                    }
                    db.delete("Trip_Status", null, null);
                    ContentValues values1 = new ContentValues();
                    values1.put("Date", Today);
                    values1.put("Trip_type", Trip_Type);
                    values1.put("RouteId", Route_name);
                    values1.put("Status", "Completed");
                    db.insert("Trip_Status", null, values1);
                    Config.Current_Student = 0;
                    Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.mark_sucess), Toast.LENGTH_SHORT).show();
                    try {
                        new SendArrivalDepartureToServer().execute();
                    } catch (Exception e) {
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("Status", "2");
                    values.put("In_Status", "1");
                    values.put("Out_Status", "1");
                    db.update("StudentLocationDetails", values, "user_id ='0'", null);
                    Cursor c = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                    if (c.getCount() != 0) {
                        c.moveToFirst();
                        Config.Current_Student = c.getInt(c.getColumnIndex("stop_number"));
                        String Current_Lat = c.getString(c.getColumnIndex("latitude"));
                        String Current_Lng = c.getString(c.getColumnIndex("langitude"));
                        SendLocationDataService.locationcheck = false;
                        Intent i = new Intent(SchoolLocationPopUpActivity.this, SendLocationDataService.class);
                        ContextCompat.startForegroundService(SchoolLocationPopUpActivity.this, i);
                        String loc = Current_Lat + "," + Current_Lng;
                        Intent k = new Intent(SchoolLocationPopUpActivity.this, TripManualActivtiy.class);
                        startActivity(k);
                        finish();
                    } else {
                        Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.trip_completed), Toast.LENGTH_SHORT).show();
                        // When nothing is left, this path closes the activity and, on API 16 and
                        // above, every activity of the task, without posting arrival and departure
                        // times.
                        finish();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        }
                    }
                }
            } else {
                Toast.makeText(SchoolLocationPopUpActivity.this, getResources().getString(R.string.loc_fail), Toast.LENGTH_SHORT).show();
                // OK posts the locations again, off the main thread.
                cc.showRetryAlert(getResources().getString(R.string.loc_fail), new Runnable() {
                    @Override
                    public void run() {
                        new sendNewLocationToServer(Arr_Student_Id).execute();
                    }
                });
            }
        }
    }

    /**
     * Runs on sendNewLocationToServer's background thread and sets responses. The id list's text
     * form becomes an SQL IN list, so [7, 9] becomes (7, 9). Matching StudentAttendance rows give
     * Latitude and Longitude, joined by commas in row order alongside the ids, and are posted with
     * the driver's name.
     */
    private void postLocation(List<String> Arr_Student_Id) {
        Log.e("PostLocationHere", "Here");
        List<String> ss = new ArrayList<>();
        Log.e("Size", String.valueOf(Arr_Student_Id));
        String StudId = Arr_Student_Id.toString().replace("[", "(").replace("]", ")");
        StringBuffer sb_student_id = new StringBuffer();
        StringBuffer sb_latitude = new StringBuffer();
        StringBuffer sb_longitude = new StringBuffer();
        Cursor c4 = db.rawQuery("SELECT * FROM StudentAttendance WHERE user_id IN " + StudId, null);
        if (c4.getCount() != 0) {
            c4.moveToFirst();
            do {
                sb_student_id.append(c4.getString(c4.getColumnIndex("user_id")));
                Log.e("EmilStudentId", c4.getString(c4.getColumnIndex("user_id")));
                sb_student_id.append(",");
                sb_latitude.append(c4.getString(c4.getColumnIndex("Latitude")));
                sb_latitude.append(",");
                sb_longitude.append(c4.getString(c4.getColumnIndex("Longitude")));
                sb_longitude.append(",");
            } while (c4.moveToNext());
        }
        c4.close();
        String finalStudentId = sb_student_id.substring(0, sb_student_id.length() - 1);
        String finalLatitude = sb_latitude.substring(0, sb_latitude.length() - 1);
        String finalLongitude = sb_longitude.substring(0, sb_longitude.length() - 1);
        String jsonData = null;
        try {
            // This URL is built only for the log; the request sends p as the body to the same API
            // path.
            String url = Config.ip + "Attendance_api/updateStudentLocation" + "student_id="
                    + URLEncoder.encode(finalStudentId, "UTF-8") + "&latitude=" + URLEncoder.encode(finalLatitude, "UTF-8") +
                    "&longitude=" + URLEncoder.encode(finalLongitude, "UTF-8") + "&driver_name=" + URLEncoder.encode(DRIVER_NAME, "UTF-8");
            Log.e("LocationApi", url);
            String p = "student_id=" + URLEncoder.encode(finalStudentId, "UTF-8") + "&latitude=" + URLEncoder.encode(finalLatitude, "UTF-8") +
                    "&longitude=" + URLEncoder.encode(finalLongitude, "UTF-8") + "&driver_name=" + URLEncoder.encode(DRIVER_NAME, "UTF-8");
            jsonData = cc.sendPostData("Attendance_api/updateStudentLocation", p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("ChangeLocation", String.valueOf(jsonData));
        Log.e("Json", String.valueOf(jsonData));
        if (jsonData != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // responses keeps its earlier value when the reply is null or lacks responsecode.
                responses = jsonObject.getString("responsecode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }


    /**
     * Loads a new blinking_animation instance on each call, starts it on the view and stores it in
     * startAnimation, replacing the previous card's.
     */
    public void startBlinkingAnimation(View view) {
        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking_animation);
        view.startAnimation(startAnimation);
    }

    /**
     * Works like startBlinkingAnimation but keeps the animation in startSUBMITAnimation, so the
     * Submit handler can cancel the button's blink separately from the cards.
     */
    public void startSUBMITBTNBlinkingAnimation(View view) {
        startSUBMITAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking_animation);
        view.startAnimation(startSUBMITAnimation);
    }


    /**
     * Binds the same card layout from a cursor and writes the same row states as
     * inflateIntoRecycler. Its toggles change only StudentLocationDetails, not total_count, the
     * chime or the card styling.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
            // Each bind writes the row again, so a card that is bound again repeats the write with
            // the current CheckedOnce value and Config coordinates.
            final String UserId = cursor.getString(cursor.getColumnIndex("user_id"));
            final String UserType = cursor.getString(cursor.getColumnIndex("user_type"));
            String photo = cursor.getString(cursor.getColumnIndex("photo"));


            viewHolder.stud_name.setText(cursor.getString(cursor.getColumnIndex("student_name")));
            File file = new File(Config.ImgPath + photo);
            Picasso.get().load(file).placeholder(R.mipmap.user_icon).into(viewHolder.stud_image);
            if (Trip_Type.equalsIgnoreCase("Drop")) {
                ContentValues values = new ContentValues();
                if (CheckedOnce) {
                    viewHolder.attendance_status.setChecked(true);
                    values.put("Status", "1");
                    values.put("In_Status", "1");
                    values.put("Out_Status", "0");
                    values.put("CurrentLat", Config.CurrentLat);
                    values.put("CurrentLong", Config.CurrentLong);
                    db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                } else {
                    values.put("Status", "4");
                    values.put("In_Status", "2");
                    values.put("Out_Status", "2");
                    values.put("CurrentLat", Config.CurrentLat);
                    values.put("CurrentLong", Config.CurrentLong);
                    db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                }
            } else {
                viewHolder.attendance_status.setChecked(true);
                ContentValues values = new ContentValues();
                values.put("In_Status", "1");
                values.put("Out_Status", "1");
                values.put("CurrentLat", Config.CurrentLat);
                values.put("CurrentLong", Config.CurrentLong);
                db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                Log.e("outstatus", "2 user id" + UserId);
            }
            viewHolder.attendance_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (Trip_Type.equalsIgnoreCase("Pick up")) {
                        if (b) {
                            ContentValues values = new ContentValues();
                            values.put("In_Status", "1");
                            values.put("Out_Status", "1");
                            db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                            Log.e("outstatus", "1 user id" + UserId);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("In_Status", "1");
                            values.put("Out_Status", "2");
                            db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                            Log.e("outstatus", "2 user id" + UserId);
                        }
                    } else {
                        CheckedOnce = false;
                        if (b) {
                            ContentValues values = new ContentValues();
                            values.put("Status", "1");
                            values.put("In_Status", "1");
                            values.put("Out_Status", "0");
                            db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("Status", "4");
                            values.put("In_Status", "2");
                            values.put("Out_Status", "2");
                            db.update("StudentLocationDetails", values, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                        }
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Inflating with the parent and attachToRoot false applies the parent's layout params
            // without adding the view, which RecyclerView does itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate
                    (R.layout.school_location_card, viewGroup, false);

            return new ViewHolder(view);
        }

        /**
         * getItemId returns the position, so ids follow list order rather than the underlying
         * rows.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position as view type gives every position its own type, so RecyclerView
         * reuses a holder only at the position it was created for.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


        /**
         * Caches the card's image, checkbox, name and card view so each bind avoids repeated
         * findViewById lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView stud_image;
            CheckBox attendance_status;
            TextView stud_name;
            CardView card_view;


            public ViewHolder(View itemView) {
                super(itemView);
                stud_image = (ImageView) itemView.findViewById(R.id.stud_image);
                attendance_status = (CheckBox) itemView.findViewById(R.id.attendance_status);
                stud_name = (TextView) itemView.findViewById(R.id.stud_name);
                card_view = (CardView) itemView.findViewById(R.id.card_view);
            }
        }
    }

    /**
     * Runs after postArrivalDeparture on the same background thread. It posts an out time only
     * when DriverAttendance has a 'Sent' row for today and this driver, sending that row's InTime,
     * the current time as out_time and both statuses '1'. Otherwise nothing is sent.
     */
    public void markdriverAttendance() {
        try {
            Log.e("Inside DriverAttendance", "Here");
            Cursor cursor = db.rawQuery("SELECT * FROM DriverAttendance WHERE Date='" + Today + "' AND DriverId='" + Driver_Id + "' AND Status='Sent'", null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Uses the same hh:mm a English pattern as the trip times.
                String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date()).toString();
                String AttIntime = cursor.getString(cursor.getColumnIndex("InTime"));
                String url = "";
                try {
                    url = "att_date="
                            + Today
                            + "&att_month="
                            + Month
                            + "&emp_id="
                            + Driver_Id
                            + "&emp_name="
                            + URLEncoder.encode(DRIVER_NAME, "UTF-8")
                            + "&in_status=1&in_time="
                            + URLEncoder.encode(AttIntime, "UTF-8")
                            + "&out_status=1&out_time="
                            + URLEncoder.encode(time, "UTF-8");

                    String response1 = cc.sendPostData("Attendance_api/staffAttendance", url);
                    Log.e("DriverAttendance_Url", String.valueOf(response1));
                    if (response1 != null) {
                        try {
                            JSONObject content = new JSONObject(response1);
                            String status = content.getString("responsecode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                } catch (Exception e) {
                    Log.e("THis Exception", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
