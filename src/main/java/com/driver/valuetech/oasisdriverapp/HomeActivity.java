/*
 * Runs the bus driver's home screen. On creation it stops any trip-tracking services and reads the
 * logged-in driver, the chosen trip (pick-up or drop) and the stop list from the local SQLite
 * database; with no driver row it sends the driver to login. Choosing a route in the trip dialog
 * rewrites the TRIP_TYPE, BUS and DRIVER_LOGIN tables, then starts retrieveStudentDetails, which
 * fills StudentLocationDetails on a worker thread and afterwards starts DownloadFileAsync for the
 * photos. The Start button reads those tables back: the first start of a route on a day goes
 * through SendArrivalDepartureToServer, and later starts open the trip screen directly. The db
 * handle, the route and bus strings and TRIP_TYPE are fields shared by UI callbacks and
 * AsyncTasks, so the tables must be filled before Start is pressed.
 */
package com.driver.valuetech.oasisdriverapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.FloatService;
import com.driver.valuetech.oasisdriverapp.Service.OverSpeedMusicService;
import com.driver.valuetech.oasisdriverapp.Service.PicknicFloatService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.Service.SendPicknicLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Play services connection callbacks on the activity itself, so the same instance
 * receives onConnected, and with it the location-settings check, both for the client built in
 * onCreate and for the one rebuilt in onActivityResult after the driver declines enabling
 * location.
 */
public class HomeActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Menu buttons and their labels. Most actions can be reached both from the icon button and
     * from its surrounding layout, and each pair carries identical listeners, so a change to one
     * action must be made in both places.
     */
    ImageButton studentList, routemap, breakdown, fuel, addstudlocbtn, lang_settings, picnicbtn;
    Button StartBtn;
    TextView driverName, busNo, trip_type_details, student_list_tv, routemap_tv,
            brakdown_tv, fuel_tv, events_tv, addstudenttv, title;
    CommonClass cc;
    LinearLayout startlayer;
    Animation startAnimation;
    ImageView profileImage;

    RelativeLayout studentListlayer, routemaplayer, breakdownlayer, fuellayer, picniclayer, addloclayer;

    /**
     * Copies of the columns of the first DRIVER_LOGIN row, read in onCreate. PICKROUTE, DROPROUTE,
     * BUS_ID and BUS_NO are overwritten by the trip dialog and by every method that re-reads
     * DRIVER_LOGIN, so a background task sees whatever value was stored last. SCHOOLLOC is the
     * school position as "lat,lng".
     */
    String DRIVER_NAME = "", BUS_NO = "", PICKROUTE = "", DROPROUTE = "",
            DRIVER_ID = "", PHOTO = "", SCHOOLLOC = "", BUS_ID = "";

    /**
     * StudentResponse holds the responsecode of the last student fetch that parsed and decides
     * whether photos are downloaded. TRIP_TYPE holds "Pick Up" or "Drop" as stored in the
     * TRIP_TYPE table. Today is the yyyy-MM-dd key used by the ArrivalStatus, Trip_Status and
     * DriverAttendance queries.
     */
    String response = "", TRIP_TYPE = "", Leave_Status = "", StudentResponse = "", updateresponse = "", Today = "", Month = "",
            ConfigStatus = "", config = "", RouteName = "";
    /**
     * studentCount counts every entry of the last student fetch, whether the student rides or is
     * on leave. It is reset only at the start of a pick-up fetch and sets the school's stop
     * number.
     */
    int studentCount = 0, ImgAvail = 0;
    /**
     * Requested together in onCreate with request code 1. The order matters because
     * onRequestPermissionsResult looks only at the first result, which belongs to
     * READ_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * One helper and one writable database, opened in onCreate and used by every UI handler and
     * background task of this activity, including those running on AsyncTask worker threads.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;

    /**
     * Held as fields so that click handlers created before a dialog exists can dismiss it later.
     * dialog1 is the trip chooser, dialog2 is the language or configuration dialog, dialog3 is the
     * password dialog and dialog4 is the column chooser.
     */
    AlertDialog dialog1, dialog2, dialog3, dialog4;
    Locale myLocale;

    /**
     * Built in onCreate and rebuilt in onActivityResult when the driver declines the location
     * dialog. Disconnected in onDestroy.
     */
    GoogleApiClient mGoogleApiClient;

    LocationRequest mLocationRequest;

    /**
     * Request code passed to startResolutionForResult. onActivityResult switches on it to receive
     * the driver's answer to the location-settings dialog.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Pending location-settings check started in onConnected. Its callback decides whether the
     * system dialog asking to enable location is shown.
     */
    PendingResult<LocationSettingsResult> result;

    /**
     * Runs in this order: stop the tracking services, open the database and drop old attendance
     * marks, bind views, request permissions and connect Play services. It then loads the driver
     * (or goes to login), checks for updates when online and applies the saved language before any
     * label is set. Finally it loads the trip or opens the chooser, fetches the stop list if it is
     * empty and registers the click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.home_activity);
        // Locale.ENGLISH keeps the digits and month name in ASCII English even when an Arabic or
        // other locale is active, so the stored keys and the strings sent to the server stay
        // comparable. Both values are fixed when the activity is created, so a screen kept open
        // past midnight keeps the old day.
        Today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        Calendar calender = Calendar.getInstance();
        Month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calender.getTime());

        // Reaching the home screen ends any trip in progress: the tracking flag is cleared and
        // both location-sending services are stopped. onResume repeats this and also stops the
        // float and over-speed services.
        SendLocationDataService.locationcheck = false;
        //stop service
        stopService(new Intent(HomeActivity.this, SendLocationDataService.class));
        stopService(new Intent(HomeActivity.this, SendPicknicLocationDataService.class));


        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        // Attendance marks left from a previous trip are discarded every time this screen is
        // created.
        db.delete("StudentAttendance", null, null);

        student_list_tv = (TextView) findViewById(R.id.student_list_tv);
        routemap_tv = (TextView) findViewById(R.id.routemap_tv);
        brakdown_tv = (TextView) findViewById(R.id.brakdown_tv);

        events_tv = (TextView) findViewById(R.id.events_tv);
        fuel_tv = (TextView) findViewById(R.id.fuel_tv);
        addstudenttv = (TextView) findViewById(R.id.addstudenttv);
        driverName = (TextView) findViewById(R.id.driverName);
        busNo = (TextView) findViewById(R.id.busNo);
        trip_type_details = (TextView) findViewById(R.id.trip_type_details);

        StartBtn = (Button) findViewById(R.id.startBtn);
        studentList = (ImageButton) findViewById(R.id.studentList);
        profileImage = (ImageView) findViewById(R.id.profileImage);
        breakdown = (ImageButton) findViewById(R.id.breakdown);
        picnicbtn = (ImageButton) findViewById(R.id.picnicbtn);
        routemap = (ImageButton) findViewById(R.id.routemap);
        fuel = (ImageButton) findViewById(R.id.fuel);
        addstudlocbtn = (ImageButton) findViewById(R.id.addstudlocbtn);
        title = (TextView) findViewById(R.id.title);
        lang_settings = (ImageButton) findViewById(R.id.lang_settings);
        startlayer = (LinearLayout) findViewById(R.id.startlayer);

        studentListlayer = (RelativeLayout) findViewById(R.id.studentListlayer);
        routemaplayer = (RelativeLayout) findViewById(R.id.routemaplayer);
        breakdownlayer = (RelativeLayout) findViewById(R.id.breakdownlayer);
        fuellayer = (RelativeLayout) findViewById(R.id.fuellayer);
        picniclayer = (RelativeLayout) findViewById(R.id.picniclayer);
        addloclayer = (RelativeLayout) findViewById(R.id.addloclayer);

        // These layers and buttons start disabled. Android delivers no clicks to a disabled view,
        // so the listeners attached to them further down stay inert while they remain disabled.
        // Start, breakdown and the settings button keep working.
        studentListlayer.setEnabled(false);
        routemaplayer.setEnabled(false);
        fuellayer.setEnabled(false);
        picniclayer.setEnabled(false);
        addloclayer.setEnabled(false);

        studentList.setEnabled(false);
        picnicbtn.setEnabled(false);
        routemap.setEnabled(false);
        fuel.setEnabled(false);
        addstudlocbtn.setEnabled(false);

        ///////////////////////////////////permission///////////////////////////////////////

        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, if any one of the five permissions is missing, all five are
            // requested at once with request code 1, and the answer arrives in
            // onRequestPermissionsResult. Below API 23 they are granted at install time, so
            // nothing is requested.
            if (ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this,
                        PERMISSIONS,
                        1);
            }
        }

        ///////////////////////////ALERT FOR GPS RELATED CODE//////////////////////

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect() returns at once. onConnected runs later and starts the location-settings
        // check.
        mGoogleApiClient.connect();

        // Only the first row is read. An empty table means nobody is logged in, so the driver is
        // sent to the login screen.
        Cursor cursor = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cursor.getCount() == 0) {
            Log.e("No Driver data", "No Driver Data");
            // finish() only marks the activity for closing, so the rest of onCreate still runs
            // with the empty default strings before the login screen takes over.
            Intent in = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(in);
            this.finish();
        } else {
            cursor.moveToFirst();

            DRIVER_NAME = cursor.getString(cursor.getColumnIndex("DRIVER_NAME"));
            PICKROUTE = cursor.getString(cursor.getColumnIndex("PICKROUTE"));
            DROPROUTE = cursor.getString(cursor.getColumnIndex("DROPROUTE"));
            BUS_NO = cursor.getString(cursor.getColumnIndex("BUS_NO"));
            BUS_ID = cursor.getString(cursor.getColumnIndex("BUS_ID"));
            DRIVER_ID = cursor.getString(cursor.getColumnIndex("DRIVER_ID"));
            PHOTO = cursor.getString(cursor.getColumnIndex("PHOTO"));
            // SCHOOL is kept as "lat,lng" and is split on the comma when GetStudentData inserts
            // the school as a stop.
            SCHOOLLOC = cursor.getString(cursor.getColumnIndex("SCHOOL"));

            // The update check needs the network. When offline it is skipped with no message.
            if (cc.isOnline()) {

                new GetVersionCode().execute();
            }
        }
        cursor.close();

        //////////////////////////////////////////////////////////////////////////////////

        Cursor cursorlang = db.rawQuery("SELECT * FROM language", null);
        // The saved language is applied before any label below is set, because setLocale only
        // affects strings fetched after it runs.
        if (cursorlang.getCount() != 0) {
            cursorlang.moveToFirst();
            setLocale(cursorlang.getString(cursorlang.getColumnIndex("selected_language")));
            Log.e("val", cursorlang.getString(cursorlang.getColumnIndex("selected_language")));

        } else {
            Log.e("No Lang", "No Lang");
        }
        cursorlang.close();


        // Labels are filled from resources only after the locale is applied, so they follow the
        // saved language rather than the one the layout was inflated with.
        title.setText(getResources().getString(R.string.app_name));
        StartBtn.setText(getResources().getString(R.string.start));
        student_list_tv.setText(getResources().getString(R.string.Student_List));
        routemap_tv.setText(getResources().getString(R.string.route_map));
        brakdown_tv.setText(getResources().getString(R.string.breakdown));
        fuel_tv.setText(getResources().getString(R.string.fuel));
        events_tv.setText(getResources().getString(R.string.picknic));
        addstudenttv.setText(getResources().getString(R.string.Add_Student));


        studentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(HomeActivity.this, StudentList.class);
                startActivity(in);

            }
        });

        studentListlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(HomeActivity.this, StudentList.class);
                startActivity(in);

            }
        });

        // Opens the menu with the logout, language, help and reset entries.
        lang_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    showPopup();
                }
            }
        });

        // Picasso loads the driver photo from the image server by file name, showing the user icon
        // while it loads.
        Picasso.get().load(Config.driver_image_ip + PHOTO).placeholder(R.mipmap.user_icon).into(profileImage);
        Log.e("Photo", Config.driver_image_ip + PHOTO);
        // The start layer blinks until the driver presses Start, and the Start handler cancels it.
        startBlinkingAnimation(startlayer);

        driverName.setText(DRIVER_NAME);
        busNo.setText(getResources().getString(R.string.bus_no) + "\n" + BUS_NO);

        // Repeats the DRIVER_LOGIN check so that the trip section is skipped when onCreate carries
        // on after sending the driver to login.
        Cursor cursorDriverCheck = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cursorDriverCheck.getCount() != 0) {


            // TRIP_TYPE holds the route picked in the trip dialog. Without a row the dialog opens,
            // so the driver must pick a route before anything else.
            Cursor cursorTripType = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
            if (cursorTripType.getCount() != 0) {
                cursorTripType.moveToFirst();
                TRIP_TYPE = cursorTripType.getString(cursorTripType.getColumnIndex("TripType"));
                RouteName = cursorTripType.getString(cursorTripType.getColumnIndex("RouteName"));

                // Any value other than "Pick Up", compared ignoring case, is shown as a drop trip.
                if (TRIP_TYPE.equalsIgnoreCase("Pick Up")) {
                    trip_type_details.setText(RouteName + "\n" + getResources().getString(R.string.pick_up));
                } else {
                    trip_type_details.setText(RouteName + "\n" + getResources().getString(R.string.drop));
                }

                // The stop list is fetched only when StudentLocationDetails is empty, so a list
                // already filled earlier is reused. The argument "1" asks the server for the
                // pick-up route and "2" for drop.
                Cursor StudentCount = db.rawQuery("SELECT * FROM StudentLocationDetails", null);
                if (StudentCount.getCount() == 0) {

                    if (cc.isOnline())

                    {
                        if (TRIP_TYPE.equalsIgnoreCase("Pick Up")) {
                            new retrieveStudentDetails("1").execute();
                        } else {
                            new retrieveStudentDetails("2").execute();
                        }
                    } else

                    {
                        cc.showAlertForInternet();
                    }


                }
                StudentCount.close();
            } else {
                pickup_or_drop_dialogBox2();
            }
            cursorTripType.close();

        }
        cursorDriverCheck.close();


        // Tapping the trip label reopens the chooser so the driver can switch route or direction,
        // which also refetches the stops.
        trip_type_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pickup_or_drop_dialogBox2();

            }
        });


        // Start only proceeds while at least one stop is pending. On the first start of this route
        // today it posts the arrival/departure, ETA and attendance first. Otherwise it opens the
        // trip screen for the first pending stop straight away.
        StartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // stop the blinking of the start button
                    if (startAnimation != null && !startAnimation.hasEnded() && startAnimation.hasStarted()) {
                        // Cancelled only while the animation is actually running. The listener is
                        // removed so that no end callback fires afterwards.
                        startlayer.getAnimation().cancel();
                        startlayer.clearAnimation();
                        startAnimation.setAnimationListener(null);
                    }

                    // Status '1' marks a stop still to be served. With none left the trip counts
                    // as complete, and the alert in the else branch is shown instead.
                    if (DatabaseUtils.queryNumEntries(db, "StudentLocationDetails", "Status= '1'") != 0)
                    {

                        // TRIP_TYPE is re-read from the table because the trip dialog may have
                        // changed it since onCreate. The task started below reads this field as
                        // well.
                        Cursor cursor = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            TRIP_TYPE = cursor.getString(cursor.getColumnIndex("TripType"));
                        }
                        cursor.close();
                        //TRIP TYPE CHECK.............
                        String Route_Id = "";
                        // The route id is PICKROUTE or DROPROUTE of DRIVER_LOGIN, whichever
                        // matches the trip type. It stays empty if DRIVER_LOGIN has no row.
                        Cursor cursorDriverCheck = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
                        if (cursorDriverCheck.getCount() != 0) {
                            cursorDriverCheck.moveToFirst();

                            if (TRIP_TYPE.equalsIgnoreCase("Pick Up")) {
                                PICKROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("PICKROUTE"));
                                Route_Id = PICKROUTE;
                            } else {
                                DROPROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("DROPROUTE"));
                                Route_Id = DROPROUTE;
                            }
                        }
                        cursorDriverCheck.close();

                        ///////////*************CHECKING FOR ARRIVAL DEPARTURE*****************///////////

                        Cursor arrivalstat = db.rawQuery("SELECT * FROM ArrivalStatus WHERE Date=? AND Trip_type=? AND route_id =? AND Status='Send'",
                                new String[]{Today, String.valueOf(TRIP_TYPE), String.valueOf(Route_Id)});

                        Log.e("Query", "SELECT * FROM ArrivalStatus WHERE Date='" + Today + "' AND Trip_type='" + TRIP_TYPE + "' AND route_id ='" + Route_Id + "' AND Status='Send'");
                        // A 'Send' row for today, this trip type and this route is written by
                        // postArrivalDeparture. Without one, this is the first start of the route
                        // today and the server is told first. With one, the trip opens at once.
                        if (arrivalstat.getCount() == 0) {

                            if (cc.isOnline()) {
                                //if column = 0 then update arrival and departure time to server
                                Log.e("ArrivalDeparture", "Here");
                                // Posts the arrival/departure times, the ETA trigger and the
                                // driver attendance in the background, then runs the same
                                // navigation as the else branch below.
                                new SendArrivalDepartureToServer().execute();
                            } else {
                                cc.showAlertForInternet();
                            }
                        }
                        else
                        {

                            try
                            {
                                // The first row the query returns with Status '1' is taken as the
                                // current stop. For drop this is the school row inserted before
                                // the students, as long as it is still pending.
                                Cursor cursor1 = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                                if (cursor1.getCount() != 0)
                                {
                                    cursor1.moveToFirst();
                                    Log.e("Student IdEMIL", cursor1.getString(cursor1.getColumnIndex("user_id")));

                                    String studentid = cursor1.getString(cursor1.getColumnIndex("user_id"));
                                    // Sets the shared Config values before the trip screen opens.
                                    Config.firstAlertFlag = true;
                                    String latitude = "", longitude = "";
                                    latitude = cursor1.getString(cursor1.getColumnIndex("latitude"));
                                    longitude = cursor1.getString(cursor1.getColumnIndex("langitude"));
                                    int currentstudent_stop_num = cursor1.getInt(cursor1.getColumnIndex("stop_number"));
                                    // A stop number of 0 leaves Config.Current_Student unchanged
                                    // and shows the school message instead.
                                    if (currentstudent_stop_num != 0) {
                                        Config.Current_Student = currentstudent_stop_num;
                                    } else {
                                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.school), Toast.LENGTH_SHORT).show();
                                    }

                                    Log.e("StudentPassedEMil", String.valueOf(cursor1.getInt(cursor1.getColumnIndex("stop_number"))));

                                    // For pick-up the location service is started as a foreground
                                    // service, as Android 8 and above require for work that
                                    // continues in the background; ContextCompat falls back to
                                    // startService on older releases. The manual trip screen then
                                    // replaces this one.
                                    if (TRIP_TYPE.equalsIgnoreCase("Pick Up")) {
                                        SendLocationDataService.locationcheck = false;
                                        Intent intent = new Intent(HomeActivity.this, SendLocationDataService.class);
                                        ContextCompat.startForegroundService(HomeActivity.this, intent);

                                        String LocationVal = latitude + "," + longitude;

                                        Intent tripManually = new Intent(HomeActivity.this, TripManualActivtiy.class);

                                        startActivity(tripManually);
                                        finish();
                                    } else {

                                        // For drop, a first pending row with user_id "0" is the
                                        // school stop inserted by GetStudentData. In that case the
                                        // school pop-up opens and the location service is not
                                        // started.
                                        if (studentid.equals("0")) {
                                            Intent tripManually = new Intent(HomeActivity.this, SchoolLocationPopUpActivity.class);

                                            startActivity(tripManually);
                                            finish();
                                        } else {
                                            SendLocationDataService.locationcheck = false;
                                            Intent intent = new Intent(HomeActivity.this, SendLocationDataService.class);
                                            ContextCompat.startForegroundService(HomeActivity.this, intent);

                                            String LocationVal = latitude + "," + longitude;

                                            Intent tripManually = new Intent(HomeActivity.this, TripManualActivtiy.class);

                                            startActivity(tripManually);
                                            finish();
                                        }

                                    }


                                } else {
                                    AlertDialog.Builder a_builder = new AlertDialog.Builder(HomeActivity.this);
                                    a_builder.setTitle(getResources().getString(R.string.Alert));
                                    a_builder.setMessage(getResources().getString(R.string.trip_complete));

                                    a_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    a_builder.setIcon(R.mipmap.alert);
                                    AlertDialog alert_dialog = a_builder.create();
                                    alert_dialog.show();
                                }
                                cursor1.close();
                            }
                            catch (Exception e)
                            {
                                // Any failure while reading the stop or starting the screens is
                                // only logged, and the driver stays on this screen.
                                Log.e("Exception", String.valueOf(e));
                            }

                        }
                        arrivalstat.close();
                    }
                    else
                    {
                        AlertDialog.Builder a_builder = new AlertDialog.Builder(HomeActivity.this);
                        a_builder.setTitle(getResources().getString(R.string.Alert));
                        a_builder.setMessage(getResources().getString(R.string.trip_complete));

                        a_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        a_builder.setIcon(R.mipmap.alert);
                        AlertDialog alert_dialog = a_builder.create();
                        alert_dialog.show();

                    }
                }
                catch (Exception e1)
                {
                    Log.e("Exception", String.valueOf(e1));
                }
            }
        });





        // The breakdown alert is sent only after the driver confirms, and only when online.
        // Otherwise the internet alert is shown.
        breakdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder a_builder = new AlertDialog.Builder(HomeActivity.this);
                a_builder.setTitle(getResources().getString(R.string.Alert));
                a_builder.setMessage(getResources().getString(R.string.breakdown_alert));
                a_builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                a_builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cc.isOnline()) {
                            new sendBreakDownAlertToServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }
                });
                a_builder.setIcon(R.mipmap.alert);
                AlertDialog alert_dialog = a_builder.create();
                alert_dialog.show();
            }
        });

        breakdownlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder a_builder = new AlertDialog.Builder(HomeActivity.this);
                a_builder.setTitle(getResources().getString(R.string.Alert));
                a_builder.setMessage(getResources().getString(R.string.breakdown_alert));
                a_builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                a_builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cc.isOnline()) {
                            new sendBreakDownAlertToServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }
                });
                a_builder.setIcon(R.mipmap.alert);
                AlertDialog alert_dialog = a_builder.create();
                alert_dialog.show();
            }
        });

        // Each of these shortcuts replaces the home screen with its target activity, so going back
        // from there does not return to this instance.
        picnicbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent picknic = new Intent(HomeActivity.this, PicknicSelectActivity.class);
                startActivity(picknic);
                finish();

            }
        });

        picniclayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent picknic = new Intent(HomeActivity.this, PicknicSelectActivity.class);
                startActivity(picknic);
                finish();

            }
        });

        routemap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent rootmap = new Intent(HomeActivity.this, RouteMapActivtiy.class);
                startActivity(rootmap);
                finish();
            }
        });

        routemaplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent rootmap = new Intent(HomeActivity.this, RouteMapActivtiy.class);
                startActivity(rootmap);
                finish();
            }
        });

        fuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fuelintent = new Intent(HomeActivity.this, FuelManagement.class);
                startActivity(fuelintent);
                finish();
            }
        });

        fuellayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fuelintent = new Intent(HomeActivity.this, FuelManagement.class);
                startActivity(fuelintent);
                finish();
            }
        });

        addstudlocbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addstudlocintent = new Intent(HomeActivity.this, SetStudentLocationActivity.class);
                startActivity(addstudlocintent);
                finish();
            }
        });

        addloclayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addstudlocintent = new Intent(HomeActivity.this, SetStudentLocationActivity.class);
                startActivity(addstudlocintent);
                finish();
            }
        });

        if (DRIVER_ID.equals("")) {
        }

    }

    ///////Show pickup or drop popup box//////////

    private void pickup_or_drop_dialogBox2() {
        // Builds the trip chooser from DriverRoute: one large button per row, added to the pick-up
        // column when trip_type is "1" and to the drop column otherwise. The dialog cannot be
        // cancelled, so the driver leaves it only by choosing a route. Each button captures its
        // row's route id, name and direction in final locals, because the cursor is closed before
        // any click happens.
        AlertDialog.Builder a_builder2 = new AlertDialog.Builder(HomeActivity.this);
        a_builder2.setCancelable(false);
        View mView = getLayoutInflater().inflate(R.layout.multi_triptype_dialog_new, null);
        final LinearLayout pickupLayout = (LinearLayout) mView.findViewById(R.id.pickuplayout);
        final LinearLayout dropLayout = (LinearLayout) mView.findViewById(R.id.droplayout);



        Cursor cursor = db.rawQuery("SELECT * FROM DriverRoute", null);
        if (cursor.getCount() != 0) {

            cursor.moveToFirst();

            do {
                final String finalRouteId = cursor.getString(cursor.getColumnIndex("route_id"));
                final String finalRouteName = cursor.getString(cursor.getColumnIndex("route_name"));
                final String finalRouteTripType = cursor.getString(cursor.getColumnIndex("trip_type"));
                final String startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                final String endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                String tripType = null;

                // trip_type "1" is pick-up. Any other value, including an unexpected one, is
                // treated as drop.
                if (finalRouteTripType.equals("1")) {
                    tripType = "Pick Up";

                } else {
                    tripType = "Drop";

                }
                final String finalTripType = tripType;

                //////////////ADD BUTTONS TO LAYOUT ////////////////////////////////////
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lparams.weight = 1;
                lparams.setMargins(20, 20, 20, 20);

                final Button btn = new Button(this);
                if (finalRouteTripType.equals("1")) {

                    // Button ids are the query's column count plus the numeric route id, so a
                    // non-numeric route_id throws NumberFormatException here. With, say, 9
                    // columns, route 12 gets id 21.
                    btn.setId(cursor.getColumnCount() + Integer.parseInt(finalRouteId));
                    final int id_ = btn.getId();
                    btn.setText(finalRouteName + "-" + finalTripType);
                    // Pick-up and drop buttons differ only in background colour. Text colour and
                    // size are shared.
                    btn.setBackgroundColor(getResources().getColor(R.color.specialTripBg));
                    btn.setTextColor(getResources().getColor(R.color.btntextColor));

                    btn.setTextSize(40);


                } else {

                    btn.setId(cursor.getColumnCount() + Integer.parseInt(finalRouteId));
                    final int id_2 = btn.getId();
                    btn.setText(finalRouteName + "-" + finalTripType);
                    btn.setBackgroundColor(getResources().getColor(R.color.btnColor));
                    btn.setTextColor(getResources().getColor(R.color.btntextColor));

                    btn.setTextSize(40);

                }


                if (finalRouteTripType.equals("1")) {

                    pickupLayout.addView(btn, lparams);

                } else {

                    dropLayout.addView(btn, lparams);

                }


                // A click switches the trip: it rewrites TRIP_TYPE, BUS and DRIVER_LOGIN for the
                // chosen route and direction, updates the header, closes the chooser and fetches
                // that route's stops.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String tripType_ = finalTripType;

                        String routeId_ = finalRouteId;
                        String routeName_ = finalRouteName;
                        String pickBusId = "";
                        String pickBusPlate = "";
                        String dropBusId = "";
                        String dropBusPlate = "";
                        String routeId = "";
                        String startTime = "";
                        String endTime = "";
                        if (tripType_.equalsIgnoreCase("Pick Up")) {

                            // Looks the route up again with trip_type 1 to get its bus, plate and
                            // times. If no row matches, the empty strings declared above are
                            // written below.
                            Cursor cursor = db.rawQuery("SELECT * FROM DriverRoute WHERE route_id =? AND trip_type=1", new String[]{routeId_});
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                pickBusId = cursor.getString(cursor.getColumnIndex("bus_id"));
                                pickBusPlate = cursor.getString(cursor.getColumnIndex("plate_number"));
                                routeId = cursor.getString(cursor.getColumnIndex("route_id"));

                                Log.e("route", routeId);
                                startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                                endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                            }
                            cursor.close();
                            // TRIP_TYPE is emptied before the insert so it keeps a single row, the
                            // one that onCreate, Start and GetStudentData read first.
                            db.delete("TRIP_TYPE", null, null);


                            ContentValues values = new ContentValues();

                            values.put("TripType", "Pick Up");
                            values.put("RouteName", routeName_);
                            values.put("RouteId", routeId_);
                            db.insert("TRIP_TYPE", null, values);

                            TRIP_TYPE = "Pick Up";
                            // For pick-up the BUS table is rebuilt so it holds only the pick-up
                            // bus.
                            db.delete("BUS", null, null);
                            ContentValues values1 = new ContentValues();
                            values1.put("pickup_bus_id", pickBusId);
                            values1.put("pickup_bus_number", pickBusPlate);
                            db.insert("BUS", null, values1);


                            ContentValues values2 = new ContentValues();
                            values2.put("PICKROUTE", routeId);
                            values2.put("PICK_UP_START", startTime);
                            values2.put("PICK_UP_END", endTime);
                            values2.put("BUS_ID", pickBusId);
                            values2.put("BUS_NO", pickBusPlate);
                            // With no where clause, every DRIVER_LOGIN row gets the new pick-up
                            // route, times and bus. Start, GetStudentData and sendEtaToParent read
                            // the route id from here.
                            db.update("DRIVER_LOGIN", values2, null, null);

                            Log.e("EmilTripTypeChanged", "Pick Up");

                            BUS_NO = pickBusPlate;
                            BUS_ID = pickBusId;
                            busNo.setText(getResources().getString(R.string.bus_no) + "\n" + BUS_NO);
                            trip_type_details.setText(routeName_ + "\n" + getResources().getString(R.string.pick_up));
                            // dialog1 is assigned when the dialog is built at the end of this
                            // method. Clicks only happen after that, so it is set by the time this
                            // runs.
                            dialog1.dismiss();

                            // The new route's stops are fetched at once. Offline, the previous
                            // list stays in StudentLocationDetails.
                            if (cc.isOnline()) {
                                new retrieveStudentDetails("1").execute();

                            } else {
                                cc.showAlertForInternet();
                            }
                        } else {
                            // The drop lookup fills both the drop and the pick variables from the
                            // same row, so the DRIVER_LOGIN and BUS values written below carry the
                            // drop bus.
                            Cursor cursor = db.rawQuery("SELECT * FROM DriverRoute WHERE route_id =? AND trip_type=2", new String[]{routeId_});
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                dropBusId = cursor.getString(cursor.getColumnIndex("bus_id"));
                                dropBusPlate = cursor.getString(cursor.getColumnIndex("plate_number"));
                                pickBusId = cursor.getString(cursor.getColumnIndex("bus_id"));
                                pickBusPlate = cursor.getString(cursor.getColumnIndex("plate_number"));
                                routeId = cursor.getString(cursor.getColumnIndex("route_id"));
                                startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                                endTime = cursor.getString(cursor.getColumnIndex("end_time"));

                            }
                            cursor.close();
                            db.delete("TRIP_TYPE", null, null);

                            ContentValues values = new ContentValues();
                            values.put("TripType", "Drop");
                            values.put("RouteName", routeName_);
                            values.put("RouteId", routeId_);
                            db.insert("TRIP_TYPE", null, values);

                            TRIP_TYPE = "Drop";


                            ContentValues values1 = new ContentValues();
                            values1.put("DROPROUTE", routeId);
                            values1.put("DROP_START", startTime);
                            values1.put("DROP_END", endTime);
                            values1.put("BUS_ID", pickBusId);
                            values1.put("BUS_NO", pickBusPlate);
                            // Here BUS is not cleared first, so the drop row is inserted next to
                            // any row already in the table.
                            db.update("DRIVER_LOGIN", values1, null, null);

                            Log.e("TripTypeChanged", "Drop");
                            ContentValues values2 = new ContentValues();
                            values2.put("drop_bus_id", pickBusId);
                            values2.put("drop_bus_number", pickBusPlate);

                            db.insert("BUS", null, values2);
                            BUS_NO = dropBusPlate;
                            BUS_ID = dropBusId;
                            busNo.setText(getResources().getString(R.string.bus_no) + "\n" + BUS_NO);
                            trip_type_details.setText(routeName_ + "\n" + getResources().getString(R.string.drop));
                            dialog1.dismiss();


                            if (cc.isOnline()) {
                                new retrieveStudentDetails("2").execute();

                            } else {
                                cc.showAlertForInternet();
                            }

                        }
                    }
                });


            } while (cursor.moveToNext());

        }
        // Closing the cursor does not affect the listeners, which use only the captured strings
        // and run their own queries.
        cursor.close();

        a_builder2.setView(mView);
        dialog1 = a_builder2.create();
        dialog1.show();

    }

    ///////////////////////*********Google Api Functions***************///////////////////////


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        ///////////code for displaying the google api//////////////////////////////////////////////////////////////

        mLocationRequest = LocationRequest.create();
        // Builds a high-accuracy request (30 s interval, 5 s fastest) only so Play services can
        // check whether the device settings satisfy it. No location updates are requested from
        // this client.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        //**************************
        builder.setAlwaysShow(true); //this is the key ingredient
        //**************************

        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE do nothing. Only RESOLUTION_REQUIRED shows the
        // system dialog, and its answer arrives in onActivityResult with REQUEST_LOCATION.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(HomeActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });

    }

    /**
     * A suspended or failed connection is not acted on, so the settings check runs only when a
     * connect succeeds.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Runs on the retrieveStudentDetails worker thread and takes "1" for pick-up or "2" for drop.
     * It reads the matching route from DRIVER_LOGIN, fetches that route's entries and rebuilds
     * StudentLocationDetails, StudentOnLeaveDetail and AbsentStudents from them. The school is
     * added as a stop: first for drop, and last for pick-up unless today's trip on this route is
     * already completed. The responsecode is kept in StudentResponse for onPostExecute.
     */
    private void GetStudentData(String tripType) {

        String ROUTEID = "";

        Cursor cursorDriverCheck = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cursorDriverCheck.getCount() != 0) {

            cursorDriverCheck.moveToFirst();
            // Any argument other than "1" reads DROPROUTE.
            if (tripType.equals("1")) {
                PICKROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("PICKROUTE"));
                ROUTEID = PICKROUTE;
                Log.e("Route_Id_Emil", ROUTEID);
            } else {
                DROPROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("DROPROUTE"));
                ROUTEID = DROPROUTE;
            }
        }
        cursorDriverCheck.close();
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String inputJson = null;


            // The logged URL parses DRIVER_ID as an int, so a non-numeric id throws
            // NumberFormatException here. The outer catch then swallows it, and no request is
            // made.
            Log.e("url", Config.ip + "GetRouteDetails_api/" + "getRouteByDriver/driver_id/" + Integer.parseInt(DRIVER_ID) + "/trip_type/" + tripType + "/route_id/" + ROUTEID);
            inputJson = jsonfunctions.makeServiceCall(Config.ip + "GetRouteDetails_api/" + "getRouteByDriver/driver_id/" + (DRIVER_ID) + "/trip_type/" + tripType + "/route_id/" + ROUTEID, Jsonfunctions.GET);
            Log.e("response", inputJson);
            // A null body means no data came back. In that case the slow-internet alert is shown
            // and every table is left as it was.
            if (inputJson != null) {
                try {
                    JSONObject studentdetailobject = new JSONObject(inputJson);

                    // These tables are cleared before responsecode is checked, so any response
                    // that parses, even a failing one, empties them. For pick-up the stop list,
                    // TotalStudents and studentCount are reset here too. For drop the stop list is
                    // kept until a response with code "1" arrives.
                    db.delete("StudentOnLeaveDetail", null, null);
                    db.delete("AbsentStudents", null, null);
                    if (tripType.equals("1")) {
                        db.delete("StudentLocationDetails", null, null);
                        Config.TotalStudents = 0;
                        studentCount = 0;
                    }
                    // Stored before the check so onPostExecute can decide on the photo download
                    // whatever the code turns out to be.
                    StudentResponse = studentdetailobject.getString("responsecode");

                    if (studentdetailobject.getString("responsecode").equals("1"))
                    {

                        if (tripType.equals("2")) {
                            Log.e("School_Loc", SCHOOLLOC);
                            // SCHOOL is "lat,lng", so "25.1,55.2" gives latSchool "25.1" and
                            // lngSchool "55.2". A value without a comma throws
                            // ArrayIndexOutOfBoundsException, which the outer handler catches
                            // before any stop is written.
                            String[] latlngval = SCHOOLLOC.split(",");
                            String latSchool = latlngval[0];
                            String lngSchool = latlngval[1];

                            // For drop, the old stops are cleared only here, once a good response
                            // is in. The school becomes the first row, pending (Status 1), with
                            // In_Status 1 and Out_Status 0.
                            db.delete("StudentLocationDetails", null, null);
                            Config.TotalStudents = 0;

                            ContentValues values1N = new ContentValues();
                            values1N.put("user_id", "0");
                            values1N.put("student_name", getResources().getString(R.string.school_name));
                            values1N.put("latitude", latSchool);
                            values1N.put("langitude", lngSchool);
                            values1N.put("Status", "1");
                            values1N.put("In_Status", "1");
                            values1N.put("Out_Status", "0");

                            db.insert("StudentLocationDetails", null, values1N);
                            Log.e("DB", "School Location Inserted");
                        }

                        JSONArray stuArray = studentdetailobject.getJSONArray("result_arr");


                        ///////////ADDING STUDENTS TO STUDENT LOC TABLE////////

                        for (int i = 0; i < stuArray.length(); i++) {
                            // Leave_Status is a field, so it is reset for each entry. optString
                            // returns "" for a missing key.
                            Leave_Status = "";
                            JSONObject stuLeave = stuArray.getJSONObject(i);
                            ContentValues values3 = new ContentValues();
                            Leave_Status = stuLeave.optString("leave_status");
                            // A leave_status of "0", "1", or missing/empty marks a student riding
                            // today, and the entry goes to StudentLocationDetails. Any other
                            // value, for example "2", files it under StudentOnLeaveDetail with
                            // In_Status and Out_Status 5 and no coordinates.
                            if (!Leave_Status.equals("1") && !Leave_Status.equals("0") && !Leave_Status.equals("")) {
                                {
                                    studentCount++;
                                    values3.put("student_name", stuLeave.getString("stop_name"));
                                    values3.put("stope_time", stuLeave.getString("stope_time"));

                                    // assigned_to has the form "id-type", so "57-3" gives user_id
                                    // "57" and user_type "3". Without a hyphen the [1] index
                                    // throws, which the JSONException catch does not handle. The
                                    // outer catch then ends the whole loop, and the entries
                                    // already inserted stay.
                                    values3.put("user_id", stuLeave.getString("assigned_to").split("-")[0]);
                                    values3.put("user_type", stuLeave.getString("assigned_to").split("-")[1]);

                                    // getString throws JSONException when photo is absent, which
                                    // ends the loop. A JSON null comes back as the text "null",
                                    // and the last test turns it into an empty photo name.
                                    if (stuLeave.getString("photo").equals("") || stuLeave.isNull("photo") || stuLeave.getString("photo").equalsIgnoreCase("null")) {
                                        {
                                            values3.put("photo", "");
                                            Log.e("EmptyPhoto", "Empty Photo");
                                        }

                                    } else {
                                        values3.put("photo", stuLeave.getString("photo"));
                                        Log.e("Photo", stuLeave.getString("photo"));
                                    }

                                    if (stuLeave.getString("first_name").equals("") || stuLeave.isNull("first_name") || stuLeave.getString("first_name").equalsIgnoreCase("null")) {
                                        {
                                            values3.put("first_name", "");
                                        }

                                    } else {
                                        values3.put("first_name", stuLeave.getString("first_name"));
                                        Log.e("FirstName", stuLeave.getString("first_name"));
                                    }

                                    if (stuLeave.getString("middle_name").equals("") || stuLeave.isNull("middle_name") || stuLeave.getString("middle_name").equalsIgnoreCase("null")) {
                                        {
                                            values3.put("middle_name", "");
                                        }

                                    } else {
                                        values3.put("middle_name", stuLeave.getString("middle_name"));
                                        Log.e("middle_name", stuLeave.getString("middle_name"));
                                    }

                                    if (stuLeave.getString("last_name").equals("") || stuLeave.isNull("last_name") || stuLeave.getString("last_name").equalsIgnoreCase("null")) {
                                        {
                                            values3.put("last_name", "");
                                        }

                                    } else {
                                        values3.put("last_name", stuLeave.getString("last_name"));
                                        Log.e("last_name", stuLeave.getString("last_name"));
                                    }
                                    values3.put("In_Status", "5");
                                    values3.put("Out_Status", "5");
                                    // stop_number must be numeric in the response; it is read with
                                    // getInt and stored as an integer.
                                    values3.put("stop_number", stuLeave.getInt("stop_number"));
                                    values3.put("leave_status", stuLeave.optString("leave_status"));
                                    db.insert("StudentOnLeaveDetail", null, values3);
                                    Log.e("DB", "inserted_StudentOnLeave");
                                }
                            } else {
                                values3.put("student_name", stuLeave.getString("stop_name"));

                                Log.e("EMilstudent_name", stuLeave.getString("stop_name"));
                                String studentname = stuLeave.getString("stop_name");
                                values3.put("stope_time", stuLeave.getString("stope_time"));

                                values3.put("user_id", stuLeave.getString("assigned_to").split("-")[0]);
                                String studenId = stuLeave.getString("assigned_to").split("-")[0];
                                values3.put("user_type", stuLeave.getString("assigned_to").split("-")[1]);


                                // An empty or JSON-null latitude is stored as the text "null", and
                                // an empty longitude as "0.00". Other coordinates are stored as
                                // text exactly as the server sends them.
                                if (stuLeave.getString("latitude").equals("") || stuLeave.isNull("latitude")) {
                                    values3.put("latitude", "null");
                                    Log.e("latitude", "mynull");
                                } else {
                                    values3.put("latitude", stuLeave.getString("latitude"));
                                    Log.e("latitude", stuLeave.getString("latitude"));
                                }

                                if (stuLeave.getString("langitude").equals("") || stuLeave.isNull("langitude")) {
                                    values3.put("langitude", "0.00");
                                    Log.e("langitude", "mynull");
                                } else {
                                    values3.put("langitude", stuLeave.getString("langitude"));
                                    Log.e("langitude", stuLeave.getString("langitude"));
                                }
                                // Both ETAs are copied whatever the direction, and every key from
                                // here to cluster must be present or the entry aborts the loop.
                                values3.put("pickup_eta", stuLeave.getString("pickup_eta"));
                                values3.put("drop_eta", stuLeave.getString("drop_eta"));
                                if (stuLeave.getString("photo").equals("") || stuLeave.isNull("photo") || stuLeave.getString("photo").equalsIgnoreCase("null")) {
                                    {
                                        values3.put("photo", "");
                                        Log.e("EmptyPhoto", "Empty Photo");
                                    }

                                } else {
                                    values3.put("photo", stuLeave.getString("photo"));
                                    Log.e("Photo", stuLeave.getString("photo"));
                                }

                                if (stuLeave.getString("first_name").equals("") || stuLeave.isNull("first_name") || stuLeave.getString("first_name").equalsIgnoreCase("null")) {
                                    {
                                        values3.put("first_name", "");
                                    }

                                } else {
                                    values3.put("first_name", stuLeave.getString("first_name"));
                                    Log.e("FirstName", stuLeave.getString("first_name"));
                                }

                                if (stuLeave.getString("middle_name").equals("") || stuLeave.isNull("middle_name") || stuLeave.getString("middle_name").equalsIgnoreCase("null")) {
                                    {
                                        values3.put("middle_name", "");
                                    }

                                } else {
                                    values3.put("middle_name", stuLeave.getString("middle_name"));
                                    Log.e("middle_name", stuLeave.getString("middle_name"));
                                }

                                if (stuLeave.getString("last_name").equals("") || stuLeave.isNull("last_name") || stuLeave.getString("last_name").equalsIgnoreCase("null")) {
                                    {
                                        values3.put("last_name", "");
                                    }

                                } else {
                                    values3.put("last_name", stuLeave.getString("last_name"));
                                    Log.e("last_name", stuLeave.getString("last_name"));
                                }
                                values3.put("door_number", stuLeave.getString("door_number"));
                                values3.put("Street_Name", stuLeave.getString("Street_Name"));
                                values3.put("Area", stuLeave.getString("Area"));
                                values3.put("contact_num", stuLeave.getString("contact_num"));
                                values3.put("Landmark", stuLeave.getString("Landmark"));
                                values3.put("stop_number", stuLeave.getInt("stop_number"));
                                values3.put("cluster", stuLeave.getString("cluster"));
                                values3.put("leave_status", stuLeave.optString("leave_status"));
                                studentCount++;

                                // The current-position columns start at "0" for each new stop.
                                values3.put("CurrentLat", "0");
                                values3.put("CurrentLong", "0");

                                // No in_status means nobody has marked this student yet. The stop
                                // gets In and Out 3 and Status 1, a pending stop that Start will
                                // serve.
                                if (!stuLeave.has("in_status")) {
                                    values3.put("In_Status", "3");
                                    values3.put("Out_Status", "3");
                                    values3.put("Status", "1");

                                    Log.e("No in Status", "No In Status");
                                } else {

                                    Log.e("Update By", stuLeave.getString("update_by"));
                                    // For update_by "1" the server's in/out marks are copied and
                                    // Status is derived from them. Drop: boarded and not yet out
                                    // (1/0) stays pending (1), and anything else is done (2).
                                    // Pick-up: 1/0 means already picked up (2), and anything else
                                    // gives 3.
                                    if (stuLeave.getString("update_by").equals("1")) {


                                        values3.put("In_Status", stuLeave.getString("in_status"));
                                        values3.put("Out_Status", stuLeave.getString("out_status"));

                                        // For drop this removes the school stop inserted before
                                        // the loop as soon as one such entry appears. For pick-up
                                        // the school row is only added after the loop, so nothing
                                        // matches yet.
                                        db.delete("StudentLocationDetails", "user_id= '0'", null);
                                        if (tripType.equals("2")) {
                                            if (stuLeave.getString("in_status").equals("1") && stuLeave.getString("out_status").equals("0")) {
                                                values3.put("Status", "1");
                                            } else {
                                                values3.put("Status", "2");
                                            }
                                        } else {
                                            if (stuLeave.getString("in_status").equals("1") && stuLeave.getString("out_status").equals("0")) {
                                                values3.put("Status", "2");
                                            } else {
                                                values3.put("Status", "3");
                                            }
                                        }
                                        Log.e("Has in Status", "Has In Status");
                                    } else if (stuLeave.getString("update_by").equals("2")) {
                                        Log.e("Transport Mark", "TrMar");

                                        values3.put("In_Status", "2");
                                        values3.put("Out_Status", "2");
                                        values3.put("Status", "2");
                                        ContentValues values4 = new ContentValues();

                                        values4.put("student_id", studenId);
                                        values4.put("student_name", studentname);
                                        values4.put("in_status", stuLeave.getString("in_status"));
                                        values4.put("out_status", stuLeave.getString("out_status"));
                                        values4.put("status", "3");

                                        db.insert("AbsentStudents", null, values4);
                                        Log.e("AbsentStudents", "Inserted");
                                    }
                                    else if (stuLeave.getString("update_by").equals("4")) {


                                        values3.put("In_Status", "2");
                                        values3.put("Out_Status", "2");
                                        values3.put("Status", "2");


                                        ContentValues values5 = new ContentValues();

                                        values5.put("student_id", studenId);
                                        values5.put("student_name", studentname);
                                        values5.put("in_status", stuLeave.getString("in_status"));
                                        values5.put("out_status", stuLeave.getString("out_status"));
                                        values5.put("status", "2");

                                        db.insert("AbsentStudents", null, values5);

                                    }
                                    else {
                                        values3.put("In_Status", "2");
                                        values3.put("Out_Status", "2");
                                        values3.put("Status", "2");
                                    }
                                }

                                // TotalStudents counts only the riding entries written to
                                // StudentLocationDetails, while studentCount also counts those on
                                // leave.
                                Config.TotalStudents = Config.TotalStudents + 1;
                                db.insert("StudentLocationDetails", null, values3);

                                Log.e("DB", "inserted" + Config.TotalStudents + stuLeave.getString("stop_name"));
                            }
                        }
                        ///////////*************CHECKING FOR TRIP COMPLETED OR NOT************////////

                        Cursor cursorDriverCheck1 = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
                        // The route id for the completion check comes from the TRIP_TYPE row
                        // written by the trip dialog, not from DRIVER_LOGIN. It stays empty when
                        // the table has no row.
                        String RouteId = "";
                        if (cursorDriverCheck1.getCount() != 0) {
                            cursorDriverCheck1.moveToFirst();

                            RouteId = cursorDriverCheck1.getString(cursorDriverCheck1.getColumnIndex("RouteId"));
                        }
                        cursorDriverCheck1.close();
                        Cursor tripCheck = db.rawQuery("SELECT * FROM Trip_Status WHERE Date =? AND Status = 'Completed' AND RouteId =?",
                                new String[]{Today, String.valueOf(RouteId)});

                        // When today's trip on this route is already marked Completed, a pick-up
                        // list is thrown away so that Start reports the trip as complete. A drop
                        // list is kept as fetched.
                        if (tripCheck.getCount() != 0) {

                            if (tripType.equals("1")) {
                                db.delete("StudentLocationDetails", null, null);
                                Log.e("StudentLOcation", "Deleted");
                            }

                        } else {
                            if (tripType.equals("1")) {
                                Log.e("School_Loc", SCHOOLLOC);
                                // Same "lat,lng" split as for drop. Here the school is the last
                                // pick-up stop, pending, with In and Out 3.
                                String[] latlngval = SCHOOLLOC.split(",");
                                String latSchool = latlngval[0];
                                String lngSchool = latlngval[1];

                                ContentValues values2 = new ContentValues();
                                values2.put("user_id", "0");
                                values2.put("student_name", getResources().getString(R.string.school_name));
                                values2.put("latitude", latSchool);
                                values2.put("langitude", lngSchool);
                                values2.put("Status", "1");
                                // The school is appended as the last pick-up stop. studentCount
                                // starts at 0 with each pick-up fetch, so after a fetch of 12
                                // entries the school gets stop_number 13.
                                values2.put("stop_number", studentCount + 1);
                                values2.put("In_Status", "3");
                                values2.put("Out_Status", "3");


                                db.insert("StudentLocationDetails", null, values2);

                                Log.e("DB", "School Location Inserted");

                            }

                        }
                        tripCheck.close();


                    }

                } catch (JSONException e) {
                    // A malformed body or a missing key aborts the rest of the parse. Rows already
                    // inserted stay in the tables.
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");


                cc.showAlertWithTitle(getResources().getString(R.string.slow_internet), getResources().getString(R.string.slow_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //....................................

    private class retrieveStudentDetails extends AsyncTask {


        /**
         * Direction code passed to GetStudentData: "1" for pick-up, "2" for drop. It also decides
         * whether the drop-only helpers run.
         */
        String tripTypestatus;

        public retrieveStudentDetails(String triptypes) {

            tripTypestatus = triptypes;

        }

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate progress dialog that cannot be cancelled, shown until onPostExecute
            // dismisses it.
            authProgressDialog = ProgressDialog.show(HomeActivity.this, "",
                    getResources().getString(R.string.retrieving_details), true,
                    false);

        }

        @Override
        protected Object doInBackground(Object[] params) {


            // Order matters: GetStudentData clears AbsentStudents first, so the absences
            // getAbsentStudents appends for a drop trip are kept alongside those GetStudentData
            // wrote itself.
            GetStudentData(tripTypestatus);

            if (tripTypestatus.equals("2")) {
                getAbsentStudents();
                getTotalStudentInMorningCount();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // Photos are downloaded only after a response with code "1". StudentResponse keeps its
            // previous value when a fetch does not parse.
            if (StudentResponse.equals("1")) {

                new DownloadFileAsync().execute();

            }
        }
    }

    /**
     * Worker-thread helper for drop fetches. It asks the server for the route's absences by
     * driver, bus and route, and appends each entry to AbsentStudents without clearing the table.
     * The route and bus come from DRIVER_LOGIN, chosen by the TRIP_TYPE field.
     */
    void getAbsentStudents() {
        try {
            String ROUTEID = "";
            Cursor cursorDriverCheck = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
            if (cursorDriverCheck.getCount() != 0) {

                cursorDriverCheck.moveToFirst();
                Log.e("TripTypeEMIL", TRIP_TYPE);
                // Compared case-sensitively, unlike elsewhere, so only the exact text "Pick Up"
                // reads PICKROUTE.
                if (TRIP_TYPE.equals("Pick Up")) {
                    PICKROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("PICKROUTE"));
                    BUS_ID = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("BUS_ID"));
                    ROUTEID = PICKROUTE;
                } else {
                    DROPROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("DROPROUTE"));
                    BUS_ID = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("BUS_ID"));
                    ROUTEID = DROPROUTE;
                }
            }
            cursorDriverCheck.close();
            Jsonfunctions jsonfunctions = new Jsonfunctions();

            String inputJson = jsonfunctions.makeServiceCall(Config.ip + "GetRouteDetails_api/" + "getDropRouteByDriver/driver_id/" + DRIVER_ID + "/bus_id/" + BUS_ID + "/route_id/" + ROUTEID, Jsonfunctions.GET);
            Log.e("Absent Check", Config.ip + "GetRouteDetails_api/" + "getDropRouteByDriver/driver_id/" + DRIVER_ID + "/bus_id/" + BUS_ID + "/route_id/" + ROUTEID);
            if (inputJson != null) {
                try {
                    JSONObject studentdetailobject = new JSONObject(inputJson);
                    // Only a responsecode of "1" adds rows. Every listed field must be present, or
                    // the JSONException stops the loop with the earlier rows kept.
                    if (studentdetailobject.getString("responsecode").equals("1")) {
                        JSONArray stuArray = studentdetailobject.getJSONArray("result_arr");
                        for (int i = 0; i < stuArray.length(); i++) {
                            JSONObject stuLeave = stuArray.getJSONObject(i);
                            ContentValues values3 = new ContentValues();
                            values3.put("student_id", stuLeave.getString("student_id"));
                            values3.put("student_name", stuLeave.getString("student_name"));
                            values3.put("in_status", stuLeave.getString("in_status"));
                            values3.put("out_status", stuLeave.getString("out_status"));
                            values3.put("status", stuLeave.getString("status"));

                            db.insert("AbsentStudents", null, values3);
                            Log.e("AbsentStudents", "Inserted");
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

    /**
     * Counts how many riders of the morning pick-up were marked in (in_status "1") and stores the
     * result in Config.Morning_Student. It queries trip type 1 with the DROPROUTE id read from
     * DRIVER_LOGIN. For example, entries with in_status "1", "0", none and "1" give 2.
     */
    void getTotalStudentInMorningCount() {

        try {
            String ROUTEID = "";
            Cursor cursorDriverCheck = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
            if (cursorDriverCheck.getCount() != 0) {

                cursorDriverCheck.moveToFirst();
                DROPROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("DROPROUTE"));
                ROUTEID = DROPROUTE;
            }
            cursorDriverCheck.close();
            try {
                Jsonfunctions jsonfunctions = new Jsonfunctions();
                String inputJson = null;


                Log.e("url", Config.ip + "GetRouteDetails_api/" + "getRouteByDriver/driver_id/" + (DRIVER_ID) + "/trip_type/" + 1 + "/route_id/" + ROUTEID);
                // The trip type is fixed at 1 so the pick-up marks are read even though this runs
                // for a drop fetch.
                inputJson = jsonfunctions.makeServiceCall(Config.ip + "GetRouteDetails_api/" + "getRouteByDriver/driver_id/" + (DRIVER_ID) + "/trip_type/" + 1 + "/route_id/" + ROUTEID, Jsonfunctions.GET);
                if (inputJson != null) {
                    try {
                        JSONObject studentdetailobject = new JSONObject(inputJson);
                        if (studentdetailobject.getString("responsecode").equals("1")) {
                            // The counter is reset only on a successful response, so a failed call
                            // leaves the previous count in place.
                            Config.Morning_Student = 0;
                            JSONArray stuArray = studentdetailobject.getJSONArray("result_arr");
                            for (int i = 0; i < stuArray.length(); i++) {
                                JSONObject explrObject = stuArray.getJSONObject(i);
                                if (explrObject.has("in_status")) {
                                    if (explrObject.getString("in_status").equals("1")) {
                                        Config.Morning_Student++;
                                        Log.e("StudentCount", String.valueOf(Config.Morning_Student));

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

        } catch (Exception e) {

        }

    }

    //******************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_LOCATION is handled. RESULT_OK shows a toast. RESULT_CANCELED explains that
        // GPS is needed and, on OK, rebuilds and reconnects the client, so onConnected runs the
        // settings check again and can reopen the dialog while location stays off.
        Log.d("onActivityResult()", Integer.toString(resultCode));

        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        Toast.makeText(HomeActivity.this, "Location enabled by user!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.Alert));
                        builder.setMessage(getResources().getString(R.string.on_gps));
                        builder.setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The declined client is let go before its replacement.
                                        mGoogleApiClient.disconnect();
                                        mGoogleApiClient = new GoogleApiClient.Builder(HomeActivity.this)
                                                .addApi(LocationServices.API)
                                                .addConnectionCallbacks(HomeActivity.this)
                                                .addOnConnectionFailedListener(HomeActivity.this)
                                                .build();
                                        mGoogleApiClient.connect();
                                    }
                                });
                        builder.setIcon(R.mipmap.alert);
                        builder.create().show();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;

        }
    }

    /////////////////////////

    void showPopup() {

        // The menu is anchored to the settings button. Forcing icons relies on reflection into a
        // private field and a hidden method; if any reflective step throws, the error is printed
        // and the menu shows without forced icons.
        final PopupMenu popup = new PopupMenu(HomeActivity.this, lang_settings);
        popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());

        try {
            Field mFieldPopup = popup.getClass().getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popup);
            Class<?> popupClass = Class.forName("com.android.internal.view.menu.MenuPopupHelper");
            Method setForceIcons = popupClass.getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.setAccessible(true);
            setForceIcons.invoke(mPopup, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //  registering popup with OnMenuItemClickListener

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by comparing their titles, ignoring case, with the current
                // locale's strings. A title matching none of them does nothing.
                if (item.toString().equalsIgnoreCase(getResources().getString(R.string.logout))) {
                    popup.dismiss();
                    PasswordPopUpLogout();

                } else if (item.toString().equalsIgnoreCase(getResources().getString(R.string.lang))) {
                    showLangPopUp();
                } else if (item.toString().equalsIgnoreCase(getResources().getString(R.string.help))) {

                    // Help opens the support page in a browser.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support-desk.example/"));
                    startActivity(browserIntent);

                } else if (item.toString().equalsIgnoreCase(getResources().getString(R.string.reset))) {

                    PasswordPopUp();


                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });


        popup.show();//showing popup menu

    }

    /**
     * Shows the language chooser, one radio button per supported language, all routed to
     * onRadioButtonClicked. The dialog is stored in dialog2 so that handler can dismiss it.
     */
    private void showLangPopUp() {

        AlertDialog.Builder a_builder = new AlertDialog.Builder(HomeActivity.this);
        // Back presses and outside touches do not close this dialog.
        a_builder.setCancelable(false);
        View mView = getLayoutInflater().inflate(R.layout.language_popup, null);

        RadioGroup radioGroup = (RadioGroup) mView.findViewById(R.id.radiogroup);
        RadioButton engCheck = (RadioButton) mView.findViewById(R.id.engCheck);
        RadioButton arabCheck = (RadioButton) mView.findViewById(R.id.arabCheck);
        RadioButton urdCheck = (RadioButton) mView.findViewById(R.id.urdCheck);
        RadioButton hinduCheck = (RadioButton) mView.findViewById(R.id.hindCheck);
        RadioButton malCheck = (RadioButton) mView.findViewById(R.id.malCheck);
        RadioButton tamCheck = (RadioButton) mView.findViewById(R.id.tamCheck);
        RadioButton telCheck = (RadioButton) mView.findViewById(R.id.telCheck);
        RadioButton indoCheck = (RadioButton) mView.findViewById(R.id.inCheck);


        engCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRadioButtonClicked(view);

            }
        });

        arabCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRadioButtonClicked(view);

            }
        });

        urdCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRadioButtonClicked(view);

            }
        });


        hinduCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRadioButtonClicked(view);

            }
        });

        malCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRadioButtonClicked(view);

            }
        });

        tamCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRadioButtonClicked(view);

            }
        });

        telCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRadioButtonClicked(view);

            }
        });

        indoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRadioButtonClicked(view);

            }
        });

        a_builder.setView(mView);
        // dialog2 is also used by showConfigPopUp, so only one of the two dialogs can be tracked
        // at a time.
        dialog2 = a_builder.create();
        dialog2.show();


    }

    /**
     * Each checked button replaces the single row of the language table, applies the locale and
     * restarts HomeActivity, so onCreate fills every label again in the new language. The stored
     * code is what onCreate and onResume read back later.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

// Check which radio button was clicked
        switch (view.getId()) {

            case R.id.engCheck:
                if (checked) {

                    // Delete before insert keeps one row, the one onCreate and onResume read
                    // first.
                    db.delete("language", null, null);

                    ContentValues values = new ContentValues();
                    values.put("selected_language", "en");


                    db.insert("language", null, values);
                    Log.e("LanguageChanged", "english");
                    setLocale("en");
                    dialog2.dismiss();
                    // Finishing this instance and starting a fresh one rebuilds the screen, since
                    // setLocale alone does not change labels already shown.
                    finish();
                    startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                }
                break;
            case R.id.arabCheck:
                if (checked) {

                    db.delete("language", null, null);

                    ContentValues values1 = new ContentValues();
                    values1.put("selected_language", "ar");


                    db.insert("language", null, values1);
                    Log.e("LanguageChanged", "arabic");
                    setLocale("ar");
                    dialog2.dismiss();
                    finish();
                    startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                }
                break;
            case R.id.urdCheck:
                if (checked) {


                    db.delete("language", null, null);

                    ContentValues values1 = new ContentValues();
                    values1.put("selected_language", "ur");


                    db.insert("language", null, values1);
                    Log.e("LanguageChanged", "urdu");
                    setLocale("urd");
                    dialog2.dismiss();
                    finish();
                    startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                }
                break;
            case R.id.hindCheck:
                if (checked) {

                    db.delete("language", null, null);

                    ContentValues values1 = new ContentValues();
                    values1.put("selected_language", "hin");


                    db.insert("language", null, values1);
                    Log.e("LanguageChanged", "hindi");
                    setLocale("hin");
                    dialog2.dismiss();
                    finish();
                    startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                }
                break;
            case R.id.malCheck:
                if (checked) {

                    db.delete("language", null, null);

                    ContentValues values1 = new ContentValues();
                    values1.put("selected_language", "mal");


                    db.insert("language", null, values1);
                    Log.e("LanguageChanged", "malayalam");
                    setLocale("mal");
                    dialog2.dismiss();
                    finish();
                    startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                }
                break;
            case R.id.tamCheck:
                if (checked) {

                    db.delete("language", null, null);

                    ContentValues values1 = new ContentValues();
                    values1.put("selected_language", "tam");


                    db.insert("language", null, values1);
                    Log.e("LanguageChanged", "tamil");
                    setLocale("tam");
                    dialog2.dismiss();
                    finish();
                    startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                }
                break;
            case R.id.telCheck:
                if (checked) {

                    db.delete("language", null, null);

                    ContentValues values1 = new ContentValues();
                    values1.put("selected_language", "tel");


                    db.insert("language", null, values1);
                    Log.e("LanguageChanged", "telugu");
                    setLocale("tel");
                    dialog2.dismiss();
                    finish();
                    startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                }
                break;

            case R.id.inCheck:
                if (checked) {


                    db.delete("language", null, null);

                    ContentValues values1 = new ContentValues();
                    values1.put("selected_language", "in");


                    db.insert("language", null, values1);
                    Log.e("LanguageChanged", "in");
                    setLocale("in");
                    dialog2.dismiss();
                    startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                    finish();
                }
                break;

        }


    }


    /**
     * Re-applies the saved language on every return to the screen and stops all five trip
     * services, so coming back here from a trip ends tracking and alerts.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Cursor cursorlang = db.rawQuery("SELECT * FROM language", null);
        if (cursorlang.getCount() != 0) {
            cursorlang.moveToFirst();
            setLocale(cursorlang.getString(cursorlang.getColumnIndex("selected_language")));
            Log.e("val", cursorlang.getString(cursorlang.getColumnIndex("selected_language")));

        } else {
            Log.e("No Lang", "No Lang");
        }
        cursorlang.close();

        SendLocationDataService.locationcheck = false;
        //stop service
        stopService(new Intent(HomeActivity.this, SendLocationDataService.class));
        stopService(new Intent(HomeActivity.this, SendPicknicLocationDataService.class));
        stopService(new Intent(HomeActivity.this, FloatService.class));
        stopService(new Intent(HomeActivity.this, OverSpeedMusicService.class));
        stopService(new Intent(HomeActivity.this, PicknicFloatService.class));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Play services client built in onCreate or in onActivityResult.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // TRIP_TYPE is cleared on back, so the next onCreate finds no trip and opens the chooser.
        // finishAffinity then closes every activity of this task.
        db.delete("TRIP_TYPE", null, null);

        finishAffinity();

    }


    /**
     * Sends a breakdown alert for the current bus. It shows a non-cancelable progress dialog,
     * makes a GET with BUS_ID and status 2 on a worker thread, and reports the result in a toast.
     */
    private class sendBreakDownAlertToServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;
        /**
         * Becomes 1 only when the server answers responsecode "1". Any other outcome, including a
         * network failure or a bad body, shows the failure toast.
         */
        int success_status = 0;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(HomeActivity.this, "",
                    getResources().getString(R.string.breakdown_alert_admin),
                    true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {


                Jsonfunctions jsonfunctions = new Jsonfunctions();
                String inputJson = null;

                // BUS_ID is the value last stored by onCreate, the trip dialog or
                // getAbsentStudents.
                String Url = BUS_ID;
                Log.e("url", Config.ip + "BusCoordinates_api/" + "recordBusBreakdown/bus_id/" + Url + "/status/2");
                inputJson = jsonfunctions.makeServiceCall(Config.ip + "BusCoordinates_api/" + "recordBusBreakdown/bus_id/" + Url + "/status/2", Jsonfunctions.GET);
                if (inputJson != null) {
                    try {

                        JSONObject jsonObject = new JSONObject(inputJson);

                        if (jsonObject.getString("responsecode").equals("1")) {
                            Log.e("success", "1");
                            success_status = 1;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't send any data to the url");
                }
            } catch (Exception e) {
                try {

                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Decided on the UI thread after the request finishes, so the toast matches the
            // server's answer.
            if (success_status == 1) {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.breakdown_alert_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.breakdown_alert_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    //////////////////////
    private void postArrivalDeparture() {

        // Worker-thread step of SendArrivalDepartureToServer. It stamps the current time as the
        // trip start in BusTimings, records an ArrivalStatus 'Send' row for today, this trip type
        // and this route, and then posts the four times. The trip type is read from the TRIP_TYPE
        // table and the route from DRIVER_LOGIN.
        String TRIP_TYPE_ = "";
        String routeId = "";
        Cursor cursor = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            TRIP_TYPE_ = cursor.getString(cursor.getColumnIndex("TripType"));
        }
        cursor.close();

        Cursor cursorDriverCheck = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cursorDriverCheck.getCount() != 0) {
            cursorDriverCheck.moveToFirst();

            if (TRIP_TYPE_.equalsIgnoreCase("Pick Up")) {
                PICKROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("PICKROUTE"));
                routeId = PICKROUTE;
            } else {
                DROPROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("DROPROUTE"));
                routeId = DROPROUTE;
            }
        }
        cursorDriverCheck.close();

        String pickUpStart = "0", pickUpEnd = "0", dropStart = "0", dropEnd = "0";
        // Times are 12-hour clock with AM/PM in English, for example "07:05 AM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String currentDateandTime = sdf.format(new Date());
        String time = currentDateandTime.toString();

        if (TRIP_TYPE_.equalsIgnoreCase("Pick Up")) {
            Log.e("InsideArriveDep", "Pickup");
            pickUpStart = time;
            pickUpEnd = "0";
            dropStart = "0";
            dropEnd = "0";

            // Pick-up starts a new set of timings: BusTimings is reduced to one row with only
            // Pick_Start set and the other three at "0".
            db.delete("BusTimings", null, null);
            ContentValues values = new ContentValues();
            values.put("Pick_Start", pickUpStart);
            values.put("Pick_End", pickUpEnd);
            values.put("Drop_Start", dropStart);
            values.put("Drop_End", dropEnd);
            db.insert("BusTimings", null, values);


            ContentValues values2 = new ContentValues();
            values2.put("Date", Today);
            values2.put("Trip_type", TRIP_TYPE_);
            values2.put("route_id", routeId);
            values2.put("Status", "Send");
            // This row is what the Start button checks. It is written before the POST, so a failed
            // POST is not retried on the next Start for this route today.
            db.insert("ArrivalStatus", null, values2);

        } else {

            Log.e("InsideArriveDep", "Drop");
            // Drop keeps the pick-up times already stored and only sets Drop_Start. With no
            // BusTimings row, both pick-up times are sent as "0".
            Cursor cursor1 = db.rawQuery("SELECT * FROM BusTimings", null);
            if (cursor1.getCount() != 0) {
                cursor1.moveToFirst();
                pickUpStart = cursor1.getString(cursor1.getColumnIndex("Pick_Start"));
                pickUpEnd = cursor1.getString(cursor1.getColumnIndex("Pick_End"));


            }
            cursor1.close();

            dropStart = time;
            dropEnd = "0";


            ContentValues values = new ContentValues();
            values.put("Pick_Start", pickUpStart);
            values.put("Pick_End", pickUpEnd);
            values.put("Drop_Start", dropStart);
            values.put("Drop_End", dropEnd);

            // Updates every existing row or inserts the first one, leaving BusTimings with the
            // drop start.
            Cursor cursor2 = db.rawQuery("SELECT * FROM BusTimings", null);
            if (cursor2.getCount() != 0) {

                db.update("BusTimings", values, null, null);

            } else {
                Log.e("ProblemSolved", "Problem Solved");
                db.insert("BusTimings", null, values);
            }
            cursor2.close();

            ContentValues values2 = new ContentValues();
            values2.put("Date", Today);
            values2.put("Trip_type", TRIP_TYPE_);
            values2.put("route_id", routeId);
            values2.put("Status", "Send");
            db.insert("ArrivalStatus", null, values2);
        }

        try {
            // The times are URL-encoded because they contain a colon and a space, so "07:05 AM"
            // becomes "07%3A05+AM". The ids, the date and the route go in as they are.
            String inputJson = cc.sendPostData("ArrivalDeparture_api/addArrivalDeparture",
                    "bus_id=" + BUS_ID +
                            "&driver_id=" + DRIVER_ID +
                            "&date=" + Today +
                            "&pickup_start_time=" + URLEncoder.encode(pickUpStart, "UTF-8") +
                            "&pickup_end_time=" + URLEncoder.encode(pickUpEnd, "UTF-8") +
                            "&drop_start_time=" + URLEncoder.encode(dropStart, "UTF-8") +
                            "&drop_end_time=" + URLEncoder.encode(dropEnd, "UTF-8") +
                            "&route_id=" + routeId

            );

            Log.e("Attendance_Url", String.valueOf(inputJson));
            if (inputJson != null) {
                try {

                    JSONObject jsonObject = new JSONObject(inputJson);

                    String responseCode = jsonObject.getString("responsecode");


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
     * Stored in startAnimation so the Start handler can tell whether the blink is running and
     * cancel it.
     */
    public void startBlinkingAnimation(View view) {
        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking_animation);
        view.startAnimation(startAnimation);
    }

    /**
     * Lets the driver choose location-based or manual mode, stored as the single row of the
     * Configuration table. Picking the mode already stored closes the dialog, and manual also
     * opens the column chooser. Picking a different mode deletes the row and opens the password
     * dialog; with no row yet, the choice is stored directly. The dialog shares the dialog2 field
     * with the language chooser.
     */
    public void showConfigPopUp() {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(HomeActivity.this);
        a_builder.setCancelable(false);
        View mView = getLayoutInflater().inflate(R.layout.configuration_alert, null);

        final Button locBtn = (Button) mView.findViewById(R.id.LocBtn);
        final Button manualBtn = (Button) mView.findViewById(R.id.ManualBtn);

        locBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same read-compare-store sequence is repeated in the manual handler below
                // with "manual" in place of "location".
                Cursor cursor = db.rawQuery("SELECT * FROM Configuration", null);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();

                    config = cursor.getString(cursor.getColumnIndex("config"));
                    if (config.equals("location")) {
                        Log.e("Same Config", "Same Config");
                        dialog2.dismiss();
                    } else {
                        db.delete("Configuration", null, null);
                        PasswordPopUp();
                        dialog2.dismiss();
                    }
                } else {
                    Log.e("No Config", "No Config");
                    db.delete("Configuration", null, null);
                    ContentValues values = new ContentValues();
                    values.put("config", "location");
                    db.insert("Configuration", null, values);
                    Log.e("DB", "Configuration Inserted");
                    dialog2.dismiss();
                }
                cursor.close();
            }
        });

        manualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Cursor cursor = db.rawQuery("SELECT * FROM Configuration", null);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();

                    config = cursor.getString(cursor.getColumnIndex("config"));
                    if (config.equals("manual")) {
                        Log.e("Same Config", "Same Config");
                        dialog2.dismiss();
                        // Keeping manual mode clears the column count so the chooser below must
                        // set it again.
                        Config.Matrix = "";
                        showMatrixAlert();
                    } else {
                        db.delete("Configuration", null, null);
                        PasswordPopUp();
                        dialog2.dismiss();
                    }
                } else {
                    Log.e("No Config", "No Config");
                    db.delete("Configuration", null, null);
                    ContentValues values = new ContentValues();
                    values.put("config", "manual");
                    db.insert("Configuration", null, values);
                    Log.e("DB", "Configuration Inserted");
                    dialog2.dismiss();
                    showMatrixAlert();

                }
                cursor.close();

            }
        });
        a_builder.setView(mView);
        dialog2 = a_builder.create();
        dialog2.show();

    }

    /**
     * Guards the data reset. The typed code must equal Config.Password exactly. A match starts
     * resetData when online, and either way the dialog closes after one attempt. Config.Matrix is
     * cleared first.
     */
    public void PasswordPopUp() {
        Config.Matrix = "";
        AlertDialog.Builder a_builder5 = new AlertDialog.Builder(HomeActivity.this);
        View mView5 = getLayoutInflater().inflate(R.layout.password_alert, null);

        final EditText codeEdit = (EditText) mView5.findViewById(R.id.codeEdit);
        final Button codeSubmit = (Button) mView5.findViewById(R.id.codeSubmit);
        final Button cancelBtn = (Button) mView5.findViewById(R.id.cancelSubmit);

        codeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ConfigPassword = codeEdit.getText().toString();
                // Compared case-sensitively and without trimming, so a trailing space fails the
                // check.
                if (ConfigPassword.equals(Config.Password)) {
                    //////code to delete trip details here//////////
                    if (cc.isOnline()) {
                        new resetData().execute();
                    } else {
                        cc.showAlertForInternet();
                    }
                    dialog3.dismiss();
                } else {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                    dialog3.dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.dismiss();
            }
        });

        a_builder5.setView(mView5);
        dialog3 = a_builder5.create();
        dialog3.show();


    }

    /**
     * Uses the same code check as PasswordPopUp, then logs out locally: the driver and trip rows
     * are deleted, the downloaded photos are removed and every activity of the task closes.
     */
    public void PasswordPopUpLogout() {
        Config.Matrix = "";
        AlertDialog.Builder a_builder5 = new AlertDialog.Builder(HomeActivity.this);
        View mView5 = getLayoutInflater().inflate(R.layout.password_alert, null);

        final EditText codeEdit = (EditText) mView5.findViewById(R.id.codeEdit);
        final Button codeSubmit = (Button) mView5.findViewById(R.id.codeSubmit);
        final Button cancelBtn = (Button) mView5.findViewById(R.id.cancelSubmit);

        codeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ConfigPassword = codeEdit.getText().toString();
                if (ConfigPassword.equals(Config.Password)) {
                    // With DRIVER_LOGIN empty, the next onCreate of this screen sends the driver
                    // to login.
                    db.delete("DRIVER_LOGIN", null, null);
                    db.delete("TRIP_TYPE", null, null);


                    // Deletes only the files directly inside ImgPath. File.delete removes a
                    // subfolder only if it is empty.
                    File dir = new File(Config.ImgPath);
                    if (dir.isDirectory())
                    {
                        String[] children = dir.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(dir, children[i]).delete();
                        }
                    }

                    // finishAffinity closes all activities of this task, not just this one.
                    finish();
                    finishAffinity();
                    dialog3.dismiss();
                } else {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                    dialog3.dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.dismiss();
            }
        });

        a_builder5.setView(mView5);
        dialog3 = a_builder5.create();
        dialog3.show();


    }


    /**
     * A non-cancelable chooser that stores "3", "4" or "5" in Config.Matrix and closes at the
     * first choice.
     */
    public void showMatrixAlert() {

        AlertDialog.Builder a_builder6 = new AlertDialog.Builder(HomeActivity.this);
        a_builder6.setCancelable(false);

        View mView6 = getLayoutInflater().inflate(R.layout.matrix_alert, null);

        RadioButton col3Btn = (RadioButton) mView6.findViewById(R.id.radio3col);
        RadioButton col4Btn = (RadioButton) mView6.findViewById(R.id.radio4col);
        RadioButton col5Btn = (RadioButton) mView6.findViewById(R.id.radio5col);


        col3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Config.Matrix = "3";

                dialog4.dismiss();

            }
        });

        col4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Config.Matrix = "4";
                dialog4.dismiss();

            }
        });

        col5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Config.Matrix = "5";
                dialog4.dismiss();

            }
        });

        a_builder6.setView(mView6);
        dialog4 = a_builder6.create();
        dialog4.show();

    }

    /**
     * Swaps the locale in the app resources' configuration. Only strings fetched afterwards
     * change, which is why callers set labels after it or restart the activity.
     */
    public void setLocale(String language) {

        myLocale = new Locale(language);

        Resources res = getResources();

        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // The code is passed straight to Locale, so "ar" selects the Arabic resources when the app
        // provides them and falls back to the defaults otherwise.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }


    /**
     * Compares the installed versionCode with the latest version the server lists for the driver
     * app. When the installed one is lower, it shows the non-cancelable update prompt.
     */
    private class GetVersionCode extends AsyncTask {

        /**
         * Stays null when the request or the parse fails, which suppresses the prompt.
         */
        Double newVersion = null;

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(HomeActivity.this, "",
                    getResources().getString(
                            R.string.checking_for_updates), true,
                    false);

        }

        @Override
        protected Object doInBackground(Object[] params) {

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String inputJson = null;


            Log.e("url", Config.ip + "Settings_api/" + "latestVersion/For/driver/os/1");
            // Runs on the worker thread while the progress dialog blocks the screen.
            inputJson = jsonfunctions.makeServiceCall(Config.ip + "Settings_api/" + "latestVersion/For/driver/os/1", Jsonfunctions.GET);


            if (inputJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(inputJson);
                    JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                    updateresponse = jsonObject.getString("responsecode");

                    // With several entries, the last version_code wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject result_arr = jsonArray.getJSONObject(i);

                        newVersion = Double.parseDouble(result_arr.getString("version_code"));


                        Log.e("Picknic DB", "Data Inserted");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

                cc.showAlertWithTitle(getResources().getString(R.string.slow_internet), getResources().getString(R.string.slow_internet));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }


            // If the package lookup fails, pInfo stays null and no comparison is made.
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Double currentVersion = 0.00;
            if (newVersion != null && pInfo != null) {
                currentVersion = (double) pInfo.versionCode;

                // For example, installed 14 and server "15" gives 14.0 < 15.0, so the prompt
                // appears. An equal or newer install only logs.
                if (currentVersion < newVersion) {
                    showAlertForUpdate();
                } else {
                    Log.e("UptoDate", "uptoDate");
                }

            }

            Log.d("update", "Current version " + currentVersion + "playstore version " + newVersion);


        }
    }

    ///////////////resetData////////////

    private class resetData extends AsyncTask {

        /**
         * Asks the server to delete this driver's bus attendance. Only responsecode "1" clears the
         * local trip tables and restarts the screen.
         */
        ProgressDialog authProgressDialog;
        String response1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(HomeActivity.this, "",
                    getResources().getString(R.string.reset), true,
                    false);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                Jsonfunctions jsonfunctions = new Jsonfunctions();
                String inputJson = null;

                Log.e("Deleteurl", Config.ip + "Attendance_api/deleteBusAttendance/driver_id/" + DRIVER_ID);
                // A GET by driver id only; the response code is kept in response1 for
                // onPostExecute.
                inputJson = jsonfunctions.makeServiceCall(Config.ip + "Attendance_api/deleteBusAttendance/driver_id/" + DRIVER_ID, Jsonfunctions.GET);

                if (inputJson != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(inputJson);
                        response1 = jsonObject.getString("responsecode");
                        Log.e("resp", jsonObject.getString("responsecode"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // Written as "1".equals so that a null response1, left by a failed request, counts as
            // failure.
            if ("1".equals(response1)) {
                try {
                    // Clearing TRIP_TYPE and the day's status rows makes the restarted screen ask
                    // for a trip again and treat the next Start as the first of the day.
                    db.delete("DriverAttendance", null, null);
                    db.delete("ArrivalStatus", null, null);
                    db.delete("Trip_Status", null, null);
                    db.delete("TRIP_TYPE", null, null);
                    Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                Toast.makeText(HomeActivity.this, "UNABLE TO RESET", Toast.LENGTH_SHORT).show();

            }


        }
    }

    //////////////markdriverAttendance////////////////////////////

    public void markdriverAttendance() {

        // Records the driver as present once per day. Only when there is no 'Sent' row for today
        // and this driver does it replace the table with today's row and post in_status 1 with the
        // current time. Runs on the worker thread of SendArrivalDepartureToServer.
        try {

            // DRIVER_ID and Today form the once-per-day key. A new day or a different driver
            // passes the check again.
            Cursor cursor = db.rawQuery("SELECT * FROM DriverAttendance WHERE Date=? AND DriverId=? AND Status='Sent'",
                    new String[]{Today, String.valueOf(DRIVER_ID)});
            if (cursor.getCount() == 0)

            {
                String in_status = "1";
                String out_status = "0";


                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String currentDateandTime = sdf.format(new Date());


                String InTime = currentDateandTime.toString();
                String OutTime = "0";

                // The table keeps one row. The row is written before the POST, so a failed POST is
                // not resent that day.
                db.delete("DriverAttendance", null, null);

                ContentValues values = new ContentValues();
                values.put("Date", Today);
                values.put("DriverId", DRIVER_ID);
                values.put("InTime", InTime);
                values.put("Status", "Sent");
                db.insert("DriverAttendance", null, values);

                try {

                      // The name and the time are URL-encoded, so "07:05 AM" goes as "07%3A05+AM".
                      // out_time is the literal "0".
                      String inputJson = cc.sendPostData("Attendance_api/staffAttendance",
                            "att_date=" + Today +
                                    "&att_month=" + Month +
                                    "&emp_id=" + DRIVER_ID +
                                    "&emp_name=" + URLEncoder.encode(DRIVER_NAME, "UTF-8") +
                                    "&in_status=" + in_status +
                                    "&in_time=" + URLEncoder.encode(InTime, "UTF-8") +
                                    "&out_status=" + out_status +
                                    "&out_time=" + OutTime

                    );

                    Log.e("DriverAttendance_Url", String.valueOf(inputJson));
                    if (inputJson != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(inputJson);

                            String responseCode = jsonObject.getString("responsecode");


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
            cursor.close();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * The only button opens this package's store page in the store app, falling back to the web
     * page when no app handles the market scheme.
     */
    public void showAlertForUpdate() {

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.Alert));
        builder.setMessage(R.string.update_app);
        builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                // The package name is the app's own id, used to build both store addresses below.
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * The first-start-of-the-day path from the Start button. A progress dialog covers the three
     * server calls, and the same navigation as the direct path follows on the UI thread.
     */
    private class SendArrivalDepartureToServer extends AsyncTask {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(HomeActivity.this, "",
                    getResources().getString(R.string.starting_Trip),
                    true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                // All three calls run inside one try, so an exception escaping one skips the ones
                // after it.
                postArrivalDeparture();

                sendEtaToParent();

                markdriverAttendance();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            try {

                // The first pending stop decides the screen: the manual trip screen with the
                // location service, or, for a drop whose first pending stop is the school, the
                // school pop-up. TRIP_TYPE is the value the Start handler re-read.
                Cursor cursor = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    Log.e("Student Id", cursor.getString(cursor.getColumnIndex("user_id")));

                    String studentid = cursor.getString(cursor.getColumnIndex("user_id"));

                    Config.firstAlertFlag = true;
                    String latitude = "", longitude = "";
                    latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    longitude = cursor.getString(cursor.getColumnIndex("langitude"));
                    int currentstudent_stop_num = cursor.getInt(cursor.getColumnIndex("stop_number"));
                    if (currentstudent_stop_num != 0) {
                        Config.Current_Student = currentstudent_stop_num;
                    } else {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.school), Toast.LENGTH_SHORT).show();
                    }

                    Log.e("StudentPassedEmil", String.valueOf(cursor.getInt(cursor.getColumnIndex("stop_number"))));

                    if (TRIP_TYPE.equalsIgnoreCase("Pick Up")) {
                        SendLocationDataService.locationcheck = false;
                        Intent intent = new Intent(HomeActivity.this, SendLocationDataService.class);
                        ContextCompat.startForegroundService(HomeActivity.this, intent);

                        String LocationVal = latitude + "," + longitude;

                        Intent tripManually = new Intent(HomeActivity.this, TripManualActivtiy.class);

                        startActivity(tripManually);
                        finish();
                    } else {

                        if (studentid.equals("0")) {
                            Intent tripManually = new Intent(HomeActivity.this, SchoolLocationPopUpActivity.class);

                            startActivity(tripManually);
                            finish();
                        } else {
                            SendLocationDataService.locationcheck = false;
                            Intent intent = new Intent(HomeActivity.this, SendLocationDataService.class);
                            ContextCompat.startForegroundService(HomeActivity.this, intent);

                            String LocationVal = latitude + "," + longitude;

                            Intent tripManually = new Intent(HomeActivity.this, TripManualActivtiy.class);

                            startActivity(tripManually);
                            finish();
                        }

                    }


                } else {
                    AlertDialog.Builder a_builder = new AlertDialog.Builder(HomeActivity.this);
                    a_builder.setTitle(getResources().getString(R.string.Alert));
                    a_builder.setMessage(getResources().getString(R.string.trip_complete));

                    a_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    a_builder.setIcon(R.mipmap.alert);
                    AlertDialog alert_dialog = a_builder.create();
                    alert_dialog.show();
                }
                cursor.close();

            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e));
            }
        }
    }

    ////////////sendEtaToParent//////////

    private void sendEtaToParent() {

        // Asks the server to trigger the near-arrival alerts for this bus, route and trip, sending
        // the trip type as "1" for pick-up and "2" otherwise. The responsecode is kept in the
        // response field.
        try {
            String TRIP_TYPE_ = "";

            String Route_Id = "";
            Cursor cursorDriverCheck = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
            if (cursorDriverCheck.getCount() != 0) {
                cursorDriverCheck.moveToFirst();

                // TRIP_TYPE_ and Route_Id stay empty when DRIVER_LOGIN has no row, and the request
                // is still sent.
                if (TRIP_TYPE.equalsIgnoreCase("Pick Up")) {
                    PICKROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("PICKROUTE"));
                    Route_Id = PICKROUTE;
                    TRIP_TYPE_ = "1";
                } else {
                    DROPROUTE = cursorDriverCheck.getString(cursorDriverCheck.getColumnIndex("DROPROUTE"));
                    Route_Id = DROPROUTE;
                    TRIP_TYPE_ = "2";
                }
            }
            cursorDriverCheck.close();

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String inputJson = null;
            String Url = BUS_ID;

            Log.e("url", Config.ip + "BusCoordinates_api/" + "triggerNearAlert/bus_id/" + Url + "/route_id/" + Route_Id + "/trip_type/" + TRIP_TYPE_);
            // BUS_ID is the field value, not re-read from DRIVER_LOGIN here.
            inputJson = jsonfunctions.makeServiceCall(Config.ip + "BusCoordinates_api/" + "triggerNearAlert/bus_id/" + Url + "/route_id/" + Route_Id + "/trip_type/" + TRIP_TYPE_, Jsonfunctions.GET);
            Log.e("Json", inputJson);
            if (inputJson != null) {
                try {

                    JSONObject jsonObject = new JSONObject(inputJson);


                    // Only the code is stored; nothing else in the body is read.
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

    //////////////DownloadFileAsync Async Task //////////////////////////////////

    class DownloadFileAsync extends AsyncTask<String, String, String> {

        /**
         * Downloads the photos of every stop row into Config.ImgPath behind a non-cancelable
         * progress dialog, then reports completion in a toast.
         */
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(HomeActivity.this, "",
                    getResources().getString(R.string.donload_image), true,
                    false);

            // mkdir creates only the last folder level. The folder is checked again for each
            // photo.
            File file = new File(Config.ImgPath);
            if (!file.exists()) {
                file.mkdir();
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            String PhotoName = null;
            File ImageUrl = null;
            int lenghtOfFile;
            try {
                // Walks every stop row. A photo is fetched only when its name is non-empty, is not
                // the text "null" and is not yet in ImgPath, so repeated runs download only what
                // is missing.
                Cursor cursor = db.rawQuery("SELECT * FROM StudentLocationDetails", null);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    do {
                        PhotoName = cursor.getString(cursor.getColumnIndex("photo"));
                        if (PhotoName != null && !PhotoName.equals("") && !PhotoName.isEmpty()) {

                            ImageUrl = new File(Config.ImgPath + PhotoName);
                            Log.e("ImageThere", "ImageThere");

                        } else {
                            ImageUrl = null;
                        }
                        // ImageUrl is non-null only when PhotoName is non-empty, so the remaining
                        // tests on PhotoName cannot meet a null.
                        if (ImageUrl != null && !ImageUrl.exists() && !PhotoName.equals("null") && !PhotoName.equals("") && !PhotoName.equals(null)) {
                            File folder = new File(Config.ImgPath);
                            if (!folder.exists()) {
                                folder.mkdir();
                            }

                            File outputFile = new File(folder, PhotoName);
                            // Names from the server are joined onto the folder, so a name such as
                            // "../x.jpg" would land outside it. Such names are logged and skipped,
                            // and continue in a do-while still runs moveToNext.
                            if (!isInsideFolder(folder, outputFile)) {
                                Log.e("NAME", "Skipped photo: " + PhotoName);
                                continue;
                            }

                            // The first connection only reads the content length for the log. The
                            // download itself opens the stream again.
                            URL url = new URL(Config.student_image_ip + PhotoName);
                            URLConnection conection = url.openConnection();
                            conection.connect();
                            lenghtOfFile = conection.getContentLength();

                            Log.e("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                            Log.e("NAME", PhotoName);
                            // Both streams are closed however the copy ends, and a photo cut off
                            // mid-way is not kept.
                            try (InputStream input = new BufferedInputStream(url.openStream());
                                 OutputStream output = new FileOutputStream(outputFile)) {

                                byte data[] = new byte[1024];

                                long total = 0;

                                while ((lenghtOfFile = input.read(data)) != -1) {
                                    total += lenghtOfFile;
                                    // publishing the progress....

                                    int progress = (int) ((total * 100) / count);
                                    publishProgress("" + progress);
                                    output.write(data, 0, lenghtOfFile);
                                }

                                output.flush();
                            } catch (IOException e) {
                                outputFile.delete();
                                // Rethrowing ends the whole loop through the outer catch, so the
                                // photos after a failed one wait for the next run.
                                throw e;
                            }
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Compares canonical paths, which resolve ".." and links. The separator is appended so
         * that a sibling such as "/data/imgs2/a.jpg" does not pass as inside "/data/imgs".
         */
        private boolean isInsideFolder(File folder, File target) throws IOException {
            String base = folder.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }

        @Override
        protected void onPostExecute(String result) {
            if (authProgressDialog != null)
                authProgressDialog.dismiss();
            // The completion toast shows even when some downloads failed.
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.donload_complete), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the request from onCreate, code 1. Only the first result, for READ_EXTERNAL_STORAGE,
     * picks the message: granted shows a toast, and anything else shows the cannot-capture alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(HomeActivity.this, "Permission Granted.", Toast.LENGTH_SHORT).show();
            } else {
                cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.cant_capture));
            }
        }
    }
}
