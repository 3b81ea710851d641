/*
 * Runs a manual trip screen where the driver marks students on a pick-up or drop trip by tapping
 * cards in a zoomable grid, with a side list of numbered stops and a TripMapBelow fragment
 * underneath. All trip state lives in a local SQLite database: onCreate reads the driver and trip
 * type, and StudentLocationDetails rows with Status '1' count as still to be handled, so each mark
 * or reset moves a student out of or back into that set. Every mark also updates StudentAttendance
 * and starts AttendanceMarkingService 20 seconds later. When a drop mark leaves no pending rows,
 * background tasks run in sequence: arrival/departure and driver attendance are posted, then, on
 * response code "1", the final attendance upload, which on success clears the trip tables and
 * closes the task. Fields such as responseCode, alertresponse, lastresponse and responses carry
 * each background result to the UI-thread handler that reads it.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.AttendanceMarkingService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.CursorRecyclerViewAdapter;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TripManualActivtiy extends FragmentActivity{

    LocationCheck lc;
    /**
     * Adapter for the main student grid over the union cursor built in onCreate; adapter2 drives
     * the side stop list and is replaced with a new instance on every callSideScroll.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.Adapter adapter2;
    /**
     * recyclerView is the main card grid and recyclerView2 the vertical side list of stops.
     */
    RecyclerView recyclerView;
    RecyclerView recyclerView2;
    RelativeLayout activtiyframe2;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.LayoutManager layoutManager2;
    /**
     * startAnimation is the blink on the current stop in the side list and startedAnimation the
     * blink on a parent-absent card. Each load overwrites the field, so the cancel checks in the
     * adapters only ever see the most recently started blink.
     */
    Animation startAnimation,startedAnimation;
    /**
     * The only timer is created while binding a parent-absent card, and the duration is set to
     * 10000 just before, so the 60000 start value is never used by a running timer.
     */
    private CountDownTimer countDownTimer;
    private long timeCountInMilliSeconds = 60000;
    /**
     * Opened in onCreate and opened again in onStart, which replaces both fields each time the
     * activity starts.
     */
    DatabaseAdapter TMdbh;
    SQLiteDatabase TMdb;
    RelativeLayout alertbutton_frame;
    TextToSpeech textToSpeech;
    /**
     * Gate on the alert button: set true once an alert task is started and set false again 30
     * seconds after its reply, so taps in between are ignored.
     */
    boolean alertsend = false;
    /**
     * Response code of the final attendance upload, written in the background and read by
     * sendFinalAttendance.onPostExecute. It starts empty, so with no reply the first upload goes
     * to the retry prompt.
     */
    String lastresponse = "";

    /**
     * The three grid managers show 3, 4 and 5 columns. onScale compares mCurrentLayoutManager with
     * them by identity to decide the next step, so they must be created once and reused.
     */
    private RecyclerView.LayoutManager mCurrentLayoutManager;
    private GridLayoutManager mGridLayoutManager1;
    private GridLayoutManager mGridLayoutManager2;
    private GridLayoutManager mGridLayoutManager3;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Ids collected by the alert click, joined into one comma list by sendAlert and cleared after
     * the reply.
     */
    ArrayList<String> StudentsToAlert;


    CommonClass cc;
    boolean locmode = false;
    /**
     * Column count of the active grid manager, kept in step with mCurrentLayoutManager by onScale
     * and read at bind time to choose text size and name length.
     */
    int matrix = 3;
    /**
     * Zero-based position of the current stop, Config.Current_Student minus one. RecyclerAdapter2
     * compares it with each row's stop_number minus one to pick the current, passed or upcoming
     * styling.
     */
    static int Current_Student;
    /**
     * From the first TRIP_TYPE row. Most branches compare it case-insensitively with "Pick Up",
     * the grid and side-list styling compare with "Drop", and sendingFinalAtt compares with "Pick
     * Up" case-sensitively.
     */
    String Trip_Type = "";
    String response = "";
    /**
     * Response code of postLocation, read by sendNewLocationToServer.onPostExecute. alert_type
     * holds "1" or "2" for the alert being sent, and alertresponse the reply code of sendAlert.
     */
    String responses = "";
    String alert_type = "";
    String alertresponse = "";

    /** Never raised: each card counts its own taps in its holder. */
    int i = 0;
    /** The side list's cursor, closed when the list is rebuilt. */
    Cursor sidecursor;
    /**
     * Filled from the first DRIVER_LOGIN row in onCreate and left empty when that table has no
     * rows.
     */
    String Driver_Id = "";
    String Bus_Id ="";
    String DRIVER_NAME ="";
    String BUS_NO = "";
    /**
     * Response code of postArrivalDeparture. SendArrivalDepartureToServer starts the final upload
     * only when it equals "1".
     */
    String responseCode = "";

    /**
     * Today is year-month-day and Month the full English month name. Both are fixed in onCreate
     * and sent with attendance and arrival data.
     */
    String Today = "";
    String Month = "";

    /**
     * Route ids for the two trip kinds. The uploads pick one by Trip_Type, and
     * postArrivalDeparture reloads the matching one from DRIVER_LOGIN.
     */
    String PICKROUTE = "";
    String DROPROUTE = "";

    /**
     * user_id of the first pending student found by the alert click.
     */
    String userId = "";

    /**
     * Opens the database, loads driver and trip state, then wires the alert button, the side list
     * and the grid. callSideScroll must run before the grid is built, because it sets
     * Config.Current_Student from the first pending row and the grid reads that value to choose
     * where to scroll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_manual_activtiy);
        // Keeps the display on during the trip. onPause and onStop clear the flag and onResume
        // adds it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TMdbh = new DatabaseAdapter(this);
        TMdb = TMdbh.getWritableDatabase();
        cc = new CommonClass(this);
        lc = new LocationCheck(this);
        recyclerView2 = (RecyclerView) this.findViewById(R.id.stud_recyc_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_stdent);
        activtiyframe2 = (RelativeLayout) this.findViewById(R.id.activtiyframe2);
        alertbutton_frame = (RelativeLayout) this.findViewById(R.id.alertbutton_frame);

        // Set to "Manual" while this screen is active, and reset to "" on destroy, on leaving with
        // the back button, and before opening QrCode.
        Config.ScreenType = "Manual";
        // Only the first row is read. With an empty table the driver fields stay empty strings and
        // the uploads send them empty.
        Cursor driver = TMdb.rawQuery("SELECT * FROM DRIVER_LOGIN",null);
        if(driver.getCount() != 0 ){
            driver.moveToFirst();
            Driver_Id = driver.getString(driver.getColumnIndex("DRIVER_ID"));
            Bus_Id = driver.getString(driver.getColumnIndex("BUS_ID"));
            DRIVER_NAME = driver.getString(driver.getColumnIndex("DRIVER_NAME"));
            BUS_NO = driver.getString(driver.getColumnIndex("BUS_NO"));

            PICKROUTE = driver.getString(driver.getColumnIndex("PICKROUTE"));
            DROPROUTE = driver.getString(driver.getColumnIndex("DROPROUTE"));
        }
        driver.close();


        // Only the first TRIP_TYPE row is used. With none, Trip_Type stays "" and every "Pick Up"
        // test treats the trip as a drop.
        Cursor bus = TMdb.rawQuery("SELECT * FROM TRIP_TYPE",null);
        if(bus.getCount() != 0){
            bus.moveToFirst();
            Trip_Type = bus.getString(bus.getColumnIndex("TripType"));
        }
        bus.close();

        // Location services are checked on create and again in onStart, and a settings prompt is
        // shown when they are off.
        locmode = CommonClass.isLocationEnabled();
        if(!locmode){
            cc.showGPSSettingsAlert();

        }

        // The language is set only when initialisation does not report ERROR. The engine speaks
        // the alert result in SendAlertToParent.
        textToSpeech=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });

        // Formatted with Locale.ENGLISH so the digits are ASCII whatever the device language.
        Today = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).format(new Date());

        Calendar calendar = Calendar.getInstance();

        Month = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(calendar.getTime());
        Log.e("Today",Month);

        /* For Showing Map*/
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Puts the TripMapBelow fragment into activtiyframe2. Each mark calls its static
        // SetStudentCount.
        ft.replace(R.id.activtiyframe2, new TripMapBelow());
        ft.commit();

        // Alerts parents for the first pending row with user_id not 0. With valid bus and student
        // coordinates, a bus within Config.checkdistance metres of that student sends type "2",
        // otherwise type "1". In both cases every pending student within checkdistance of that
        // first student is added. When either position is missing, only the first student is
        // alerted with type "1". The first student is in the same query at distance 0, so it is
        // included whenever checkdistance is positive.
        alertbutton_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set true only after an alert has been started, so repeated taps during a send
                // and the 30-second wait after it do nothing.
                if (!alertsend) {
                    StudentsToAlert = new ArrayList<>();
                    // The first row returned is taken as the next student. The query has no ORDER
                    // BY, so that is whatever row SQLite returns first.
                    Cursor alertcursor = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != 0", null);

                    if (alertcursor.getCount() != 0) {
                        alertcursor.moveToFirst();

                        userId = alertcursor.getString(alertcursor.getColumnIndex("user_id"));
                        String Latitude = alertcursor.getString(alertcursor.getColumnIndex("latitude"));
                        String Longitude = alertcursor.getString(alertcursor.getColumnIndex("langitude"));

                        // One array is reused for every distanceBetween call. results[0] holds the
                        // latest distance in metres.
                        float[] results = new float[1];
                        // A position counts as missing when it is empty, the text "null", or
                        // exactly "0.00". Other zero spellings such as "0" pass the check and are
                        // parsed as numbers.
                        if (!Config.CurrentLat.equals("") && !Config.CurrentLong.equals("") && !Config.CurrentLat.equalsIgnoreCase("null") && !Config.CurrentLong.equalsIgnoreCase("null") && !Latitude.equalsIgnoreCase("null") && !Longitude.equalsIgnoreCase("null") && !Latitude.equals("0.00") && !Longitude.equals("0.00")) {
                            // distance in meter
                            Location.distanceBetween(Double.valueOf(Config.CurrentLat), Double.valueOf(Config.CurrentLong), Double.valueOf(Latitude), Double.valueOf(Longitude), results);

                            // Example: with checkdistance 300 and the bus 120 m from the student,
                            // this branch sends type "2". At 450 m the else branch sends type "1".
                            if (results[0] < Config.checkdistance) {
                                // sendbroadcast
                                Cursor NearByCursor = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != 0", null);
                                if (NearByCursor.getCount() != 0) {
                                    NearByCursor.moveToFirst();
                                    do {
                                        // loop through nearby students
                                        String Latitude1 = NearByCursor.getString(NearByCursor.getColumnIndex("latitude"));
                                        String Longitude1 = NearByCursor.getString(NearByCursor.getColumnIndex("langitude"));

                                        if (!Config.CurrentLat.equals("") && !Config.CurrentLong.equals("") && !Config.CurrentLat.equalsIgnoreCase("null") && !Config.CurrentLong.equalsIgnoreCase("null") &&
                                                !Latitude1.equalsIgnoreCase("null") && !Longitude1.equalsIgnoreCase("null") && !Latitude1.equals("0.00") && !Longitude1.equals("0.00")) {

                                            // Neighbours are measured from the first student's
                                            // stop, not from the bus.
                                            Location.distanceBetween(Double.valueOf(Latitude), Double.valueOf(Longitude), Double.valueOf(Latitude1), Double.valueOf(Longitude1), results);

                                            if (results[0] < Config.checkdistance) {
                                                // sendbroadcast
                                                StudentsToAlert.add(NearByCursor.getString(NearByCursor.getColumnIndex("user_id")));
                                            }
                                        }
                                    }
                                    while (NearByCursor.moveToNext());
                                }
                                // The alert task runs after the list is complete; sendAlert reads
                                // StudentsToAlert on the background thread.
                                alert_type = "2";
                                new SendAlertToParent(alert_type).execute();

                            } else {
                                // alert the students stopping near the first pending student
                                Cursor NearByCursor = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != 0", null);
                                if (NearByCursor.getCount() != 0) {
                                    NearByCursor.moveToFirst();
                                    do {
                                        // loop through nearby students
                                        String Latitude1 = NearByCursor.getString(alertcursor.getColumnIndex("latitude"));
                                        String Longitude1 = NearByCursor.getString(alertcursor.getColumnIndex("langitude"));

                                        if (!Latitude.equalsIgnoreCase("null") && !Latitude.equalsIgnoreCase("null") && !Latitude.equals("0.00") && !Latitude.equals("0.00") && !Latitude1.equalsIgnoreCase("null") && !Longitude1.equalsIgnoreCase("null") && !Latitude1.equals("0.00") && !Longitude1.equals("0.00")) {
                                            Location.distanceBetween(Double.valueOf(Latitude), Double.valueOf(Longitude), Double.valueOf(Latitude1), Double.valueOf(Longitude1), results);
                                            if (results[0] < Config.checkdistance) {
                                                // send broadcast
                                                StudentsToAlert.add(NearByCursor.getString(NearByCursor.getColumnIndex("user_id")));
                                            }
                                        }

                                    }
                                    while (NearByCursor.moveToNext());
                                }

                                alert_type = "1";

                                new SendAlertToParent(alert_type).execute();

                            }
                        } else {
                            // Without usable coordinates no neighbours are searched; the list
                            // holds just this student.
                            StudentsToAlert.add(userId);
                            alert_type = "1";

                            new SendAlertToParent(alert_type).execute();

                            // current or student location is missing
                        }

                        // Only reached when a pending student was found. With none the toast shows
                        // and alertsend stays false.
                        alertsend = true;
                    } else {
                        // no_students_to_alert is shown when no row has Status '1' and a non-zero
                        // user_id.
                        Toast.makeText(TripManualActivtiy.this, getResources().getString(R.string.no_students_to_alert), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        /* ************* For The Side Stop List ************** */
        callSideScroll();
        /* ********** For The Main Student Grid ************** */
        Cursor cursor = TMdb.rawQuery("SELECT *,stop_number AS SN FROM StudentLocationDetails " +
                " UNION ALL SELECT *,stop_number AS SN FROM StudentOnLeaveDetail ORDER BY SN", null);
        // The grid unions StudentLocationDetails with StudentOnLeaveDetail, ordered by
        // stop_number, so leave rows appear among the stops. UNION ALL with SELECT * needs both
        // tables to have the same column count. The cursor stays open as the adapter's data.
        if(cursor.getCount() != 0 ){
            cursor.moveToFirst();

            Log.e("CursorCount",String.valueOf(cursor.getCount()));
            // All three managers are built up front so onScale can switch between the same
            // instances. The grid opens at 3 columns.
            mGridLayoutManager1 = new GridLayoutManager(this,3 );
            mGridLayoutManager2 = new GridLayoutManager(this,4 );
            mGridLayoutManager3 = new GridLayoutManager(this,5 );
            adapter = new RecyclerAdapter(this, cursor);
            mCurrentLayoutManager = mGridLayoutManager1;
            recyclerView.setLayoutManager(mCurrentLayoutManager);
            // Up to 30 off-screen cards are kept bound, so their listeners and blink timers stay
            // attached while they are scrolled away.
            recyclerView.setItemViewCacheSize(30);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            recyclerView.setAdapter(adapter);
            // Acts only when the fingers are more than 200 px apart and over 200 ms have passed
            // since the previous scale event. A shrinking span, by more than 1 px, steps 3 to 4 to
            // 5 columns, and a growing span steps back. For example, a span of 400 after 420 gives
            // -20, so 3 columns become 4. At 3 or 5 columns nothing changes and false is returned,
            // so the detector keeps accumulating movement.
            mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
                @Override
                public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

                    if(scaleGestureDetector.getCurrentSpan() > 200 && scaleGestureDetector.getTimeDelta() > 200)
                    {
                        if(scaleGestureDetector.getCurrentSpan() - scaleGestureDetector.getPreviousSpan() < -1)
                        {
                            if (mCurrentLayoutManager == mGridLayoutManager1) {
                                mCurrentLayoutManager = mGridLayoutManager2;
                                recyclerView.setLayoutManager(mGridLayoutManager2);
                                matrix= 4;
                                return true;

                            } else if (mCurrentLayoutManager == mGridLayoutManager2) {
                                mCurrentLayoutManager = mGridLayoutManager3;
                                recyclerView.setLayoutManager(mGridLayoutManager3);
                                matrix = 5;
                                return true;
                            }
                        }
                        else
                        if(scaleGestureDetector.getCurrentSpan()- scaleGestureDetector.getPreviousSpan() > 1)
                        {
                            if (mCurrentLayoutManager == mGridLayoutManager3) {
                                mCurrentLayoutManager = mGridLayoutManager2;
                                recyclerView.setLayoutManager(mGridLayoutManager2);
                                matrix = 4;
                                return true;

                            } else if (mCurrentLayoutManager == mGridLayoutManager2) {
                                mCurrentLayoutManager = mGridLayoutManager1;
                                recyclerView.setLayoutManager(mGridLayoutManager1);
                                matrix = 3;
                                return true;
                            }
                        }
                    }


                    return false;

                }
            });
            // Every touch is passed to the pinch detector. Returning false leaves the event to the
            // grid, so scrolling and card taps still work.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    /* ******** Pinch Gesture for Zoom In and Zoom Out ****************** */
                    mScaleGestureDetector.onTouchEvent(motionEvent);
                    return false;
                }
            });

            // Config.Current_Student holds a one-based stop number; subtracting one gives the grid
            // position. For example, stop 4 scrolls to position 3.
            Current_Student = Config.Current_Student;
            Current_Student--;
            Log.e("Current Student",String.valueOf(Current_Student));
            recyclerView.scrollToPosition(Current_Student);
            adapter.notifyDataSetChanged();

        }
        else
        {
            // An empty union means no students and no leave rows for this trip.
            Toast.makeText(TripManualActivtiy.this,getResources().getString(R.string.school),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Marks as cluster "C1" each pending, unclustered student whose stop lies within
     * Config.checkdistance of the first such row. The reference row's own id and rows of its
     * user_type are excluded by the inner query. The work runs only when a current longitude is
     * known.
     */
    private void checkClusters() {
        Log.e("Inside Cluster","CLuster");

        if(!Config.CurrentLong.equals("") && !Config.CurrentLong.equals("")){
            // loop each student and check for cluster based on Config cluster distance
            Cursor idcursor1 = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != 0 AND cluster =0", null);
            if(idcursor1.getCount() != 0 )
            {
                idcursor1.moveToFirst();
                String userid = idcursor1.getString(idcursor1.getColumnIndex("user_id"));
                String Lat0 = idcursor1.getString(idcursor1.getColumnIndex("latitude"));
                String Lng0 = idcursor1.getString(idcursor1.getColumnIndex("langitude"));
                String usertype = idcursor1.getString(idcursor1.getColumnIndex("user_type"));
                do{
                    // Parameters bind the reference id and user_type, so the query text does not
                    // change with the values.
                    Cursor idcursor = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != 0 AND cluster =0 AND user_id != ? AND user_type != ?", new String[]{userid, usertype});
                    if(idcursor.getCount() != 0 )
                    {
                        idcursor.moveToFirst();

                        do {
                            // loop through nearby students
                            String Id = idcursor.getString(idcursor.getColumnIndex("user_id"));

                            String Latitude = idcursor.getString(idcursor.getColumnIndex("latitude"));
                            String Longitude = idcursor.getString(idcursor.getColumnIndex("langitude"));
                            String userType = idcursor.getString(idcursor.getColumnIndex("user_type"));

                            // The text coordinates are parsed here. A value that is not a number
                            // throws out of this method, because only checkItsNearOrNot catches.
                            checkItsNearOrNot(Double.valueOf(Lat0), Double.valueOf(Lng0), Double.valueOf(Latitude), Double.valueOf(Longitude),Id,userType);

                        } while (idcursor.moveToNext());
                    }
                    idcursor.close();
                }while (idcursor1.moveToNext());

                idcursor1.close();
            }

        }
    }

    /**
     * Computes the distance in metres and, when it is under Config.checkdistance, writes cluster
     * "C1" on the row matching both user_id and user_type. The grid and side list then colour that
     * row with the cluster1 styling. Any exception is printed and ignored.
     */
    void checkItsNearOrNot(double Lat0, double lng0, double Latitude, double Longitude, String userid,String user_type) {
        try {
            float[] results = new float[1];
            Location.distanceBetween(Lat0, lng0, Latitude,
                    Longitude, results);
            if (results[0] < Config.checkdistance) {
                //Have to Update in db as cluster
                ContentValues cv = new ContentValues();
                cv.put("cluster", "C1");
                TMdb.update("StudentLocationDetails", cv,
                        "user_id=? AND user_type=?", new String[]{userid, user_type});
                Log.e("Updated Cluster","updated");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the end-of-trip chain once no row has Status '1'. It runs only when online; offline,
     * the internet alert is shown and nothing is sent. Only the drop branch of a tap calls it, so
     * a pickup trip never ends here.
     */
    public void CheckIfLastStudent(){
        try {
            Cursor Remainingidcursos = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
            if(Remainingidcursos.getCount() == 0 ){
                // The connectivity check happens before the task is created, so
                // SendArrivalDepartureToServer always starts with a network.
                if(cc.isOnline()){
                    /* Send Arrival and Departure*/
                    new SendArrivalDepartureToServer().execute();
                }
                else {
                    cc.showAlertForInternet();
                }
                Remainingidcursos.close();
            }
        } catch (Exception ex){
            // Any exception is shown to the driver as a toast with its text.
            Toast.makeText(TripManualActivtiy.this,String.valueOf(ex),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the background thread of SendArrivalDepartureToServer and leaves the reply code in
     * responseCode. A pickup sends only its end time, as "now". A drop sends the pickup start and
     * end and the drop start from the first BusTimings row, with its end as "now". Each missing
     * time is sent as "0".
     */
    private void postArrivalDeparture() {
        Log.e("InsideArrivalDeparture","InsideArrivalDeparture");
        String Route_id= "";
        Cursor driver = TMdb.rawQuery("SELECT * FROM DRIVER_LOGIN",null);
        if(driver.getCount() != 0 ){
            driver.moveToFirst();
            // The route id is reloaded from DRIVER_LOGIN and also written back into PICKROUTE or
            // DROPROUTE. With no driver row, Route_id is sent empty.
            if(Trip_Type.equalsIgnoreCase("Pick Up")){
                PICKROUTE = driver.getString(driver.getColumnIndex("PICKROUTE"));
                Route_id = PICKROUTE;
            }else {
                DROPROUTE = driver.getString(driver.getColumnIndex("DROPROUTE"));
                Route_id = DROPROUTE;
            }
        }
        String Date1;
        String PickUpStart = "";
        String PickUpEnd = "";
        String DropStart = "";
        String DropEnd = "";
        // 12-hour time with AM/PM in English, for example "08:15 AM". It is URL-encoded below
        // because it holds a colon and a space, becoming "08%3A15+AM".
        Date1 = (new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date())).toString();
        Log.e("InsideArrivalDeparture","InsideArrivalDeparture");
        if (Trip_Type.equalsIgnoreCase("Pick Up")){
            PickUpStart = "0";
            PickUpEnd = Date1;
            DropStart = "0";
            DropEnd = "0";
        }
        else{
            // Drop trips read the earlier times stored in BusTimings. That table is cleared only
            // after a drop upload succeeds.
            Cursor timings = TMdb.rawQuery("SELECT * FROM BusTimings", null);
            if (timings.getCount() != 0) {
                timings.moveToFirst();

                PickUpStart = timings.getString(timings.getColumnIndex("Pick_Start"));
                PickUpEnd = timings.getString(timings.getColumnIndex("Pick_End"));
                DropStart = timings.getString(timings.getColumnIndex("Drop_Start"));
                DropEnd = Date1;
            } else {
                Log.e("CameHere","Came Here");
                PickUpStart = "0";
                PickUpEnd = "0";
                DropStart = "0";
                DropEnd = Date1;
            }
            timings.close();
        }
        try {

                // Only the times are URL-encoded. Bus, driver and route ids and the date are
                // inserted as they are.
                String Arrival_Url = cc.sendPostData("ArrivalDeparture_api/addArrivalDeparture", "bus_id="+Bus_Id+"&driver_id="+Driver_Id+"&date="+Today+"&pickup_start_time="+ URLEncoder.encode(PickUpStart, "UTF-8")+"&pickup_end_time="+ URLEncoder.encode(PickUpEnd, "UTF-8")+"&drop_start_time="+ URLEncoder.encode(DropStart,"UTF-8")+"&drop_end_time="+URLEncoder.encode(DropEnd,"UTF-8")+"&route_id="+Route_id);

                Log.e("Arrival_Url", String.valueOf(Arrival_Url));

                // A null reply leaves responseCode as it was, and SendArrivalDepartureToServer
                // then decides on that value.
                if (Arrival_Url != null) {
                    try {

                        JSONObject jsonObj = new JSONObject(Arrival_Url);
                        // A missing "responsecode" key leaves responseCode unchanged, and the
                        // caller then offers a retry.
                        responseCode = jsonObj.getString("responsecode");
                        // A drop's stored times are emptied once the server has them, so a retry
                        // sends them again and the next trip cannot reuse them.
                        if (responseCode.equals("1") && !Trip_Type.equalsIgnoreCase("Pick Up")) {
                            TMdb.delete("BusTimings", null, null);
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
     * Rebuilds the side list from scratch. It detaches the old adapter and manager, moves
     * Config.Current_Student to the first pending row's stop, closes the previous cursor and binds
     * a new adapter over all rows. It is called from onCreate, after every mark or reset, and each
     * time a grid card is bound past its early returns.
     */
    public void callSideScroll() {
        Log.e("Called","Side");
        recyclerView2.removeAllViews();
        recyclerView2.removeAllViewsInLayout();
        recyclerView2.setAdapter(null);
        recyclerView2.setLayoutManager(null);
        // The database opened at start is kept, so a rebuild opens no new one.
        if (TMdb == null) {
            TMdbh = new DatabaseAdapter(this);
            TMdb = TMdbh.getWritableDatabase();
        }
        Cursor CurrentId = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'",null);
        // With no pending row, Config.Current_Student keeps its last value, so the list still
        // scrolls to the last current stop.
        if(CurrentId.getCount() !=0){
            CurrentId.moveToFirst();
            Log.e("Here1","Here1");
            int stop_no = CurrentId.getInt(CurrentId.getColumnIndex("stop_number"));
            // A stop_number of 0 leaves the stored stop unchanged.
            if(stop_no != 0){
                Config.Current_Student = stop_no;
            }
        }
        CurrentId.close();
        // The previous list's cursor is closed now that its adapter is gone.
        if (sidecursor != null) {
            sidecursor.close();
        }
        // All rows are listed, not only pending ones, so passed stops stay visible and are
        // coloured by status. There is no ORDER BY, so the order is the table's return order.
        sidecursor = TMdb.rawQuery("SELECT * FROM StudentLocationDetails",null);
        if(sidecursor.getCount() !=0) {
            layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView2.setLayoutManager(layoutManager2);
            adapter2 = new RecyclerAdapter2(this, sidecursor);
            recyclerView2.setAdapter(adapter2);
            // One-based stop to zero-based position, as in onCreate; RecyclerAdapter2 compares
            // against the same value.
            Current_Student = Config.Current_Student;
            Current_Student--;
            Log.e("Current Student", String.valueOf(Current_Student));
            recyclerView2.scrollToPosition(Current_Student);
            adapter2.notifyDataSetChanged();
        }
        else
        {
            Toast.makeText(TripManualActivtiy.this,getResources().getString(R.string.school),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call loads a fresh animation and overwrites startAnimation, so only the last
     * current-stop blink can be cancelled through the field.
     */
    public void startBlinkingAnimation(View v){
        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.blinking_animation);
        v.startAnimation(startAnimation);
    }

    /**
     * Same as startBlinkingAnimation, for parent-absent cards, using the separate startedAnimation
     * field.
     */
    public void startAbsentBlinkingAnimation(View v){
        startedAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.blinking_animation);
        v.startAnimation(startedAnimation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag while paused lets the screen sleep; onResume restores it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // ScreenType is set back to "Manual" on return, since opening QrCode clears it.
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Config.ScreenType = "Manual";
    }

    /**
     * Reopens the database on every start and replaces TMdb. On first launch this runs right after
     * onCreate, so the grid's queries use the handle opened here. Location is rechecked too, so
     * returning from settings with GPS still off prompts again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Config.ScreenType = "Manual";
        TMdbh = new DatabaseAdapter(this);
        TMdb = TMdbh.getWritableDatabase();
        Log.e("OnStart","OnStart");
        locmode = CommonClass.isLocationEnabled();
        Config.ScreenType = "Manual";
        if(!locmode){
            cc.showGPSSettingsAlert();

        }
    }



    /**
     * ScreenType is cleared here so other code reading Config no longer sees this screen as
     * active.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Config.ScreenType = "";
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * With pending students, asks before leaving. Yes opens HomeActivity without finishing this
     * screen, and No only closes the dialog. With none pending, it goes home, finishes and clears
     * ScreenType.
     */
    @Override
    public void onBackPressed() {
        Cursor cursor = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
        if(cursor.getCount() != 0 ){
            AlertDialog.Builder builder = new AlertDialog.Builder(TripManualActivtiy.this);
            builder.setTitle(getResources().getString(R.string.Alert));
            builder.setMessage(getResources().getString(R.string.trip_not_complete));
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ScreenType is cleared before leaving, while this activity stays in the back
                    // stack.
                    Config.ScreenType = "";
                    Intent intent = new Intent(TripManualActivtiy.this, HomeActivity.class);
                    startActivity(intent);
                }
            });
            builder.setIcon(R.mipmap.alert);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else {
            Intent intent = new Intent(TripManualActivtiy.this, HomeActivity.class);
            startActivity(intent);
            finish();
            Config.ScreenType = "";
        }
    }

    /**
     * Runs on the background thread of sendNewLocationToServer. It sends the Latitude and
     * Longitude saved in StudentAttendance for the given id, and stores the reply code in
     * responses. With no StudentAttendance row for the id, nothing is sent and responses keeps its
     * previous value.
     */
    private void postLocation(String id) {
        String jsonstr = null;
        Cursor studcursor = TMdb.rawQuery("SELECT * FROM StudentAttendance WHERE user_id=?", new String[]{id});
        if (studcursor.getCount() != 0) {
            studcursor.moveToFirst();
            String Lat = studcursor.getString(studcursor.getColumnIndex("Latitude"));
            String Long = studcursor.getString(studcursor.getColumnIndex("Longitude"));
            try {
                // Only the driver name is URL-encoded; the id and the coordinates are inserted as
                // they are.
                jsonstr = cc.sendPostData("Attendance_api/updateStudentLocation", "student_id="
                        + id + "&latitude="
                        + Lat + "&longitude="
                        + Long + "&driver_name="+ URLEncoder.encode(DRIVER_NAME,"UTF-8"));
                Log.e("JsonAr", jsonstr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("ChangeLocation", jsonstr);

            Log.e("Json",jsonstr);

            // A null reply leaves responses unchanged for the caller's check.
            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    responses = jsonObj.getString("responsecode");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /* ********** DRIVER ATTENDANCE ********* */
    public void markdriverAttendance(){
        // Posts the driver's in and out times for today. It runs only when DriverAttendance has a
        // row for today and this driver with Status 'Sent'. The in time comes from that row and
        // the out time is the current 12-hour time.
        try {
            Log.e("Inside DriverAttendance", "Here");

            Cursor driverattendance = TMdb.rawQuery("SELECT * FROM DriverAttendance WHERE Date=? AND DriverId=? AND Status='Sent'", new String[]{Today, Driver_Id});
            if (driverattendance.getCount() != 0) {
                driverattendance.moveToFirst();
                String Today1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date()).toString();
                String Intime = driverattendance.getString(driverattendance.getColumnIndex("InTime"));
                try {
                    // in_status and out_status are always sent as 1, and only the in and out times
                    // and the name are URL-encoded.
                    String AttendanceURL = cc.sendPostData("Attendance_api/staffAttendance", "att_date="+Today+"&att_month="+Month+"&emp_id="+Driver_Id+"&emp_name="+URLEncoder.encode(DRIVER_NAME,"UTF-8")+"&in_status=1&in_time="+URLEncoder.encode(Intime,"UTF-8")+"&out_status=1&out_time="+URLEncoder.encode(Today1,"UTF-8"));

                    Log.e("DriverAttendance_Url",String.valueOf(AttendanceURL));

                    if(AttendanceURL!=null )
                    {
                        try {

                            JSONObject jsonObj = new JSONObject(AttendanceURL);
                            // The reply code is read but not kept, so the end-of-trip chain does
                            // not depend on the driver attendance result.
                            jsonObj.getString("responsecode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Log.e(
                                "ServiceHandler",
                                "Couldn't get any data from the url");
                    }
                } catch (Exception e) {
                    Log.e("THis Exception", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ****** PARENT ALERT ************ */
    private void sendAlert( String alerttype){
        // Precondition: StudentsToAlert holds at least one id. With an empty list the
        // trailing-comma removal calls substring(0, -1) and throws. The result code is left in
        // alertresponse, which stays empty when no reply arrives.
        alertresponse = "";
        // Builds a comma list of the ids. For example, ["12", "15"] becomes "12,15,", which the
        // trimming turns into "12,15".
        StringBuffer IdsToSent = new StringBuffer();

        for (int i = 0;i <StudentsToAlert.size();i++) {
            IdsToSent.append(StudentsToAlert.get(i));
            IdsToSent.append(",");
        }

        /* ************* Remove Last Comma ************** */
        String STUDID = IdsToSent.substring(0,IdsToSent.length() - 1);


        Log.e("Here",STUDID);

        // A GET to Config.ip plus a path of the form
        // alertParent/student_id/{ids}/alert_type/{type}. The ids are URL-encoded, so the commas
        // become %2C inside the path.
        Jsonfunctions sh = new Jsonfunctions();
        String jsonStr  = null;
        try {
            jsonStr = sh.makeServiceCall(Config.ip+"GetRouteDetails_api/alertParent/student_id/"+ URLEncoder.encode(STUDID, "UTF-8") +"/alert_type/"+alerttype, Jsonfunctions.GET);
            Log.e("Sending",Config.ip+"GetRouteDetails_api/alertParent/student_id/"+ URLEncoder.encode(STUDID, "UTF-8") +"/alert_type/"+alerttype);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A null reply leaves alertresponse as the empty string set above, so onPostExecute
        // reports failure.
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                alertresponse = jsonObj.getString("responsecode");
                Log.e("My Response",alertresponse);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Builds eight comma lists, one entry per StudentLocationDetails row with a non-zero user_id,
     * so index n in every list refers to the same student. It posts them as one final attendance
     * record and leaves the reply code in lastresponse. It needs at least one such row, because
     * the buffers are created only inside that branch and the trimming below reads them.
     */
    private void sendingFinalAtt() {

        StringBuffer Id =null;
        StringBuffer Name = null;
        StringBuffer In_Status =null;
        StringBuffer Out_Status=null;
        StringBuffer Usertype=null;
        StringBuffer Lat=null;
        StringBuffer Long=null;
        StringBuffer Reset=null;

        Cursor cursor = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE user_id != 0", null);
        if(cursor.getCount() != 0 ){
            Id = new StringBuffer();
            Name = new StringBuffer();
            In_Status =new StringBuffer();
            Out_Status=new StringBuffer();
            Usertype=new StringBuffer();
            Lat=new StringBuffer();
            Long=new StringBuffer();
            Reset=new StringBuffer();

            List<String> idssss = new ArrayList<>();
            cursor.moveToFirst();
            // Cursor order is kept across all lists. For example, the second id, name, statuses,
            // coordinates and user_type all come from the second row.
            do{
                idssss.add(cursor.getString(cursor.getColumnIndex("user_id")));

                Id.append(cursor.getString(cursor.getColumnIndex("user_id")));
                Id.append(",");

                Name.append(cursor.getString(cursor.getColumnIndex("student_name")));
                Name.append(",");

                In_Status.append(cursor.getString(cursor.getColumnIndex("In_Status")));
                In_Status.append(",");

                Out_Status.append(cursor.getString(cursor.getColumnIndex("Out_Status")));
                Out_Status.append(",");

                Lat.append(cursor.getString(cursor.getColumnIndex("AttendanceLat")));
                Lat.append(",");

                Long.append(cursor.getString(cursor.getColumnIndex("AttendnceLong")));
                Long.append(",");

                Usertype.append(cursor.getString(cursor.getColumnIndex("user_type")));
                Usertype.append(",");

                // reset_status for a student is the Status saved in StutsChanged by a long press,
                // or "0" when there is no such row.
                Cursor StutChangeds = TMdb.rawQuery("SELECT * FROM StutsChanged WHERE StudId=?",new String[]{cursor.getString(cursor.getColumnIndex("user_id"))});
                if (StutChangeds.getCount() != 0) {
                    StutChangeds.moveToFirst();

                    Reset.append(StutChangeds.getString(StutChangeds.getColumnIndex("Status")));
                    Reset.append(",");

                }else{
                    Reset.append("0");
                    Reset.append(",");
                }
                StutChangeds.close();

            }
            while (cursor.moveToNext());

        }

        /* ************* For Remove Last Commas ************** */
        String STUDID = Id.substring(0,Id.length() - 1);
        String STUDNAME = Name.substring(0,Name.length() - 1);
        String INSTATUS = In_Status.substring(0,In_Status.length() - 1);
        String OUTSTATUS = Out_Status.substring(0,Out_Status.length() - 1);
        String USERTYPE  = Usertype.substring(0,Usertype.length() - 1);
        String LATITUDE  = Lat.substring(0,Lat.length()- 1);
        String LONGITUDE = Long.substring(0, Long.length() - 1);
        String STUDSTATUS = Reset.substring(0, Reset.length() - 1);
        String TripType = "";
        String Routeid = "";
        // Case-sensitive, unlike most other checks: only exactly "Pick Up" sends trip_type "1"
        // with the pick route; anything else sends "2" with the drop route.
        if(Trip_Type.equals("Pick Up")){
            TripType = "1";
            Routeid = PICKROUTE;
        }
        else {
            TripType = "2";
            Routeid = DROPROUTE;
        }
        try{
            // JsonPassed is only logged. The request below sends the lists URL-encoded and also
            // includes the latitude and longitude lists.
            String JsonPassed = "&Att_Date="+Today+"&Att_Month="+Month+"&driver_id="+Driver_Id+"&bus_id="+Bus_Id+"&trip_type="+TripType+"&Stu_id="+STUDID+"&Stu_Name="+STUDNAME+"&In_Status="+INSTATUS+"&Out_Status="+OUTSTATUS+"&user_type="+USERTYPE+"&route_id="+Routeid+"&reset_status="+STUDSTATUS;
            Log.e("before JsonPassed", JsonPassed);

            String Attendanceurlsend = cc.sendPostData("Attendance_api/insertLastAttendanceDriver", "&Att_Date="+Today+"&Att_Month="+Month+"&driver_id="+Driver_Id+"&bus_id="+Bus_Id+"&trip_type="+TripType+"&Stu_id="+URLEncoder.encode(STUDID, "UTF-8" )+"&Stu_Name="+URLEncoder.encode(STUDNAME,"UTF-8")+"&In_Status="+URLEncoder.encode(INSTATUS, "UTF-8" )+"&Out_Status="+URLEncoder.encode(OUTSTATUS,"UTF-8")+"&user_type="+URLEncoder.encode(USERTYPE, "UTF-8" )+"&latitude="+URLEncoder.encode(LATITUDE, "UTF-8" )+"&longitude="+URLEncoder.encode(LONGITUDE, "UTF-8" )+"&route_id="+Routeid+"&reset_status="+URLEncoder.encode(STUDSTATUS, "UTF-8"));
            Log.e("Here","Here");
            Log.e("Attendance_Url",String.valueOf(Attendanceurlsend));

            // With no reply or no responsecode key, lastresponse keeps its previous value and
            // onPostExecute decides on that.
            if(Attendanceurlsend!=null )
            {
                try {

                    JSONObject jsonObj = new JSONObject(Attendanceurlsend);
                    lastresponse  = jsonObj
                            .getString("responsecode");
                    Log.e("response",lastresponse);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e(
                        "ServiceHandler",
                        "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the final attendance behind a progress dialog that cannot be cancelled. On reply "1"
     * it stops SendLocationDataService, sets Config.Current_Student to 0, empties the trip tables
     * and calls finishAffinity, which closes every activity in this task. Tables not listed, such
     * as StutsChanged, BusTimings and ParentMarkedAbsent, are left as they are.
     */
    private class sendFinalAttendance extends AsyncTask<Object, Object, Object> {
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(
                    TripManualActivtiy.this, "", getResources().getString(R.string.mark_attendance), true, false);
        }

        @Override
        protected Object doInBackground(Object... params) {
            try{
                // Exceptions are printed and swallowed, so onPostExecute still runs and falls to
                // the retry prompt unless lastresponse is already "1".
                sendingFinalAtt();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();

            if(lastresponse.equals("1")){
                // The flag is cleared before stopService is called.
                SendLocationDataService.locationcheck = false;
                Intent serviceintent = new Intent(TripManualActivtiy.this,SendLocationDataService.class);
                TripManualActivtiy.this.stopService(serviceintent);

                Config.Current_Student = 0;
                TMdb.delete("TRIP_TYPE",null,null);
                TMdb.delete("StudentLocationDetails",null,null);
                TMdb.delete("StudentAttendance",null,null);
                TMdb.delete("ArrivalStatus",null,null);
                TMdb.delete("AbsentStudents",null,null);
                Toast.makeText(TripManualActivtiy.this,getResources().getString(R.string.trip_completed),Toast.LENGTH_SHORT).show();
                finishAffinity();
            }else {
                // Any other result offers the whole upload again, which runs when the driver taps
                // OK.
                cc.showRetryAlert(getResources().getString(R.string.mark_failed), new Runnable() {
                    @Override
                    public void run() {
                        new sendFinalAttendance().execute();
                    }
                });
            }

        }
    }

    /**
     * Sends one parent alert of the given type in the background. The result is then shown as a
     * toast and spoken through textToSpeech.
     */
    private class SendAlertToParent extends AsyncTask<Object, Object, Object> {
        String alert_type1 = "";
        public SendAlertToParent(String alert_type1) {
            this.alert_type1 =  alert_type1;
        }
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // sendAlert writes alertresponse on the background thread, and onPostExecute reads it
            // after the call returns.
            sendAlert(alert_type1);
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The field holds this alert's result code, "1" only when the server accepted it.
            if(alertresponse.equals("1")){
                Toast.makeText(getBaseContext(), getResources().getString(R.string.alertsend),
                        Toast.LENGTH_SHORT).show();
                String toSpeak = getResources().getString(R.string.alertsend);
                textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                // Whatever the result, the button stays locked for 30000 ms after the reply before
                // alertsend is set false again.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertsend = false;
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 30000);

                // The list is emptied after use; the next alert tap creates a new one anyway.
                StudentsToAlert.clear();
            }
            else {
                Toast.makeText(TripManualActivtiy.this,getResources().getString(R.string.notify_failed),Toast.LENGTH_SHORT).show();
                String toSpeak = getResources().getString(R.string.notify_failed);
                textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertsend = false;
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 30000);
                StudentsToAlert.clear();
            }

        }
    }

    /**
     * Posts the saved location of Curid. On reply "1" it copies that location from
     * StudentAttendance into StudentLocationDetails. It then checks each id in the list: a stored
     * location other than exactly "0.00" deletes the id's StudentAttendance row, and "0.00" starts
     * another task of this class for that id with the same list.
     */
    private class sendNewLocationToServer extends AsyncTask<Object, Object, Object> {
        List<String> Arr_Student_Id = null;
        String Curid = "";
        public sendNewLocationToServer(List<String> arr_Student_Id, String id1) {
            Arr_Student_Id = new ArrayList<>();
            Arr_Student_Id = arr_Student_Id;
            Curid = id1;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                postLocation(Curid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (responses.equals("1")) {
                String Destlat = "";
                String Destlong = "";
                // With no StudentAttendance row for Curid, Destlat and Destlong stay "" and are
                // written as empty coordinates.
                Cursor cursor = TMdb.rawQuery("SELECT * FROM StudentAttendance WHERE user_id=?", new String[]{Curid});
                if(cursor.getCount() != 0){
                    cursor.moveToFirst();

                    Destlat = cursor.getString(cursor.getColumnIndex("Latitude"));
                    Destlong = cursor.getString(cursor.getColumnIndex("Longitude"));

                }
                ContentValues cv = new ContentValues();
                cv.put("latitude",Destlat);
                cv.put("langitude",Destlong);

                // StudentLocationDetails stores longitude in the column "langitude"; every query
                // in this class uses that spelling.
                TMdb.update("StudentLocationDetails",cv,"user_id =?",new String[]{Curid});

                Toast.makeText(TripManualActivtiy.this, getResources().getString(R.string.new_loc),
                        Toast.LENGTH_SHORT).show();
                for (int i = 0;i< Arr_Student_Id.size();i++)
                {
                    Log.e("ResponsemarkingAtt STID",Arr_Student_Id.get(i));

                    Cursor idcursor1  = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE user_id=?", new String[]{Arr_Student_Id.get(i)});
                    if(idcursor1.getCount() != 0) {
                        idcursor1.moveToFirst();
                        String Lat = idcursor1.getString(idcursor1.getColumnIndex("latitude"));
                        String Lng = idcursor1.getString(idcursor1.getColumnIndex("langitude"));

                        // Exact text comparison: only "0.00" counts as no location, as in the
                        // alert checks.
                        if(!Lat.equals("0.00") && !Lng.equals("0.00")){
                            TMdb.delete("StudentAttendance","user_id =?",new String[]{Arr_Student_Id.get(i)});
                        }
                        else {
                            String id = Arr_Student_Id.get(i);
                            new sendNewLocationToServer(Arr_Student_Id,id).execute();
                        }
                    }
                }

            }

            else {
                Toast.makeText(TripManualActivtiy.this, getResources().getString(R.string.loc_fail),	Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Ends the trip in the background: it posts arrival/departure and then driver attendance. Only
     * responseCode, from the first post, decides whether the final attendance upload follows.
     */
    private class SendArrivalDepartureToServer extends AsyncTask<Object, Object, Object> {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            // Non-cancellable, so the driver cannot act while the requests run.
            authProgressDialog = ProgressDialog.show(
                    TripManualActivtiy.this, "",
                    getResources().getString(R.string.ending_trip), true, false);
        }

        @Override
        protected Object doInBackground(Object... params) {

            try {
                postArrivalDeparture();
                //driver attendance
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

            // Success chains straight into sendFinalAttendance, which shows its own progress
            // dialog.
            if(responseCode.equals("1")){
                new sendFinalAttendance().execute();

            }else{
                if(cc.isOnline()){
                    // Online, the driver is offered a retry, which runs on OK. Offline, the driver
                    // gets the internet alert and the chain stops there.
                    cc.showRetryAlert(getResources().getString(R.string.Admin), new Runnable() {
                        @Override
                        public void run() {
                            new SendArrivalDepartureToServer().execute();
                        }
                    });
                } else {
                    cc.showAlertForInternet();
                }
            }

        }
    }

    /**
     * Binds one card per row of the grid's union cursor. It styles the card by status, cluster and
     * trip type, and attaches the tap and long-press handlers that write attendance. Each position
     * has its own view type, so a holder always stays with one card.
     */
    private class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        /**
         * Values are read once per bind and captured as finals, so the listeners act on the row as
         * it was when bound. Several status branches return early, and then no new listeners or
         * side-list rebuild are set up for that card in this bind.
         */
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder,final Cursor cursor) {


            final String StudentId  = cursor.getString(cursor.getColumnIndex("user_id"));
            Log.e("Recycler Id",StudentId);
            final String StudentName = cursor.getString(cursor.getColumnIndex("student_name"));
            String StudentImage = cursor.getString(cursor.getColumnIndex("photo"));
            final String InStatus = cursor.getString(cursor.getColumnIndex("In_Status"));
            final String OutStatus = cursor.getString(cursor.getColumnIndex("Out_Status"));
            final String user_type = cursor.getString(cursor.getColumnIndex("user_type"));
            final String Cluster  = cursor.getString(cursor.getColumnIndex("cluster"));
            String First_name = cursor.getString(cursor.getColumnIndex("first_name"));
            cursor.getString(cursor.getColumnIndex("middle_name"));
            String Last_name = cursor.getString(cursor.getColumnIndex("last_name"));

            Log.e("StudentName",StudentName);
            Log.e("CLUSTER",Cluster);
            Log.e("INSTATUS",InStatus);
            Log.e("OUTSTATUS",OutStatus);
            Log.e("Trip_Type",Trip_Type);

            // user_id "0" marks the school row. The click listener set here is replaced by the tap
            // listener attached further down, which handles the school card through StudentId "0".
            if(StudentId.equals("0")){
                viewHolder.each_stud_img.setVisibility(View.VISIBLE);
                viewHolder.namelayer.setVisibility(View.GONE);
                viewHolder.each_stud_img.setImageResource(R.mipmap.school_image);
                viewHolder.each_stud_name_tv.setText("School");
                viewHolder.toplayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            else{
                /* ***** Animation for parent marked absent ******* */

                Cursor cursor1 = TMdb.rawQuery("SELECT * FROM ParentMarkedAbsent",null);
                // For each ParentMarkedAbsent row matching this student, the card blinks and a
                // 10-second timer starts. When it ends, if the latest absent blink is still
                // running, the blink stops and the row is deleted, so later binds no longer blink.
                if(cursor1.getCount() != 0){
                    cursor1.moveToFirst();
                    do {

                        String ABSENTID = cursor1.getString(cursor1.getColumnIndex("StudentId"));
                        try{
                            if(StudentId.equals(ABSENTID)){

                                startAbsentBlinkingAnimation(viewHolder.toplayer);
                                timeCountInMilliSeconds = 10000;
                                int tap = i;
                                int taps = i;
                                countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 1000) {

                                    @Override
                                    public void onTick(long l) {

                                    }

                                    @Override
                                    public void onFinish() {

                                        if (startedAnimation != null && !startedAnimation.hasEnded() && startedAnimation.hasStarted() && viewHolder.toplayer != null) {
                                            viewHolder.toplayer.getAnimation().cancel();
                                            viewHolder.toplayer.clearAnimation();
                                            startedAnimation.setAnimationListener(null);
                                            /* Clear the parent absent mark */
                                            TMdb.delete("ParentMarkedAbsent","StudentId =?",new String[]{ABSENTID});
                                        }

                                    }
                                }.start();
                                countDownTimer.start();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            Log.e("Null Blinked ERR","Null Blinked");
                        }
                    }while (cursor1.moveToNext());
                }
                cursor1.close();

                // Enabled again on every bind; the drop branches below disable it for absent or
                // leave rows.
                viewHolder.toplayer.setEnabled(true);

                // With a photo name, the image under Config.ImgPath is resized through
                // cc.resizeImage to 100x100 and loaded from that file by Picasso. Without one, the
                // first and last names are shown instead, or the full name when no first name is
                // stored.
                if(!StudentImage.equals("")){
                    viewHolder.each_stud_img.setVisibility(View.VISIBLE);
                    viewHolder.namelayer.setVisibility(View.GONE);
                    String imgpath = cc.resizeImage(Config.ImgPath+StudentImage,100,100);

                    File f = new File(imgpath);
                    Picasso.get().load(f).placeholder(R.mipmap.user_icon).into(viewHolder.each_stud_img);
                }
                else {
                    viewHolder.each_stud_img.setVisibility(View.GONE);
                    viewHolder.namelayer.setVisibility(View.VISIBLE);
                    if(!First_name.equals("")){
                        viewHolder.each_stud_txt.setText(First_name);
                        if(!Last_name.equals("")){
                            viewHolder.each_stud_last_txt.setText(Last_name);
                        } else {
                            viewHolder.each_stud_last_txt.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.each_stud_txt.setText(StudentName);
                    }
                }
            }


            Log.e("Image",Config.student_image_ip+StudentImage);
            Log.e("Matrix",String.valueOf(matrix));

            try {
                // Text size and length follow the column count: 3 columns give 18 sp and up to 25
                // characters, 4 give 16 sp and 20, 5 give 16 sp and 15, with ".." added. For
                // example, a 30-character name at 4 columns shows its first 20 characters plus
                // "..".
                if(matrix == 3){
                    viewHolder.each_stud_name_tv.setTextSize(18);
                    if(StudentName.length() <= 25)
                        viewHolder.each_stud_name_tv.setText(StudentName);
                    else
                        viewHolder.each_stud_name_tv.setText(StudentName.substring(0,25)+"..");
                }
                else if(matrix == 4){
                    viewHolder.each_stud_name_tv.setTextSize(16);
                    if(StudentName.length() <= 20)
                        viewHolder.each_stud_name_tv.setText(StudentName);
                    else
                        viewHolder.each_stud_name_tv.setText(StudentName.substring(0,20)+"..");
                }
                else{
                    viewHolder.each_stud_name_tv.setTextSize(16);
                    if(StudentName.length() <= 15)
                        viewHolder.each_stud_name_tv.setText(StudentName);
                    else
                        viewHolder.each_stud_name_tv.setText(StudentName.substring(0,15)+"..");
                }


            } catch (Exception e){
                e.printStackTrace();
            }


            // Drop styling: In/Out "1"/"1" is OUT in green; "2"/"2" is absent, disabled, and
            // returns before the listeners; "5"/"5" is leave and disabled. Other states are
            // coloured only when the cluster is C1, C2 or C3.
            if(Trip_Type.equalsIgnoreCase("Drop")){

                if(InStatus.equals("1") && OutStatus.equals("1")){
                    Log.e("INSIDE DROP","INSIDE DROP");
                    viewHolder.attstatTV.setText("OUT");
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.attstatTV.setVisibility(View.VISIBLE);
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.present)));
                }
                else if(InStatus.equals("2") && OutStatus.equals("2")){
                    viewHolder.attstatTV.setText("A");
                    viewHolder.attstatTV.setVisibility(View.VISIBLE);
                    viewHolder.toplayer.setEnabled(false);
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.bloodred));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.absent)));
                    return;
                }
                else if(InStatus.equals("5") && OutStatus.equals("5")){
                    viewHolder.attstatTV.setText("L");
                    viewHolder.attstatTV.setVisibility(View.VISIBLE);
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.yellow));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setEnabled(false);
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.leave)));
                }
                else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C1")){
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster1)));
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster1));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                }
                else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C2")){
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster2));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster2)));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                }
                else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C3")){
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster3));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster3)));
                }


            }
            else{
                // Pickup styling: leave "5"/"5", present "1"/"0" and absent "2"/"2" each return
                // early, so those cards get no new listeners in this bind. Other states are
                // coloured only when the cluster is C1, C2 or C3.
                Log.e("INSIDE PICKUP","INSIDE PICKUP");
                if(InStatus.equals("5") && OutStatus.equals("5")){
                    viewHolder.attstatTV.setText("L");
                    viewHolder.attstatTV.setVisibility(View.VISIBLE);
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.yellow));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.leave)));
                    return;
                }
                else if(InStatus.equals("1") && OutStatus.equals("0")){
                    /*Present*/
                    viewHolder.attstatTV.setText("P");
                    viewHolder.attstatTV.setVisibility(View.VISIBLE);
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.present)));
                    return;
                }
                else if(InStatus.equals("2") && OutStatus.equals("2")){
                    /* Absent */
                    viewHolder.attstatTV.setText("A");
                    viewHolder.attstatTV.setVisibility(View.VISIBLE);
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.bloodred));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.absent)));
                    return;
                }
                else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("1") && !OutStatus.equals("0") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C1")){
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster1));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster1)));
                }
                else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("1") && !OutStatus.equals("0") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C2")){
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster2));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster2)));
                }
                else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("1") && !OutStatus.equals("0") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C3")){
                    viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster3));
                    viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster3)));
                }


            }

            // Taps are counted per card, and the outcome is decided 500 ms after each tap. A
            // single tap marks present (pickup) or OUT (drop); two taps on the same card within
            // 500 ms mark absent on a pickup trip.
            viewHolder.toplayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For example, two quick taps make taps 2. The first delayed run sees 2, marks
                    // absent and resets taps to 0, so the second run sees 0 and does nothing.
                    viewHolder.taps++;
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {

                                    // The school card opens QrCode only when the first pending row
                                    // is the school row, user_id "0". Otherwise a snackbar shows
                                    // not_marked. Any other card is marked: present on a pickup,
                                    // OUT on a drop.
                                    if(viewHolder.taps == 1){

                                        // StudentId "0" is the school row; it is never written as
                                        // attendance.
                                        if(StudentId.equals("0")){

                                            String CurrentStudentId = "";
                                            Cursor idcursor = TMdb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                                            if(idcursor.getCount() != 0 )
                                            {
                                                idcursor.moveToFirst();
                                                CurrentStudentId = idcursor.getString(idcursor.getColumnIndex("user_id"));
                                            }
                                            if(CurrentStudentId.equals("0")){
                                                Config.ScreenType="";
                                                Intent i = new Intent(TripManualActivtiy.this,QrCode.class);
                                                i.putExtra("tripType",Trip_Type);
                                                startActivity(i);
                                            } else {
                                                Snackbar.make(findViewById(R.id.outerlayout),getResources().getText(R.string.not_marked),Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                        else {

                                            /* ********* Mark the tapped student as present ***************** */
                                            viewHolder.attstatTV.setText("P");
                                            viewHolder.attstatTV.setVisibility(View.VISIBLE);
                                            viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                                            viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                                            viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.present)));

                                            // A pickup tap first makes sure a StudentAttendance
                                            // row exists, inserting one with Status "0" and the
                                            // current position. Both tables are then set to Status
                                            // "2", In "1", Out "0", and StudentLocationDetails
                                            // also stores the position of the mark. Leaving Status
                                            // '1' removes the student from the pending queries, so
                                            // callSideScroll moves the current stop on.
                                            if(Trip_Type.equalsIgnoreCase("Pick Up")){
                                                /* ************* Marking Student to DB ************ */
                                                Cursor cursor2 = TMdb.rawQuery("SELECT * FROM StudentAttendance WHERE user_id = ? AND user_type = ?",new String[]{StudentId, user_type});
                                                if(cursor2.getCount() <= 0)
                                                {
                                                    ContentValues cvC0=new ContentValues();
                                                    cvC0.put("student_name", StudentName);
                                                    cvC0.put("user_id", StudentId);
                                                    cvC0.put("user_type", user_type);
                                                    cvC0.put("Bus_id", Bus_Id);
                                                    cvC0.put("Driver_id", Driver_Id);
                                                    cvC0.put("Trip_Type", Trip_Type);
                                                    cvC0.put("photo",StudentImage);
                                                    cvC0.put("Status", "0");
                                                    cvC0.put("Latitude", Config.CurrentLat);
                                                    cvC0.put("Longitude", Config.CurrentLong);
                                                    TMdb.insert("StudentAttendance", null, cvC0);
                                                    Log.e("StudentAttendance_DB","inserted");
                                                }
                                                ContentValues cv = new ContentValues();
                                                cv.put("Status","2");
                                                cv.put("In_Status","1");
                                                cv.put("Out_Status","0");

                                                TMdb.update("StudentAttendance", cv, "user_id =? AND user_type =?", new String[]{StudentId, user_type});

                                                ContentValues cv1 = new ContentValues();
                                                cv1.put("Status","2");
                                                cv1.put("In_Status","1");
                                                cv1.put("Out_Status","0");
                                                cv1.put("AttendanceLat", Config.CurrentLat);
                                                cv1.put("AttendnceLong", Config.CurrentLong);
                                                TMdb.update("StudentLocationDetails",cv1, "user_id =? AND user_type =?",new String[]{StudentId, user_type});
                                                TripMapBelow.SetStudentCount();
                                                /* *************** After Keys Pressed/Marked/ Send Data to Server ***************** */
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(TripManualActivtiy.this, AttendanceMarkingService.class);
                                                        startService(intent);
                                                    }
                                                },20000);


                                                callSideScroll();
                                                cursor2.close();
                                            }
                                            else {
                                                /* ************* Marking Student to DB ************ */
                                                viewHolder.attstatTV.setText("OUT");
                                                viewHolder.attstatTV.setVisibility(View.VISIBLE);
                                                Cursor cursor2 = TMdb.rawQuery("SELECT * FROM StudentAttendance WHERE user_id = ? AND user_type = ?", new String[]{StudentId, user_type});
                                                if (cursor2.getCount() <= 0) {
                                                    ContentValues cvC0 = new ContentValues();
                                                    cvC0.put("student_name", StudentName);
                                                    cvC0.put("user_id", StudentId);
                                                    cvC0.put("user_type", user_type);
                                                    cvC0.put("Bus_id", Bus_Id);
                                                    cvC0.put("Driver_id", Driver_Id);
                                                    cvC0.put("Trip_Type", Trip_Type);
                                                    cvC0.put("photo", StudentImage);
                                                    cvC0.put("Status", "0");
                                                    cvC0.put("Latitude", Config.CurrentLat);
                                                    cvC0.put("Longitude", Config.CurrentLong);
                                                    TMdb.insert("StudentAttendance", null, cvC0);
                                                    Log.e("StudentAttendance_DB", "inserted");
                                                }
                                                ContentValues cv = new ContentValues();
                                                cv.put("Status", "2");
                                                cv.put("In_Status", "1");
                                                cv.put("Out_Status", "1");
                                                TMdb.update("StudentAttendance", cv, "user_id =? AND user_type =?", new String[]{StudentId, user_type});
                                                ContentValues cv1 = new ContentValues();
                                                cv1.put("Status", "2");
                                                cv1.put("In_Status", "1");
                                                cv1.put("Out_Status", "1");
                                                cv1.put("AttendanceLat", Config.CurrentLat);
                                                cv1.put("AttendnceLong", Config.CurrentLong);

                                                TMdb.update("StudentLocationDetails", cv1, "user_id =? AND user_type =?", new String[]{StudentId, user_type});

                                                TripMapBelow.SetStudentCount();
                                                /* *************** After Keys Pressed/Marked/ Send Data to Server ***************** */
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(TripManualActivtiy.this, AttendanceMarkingService.class);
                                                        startService(intent);
                                                    }
                                                }, 20000);


                                                callSideScroll();
                                                cursor2.close();

                                                CheckIfLastStudent();
                                            }
                                        }
                                    }
                                    else
                                    if(viewHolder.taps == 2){
                                        if(!StudentId.equals("0")){
                                           if(Trip_Type.equalsIgnoreCase("Pick Up")){

                                                viewHolder.attstatTV.setText("A");
                                                viewHolder.attstatTV.setVisibility(View.VISIBLE);
                                                viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.bloodred));
                                                viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                                                viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.absent)));

                                                /* ************* Marking Student to DB ************ */
                                                Cursor cursor2 = TMdb.rawQuery("SELECT * FROM StudentAttendance WHERE user_id = ? AND user_type = ?",new String[]{StudentId, user_type});
                                                if(cursor2.getCount() <= 0)
                                                {
                                                    ContentValues cvC0=new ContentValues();

                                                    cvC0.put("student_name", StudentName);
                                                    cvC0.put("user_id", StudentId);
                                                    cvC0.put("user_type", user_type);
                                                    cvC0.put("Bus_id", Bus_Id);
                                                    cvC0.put("Driver_id", Driver_Id);
                                                    cvC0.put("Trip_Type", Trip_Type);
                                                    cvC0.put("photo", StudentImage);
                                                    cvC0.put("Status", "0");
                                                    cvC0.put("Latitude", Config.CurrentLat);
                                                    cvC0.put("Longitude", Config.CurrentLong);
                                                    TMdb.insert("StudentAttendance", null, cvC0);
                                                    Log.e("StudentAttendance_DB","inserted");
                                                }
                                                ContentValues cv = new ContentValues();
                                                cv.put("Status","3");
                                                cv.put("In_Status","2");
                                                cv.put("Out_Status","2");

                                                TMdb.update("StudentAttendance", cv, "user_id =? AND user_type =?", new String[]{StudentId, user_type});

                                                ContentValues cv1 = new ContentValues();
                                                cv1.put("Status","3");
                                                cv1.put("In_Status","2");
                                                cv1.put("Out_Status","2");
                                                cv1.put("AttendanceLat", Config.CurrentLat);
                                                cv1.put("AttendnceLong", Config.CurrentLong);

                                                TMdb.update("StudentLocationDetails",cv1,
                                                        "user_id =? AND user_type =?",new String[]{StudentId, user_type});
                                                TripMapBelow.SetStudentCount();
                                                /* *************** After Keys Pressed/Marked/ Send Data to Server ***************** */
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(TripManualActivtiy.this, AttendanceMarkingService.class);
                                                        startService(intent);
                                                    }
                                                },20000);


                                                callSideScroll();
                                                cursor2.close();
                                            }
                                        }
                                    }
                                    // Reset after every delayed run, so the next tap starts a
                                    // fresh count.
                                    viewHolder.taps=0;
                                }

                            }, 500);
                    /* *********** For Student Markng So that location Get Updated *************** */
                    SendLocationDataService.locationcheck = false;

                }
            });

            // Runs on each bind that passes the early returns, so scrolling or rebinding grid
            // cards also rebuilds the side list.
            callSideScroll();

            // A final copy of the cluster for the long-press handler, which restores the card's
            // cluster colour.
            final String Cluster1 = Cluster;

            /* ***** Long Press Changes will Update ********* */

            viewHolder.toplayer.setOnLongClickListener(new View.OnLongClickListener() {
                // A long press resets a student. The card goes back to its cluster colour or plain
                // white, and a StutsChanged row with Status "1" is inserted the first time only.
                // Both tables are set to Status "1" with In/Out "3", which returns the student to
                // the pending queries. Returning true consumes the press, so no tap follows it; on
                // the school card nothing changes.
                @Override
                public boolean onLongClick(View v) {

                    if(!StudentId.equals("0")){
                        viewHolder.attstatTV.setVisibility(View.INVISIBLE);
                        if(Cluster1.equals("C1")){
                            viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster1));
                            viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                            viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster1)));
                        }
                        else if(Cluster1.equals("C2")){
                            viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster2));
                            viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                            viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster2)));
                        }
                        else if(Cluster1.equals("C3")){
                            viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.cluster3));
                            viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.white));
                            viewHolder.toplayer.setForeground(new ColorDrawable(ContextCompat.getColor(TripManualActivtiy.this, R.color.cluster3)));
                        }
                        else{
                            viewHolder.each_stud_name_tv.setBackgroundColor(getResources().getColor(R.color.white));
                            viewHolder.each_stud_name_tv.setTextColor(getResources().getColor(R.color.black));
                            viewHolder.toplayer.setForeground(null);
                        }

                        // Later long presses find the existing row and add nothing;
                        // sendingFinalAtt sends this Status as reset_status.
                        Cursor status = TMdb.rawQuery("SELECT * FROM StutsChanged WHERE StudId=?",new String[]{StudentId});
                        if(status.getCount() <= 0){
                            ContentValues cvC0=new ContentValues();

                            cvC0.put("StudId", StudentId);
                            cvC0.put("Status","1");

                            TMdb.insert("StutsChanged", null, cvC0);
                        }

                        /* ************* Marking Student to DB ************ */
                        Cursor cursor2 = TMdb.rawQuery("SELECT * FROM StudentAttendance WHERE user_id = ? AND user_type = ?",new String[]{StudentId, user_type});
                        // Status "1" when the row is new; the update below sets it to "1" in any
                        // case.
                        if(cursor2.getCount() <= 0)
                        {
                            ContentValues cvC0=new ContentValues();

                            cvC0.put("student_name", StudentName);
                            cvC0.put("user_id", StudentId);
                            cvC0.put("user_type", user_type);
                            cvC0.put("Bus_id", Bus_Id);
                            cvC0.put("Driver_id", Driver_Id);
                            cvC0.put("Trip_Type", Trip_Type);
                            cvC0.put("photo",StudentImage);
                            cvC0.put("Status", "1");
                            cvC0.put("Latitude", Config.CurrentLat);
                            cvC0.put("Longitude", Config.CurrentLong);

                            TMdb.insert("StudentAttendance", null, cvC0);
                            Log.e("StudentAttendance_DB","inserted");

                        }

                        ContentValues cv = new ContentValues();
                        cv.put("Status","1");
                        // In/Out "3" matches none of the styled states, so the next bind shows the
                        // card by its cluster only.
                        cv.put("In_Status","3");
                        cv.put("Out_Status","3");

                        TMdb.update("StudentAttendance", cv, "user_id =? AND user_type =?", new String[]{StudentId, user_type});

                        ContentValues cv1 = new ContentValues();
                        cv1.put("Status","1");
                        cv1.put("In_Status","3");
                        cv1.put("Out_Status","3");
                        cv1.put("AttendanceLat", Config.CurrentLat);
                        cv1.put("AttendnceLong", Config.CurrentLong);

                        TMdb.update("StudentLocationDetails", cv1, "user_id =? AND user_type =?", new String[]{StudentId, user_type});
                        TripMapBelow.SetStudentCount();


                        /* *** For Student Markng So that location Get Updated ********** */
                        SendLocationDataService.locationcheck = false;


                        /* *************** After Keys Pressed/Marked/ Send Data to Server ***************** */
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(TripManualActivtiy.this, AttendanceMarkingService.class);
                                startService(intent);
                            }
                        },20000);

                        callSideScroll();
                        cursor2.close();
                    }
                    return true;
                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trip_manual_card, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Views of one card, plus its own tap counter used by the delayed tap handler.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView each_stud_img;
            TextView each_stud_name_tv,attstatTV,each_stud_txt, each_stud_last_txt;
            FrameLayout toplayer;
            RelativeLayout namelayer;
            // Taps on this card within the 500 ms window.
            int taps;

            public ViewHolder(View itemView) {
                super(itemView);
                each_stud_img = (ImageView) itemView.findViewById(R.id.each_stud_img);
                each_stud_name_tv = (TextView) itemView.findViewById(R.id.each_stud_name_tv);
                attstatTV =(TextView) itemView.findViewById(R.id.attstatTV);
                each_stud_txt = (TextView) itemView.findViewById(R.id.each_stud_txt);
                each_stud_last_txt = (TextView) itemView.findViewById(R.id.each_stud_last_txt);

                toplayer = (FrameLayout) itemView.findViewById(R.id.toplayer);
                namelayer = (RelativeLayout) itemView.findViewById(R.id.namelayer);
            }
        }
    }

    /**
     * Binds the side list, one numbered circle per StudentLocationDetails row, comparing each stop
     * with Current_Student. For example, with Current_Student 2, stop 3 blinks as current, stops 1
     * and 2 use the passed styling and stops 4 onward the upcoming styling.
     */
    private class RecyclerAdapter2 extends CursorRecyclerViewAdapter<RecyclerAdapter2.ViewHolder2> {

        public RecyclerAdapter2(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void onBindViewHolder(final ViewHolder2 holder1, Cursor cursor) {

            final int StopNumber = cursor.getInt(cursor.getColumnIndex("stop_number"));
            String InStatus = cursor.getString(cursor.getColumnIndex("In_Status"));
            String UserId  = cursor.getString(cursor.getColumnIndex("user_id"));
            String OutStatus = cursor.getString(cursor.getColumnIndex("Out_Status"));
            String Cluster = cursor.getString(cursor.getColumnIndex("cluster"));

            // The current stop blinks with the rounded_corner background.
            if (TripManualActivtiy.Current_Student == StopNumber-1) {

                startBlinkingAnimation(holder1.circleText);
                holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                holder1.circleText.setPadding(10, 10, 10, 10);
                holder1.circleText.setTextColor(getResources().getColor(R.color.black));
            }
            else if (TripManualActivtiy.Current_Student > StopNumber-1) {
                // The running blink is cancelled only when the latest startAnimation is still
                // active. An exception here, such as the view having no animation, is swallowed.
                try {
                    if (startAnimation != null && !startAnimation.hasEnded() && startAnimation.hasStarted() && holder1.circleText != null) {
                        holder1.circleText.getAnimation().cancel();
                        holder1.circleText.clearAnimation();
                        startAnimation.setAnimationListener(null);
                    }
                }

                catch (Exception e){

                }

                // Passed drop stops: green for OUT, dark red for absent, yellow for leave, and
                // green for any other state.
                if(Trip_Type.equalsIgnoreCase("Drop")){

                    if(InStatus.equals("1") && OutStatus.equals("1")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(InStatus.equals("2") && OutStatus.equals("2")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_darkred));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(InStatus.equals("5") && OutStatus.equals("5")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_yellow));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else{
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }

                }
                else{

                    // Passed pickup stops: yellow for leave, green for present, dark red for
                    // absent, and green with colorPrimaryDark text for any other state.
                    if(InStatus.equals("5") && OutStatus.equals("5")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_yellow));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(InStatus.equals("1") && OutStatus.equals("0")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(InStatus.equals("2") && OutStatus.equals("2")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_darkred));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else{
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }

            }
            else
            {
                try {
                    if (startAnimation != null && !startAnimation.hasEnded() && startAnimation.hasStarted() && holder1.circleText != null) {
                        holder1.circleText.getAnimation().cancel();
                        holder1.circleText.clearAnimation();
                        startAnimation.setAnimationListener(null);
                    }
                }
                catch (Exception e){

                }

                // Upcoming drop stops use the status colours, or the plain rounded_corner when no
                // status matches.
                if(Trip_Type.equalsIgnoreCase("Drop")){

                    if(InStatus.equals("1") && OutStatus.equals("1")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(InStatus.equals("2") && OutStatus.equals("2")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_darkred));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(InStatus.equals("5") && OutStatus.equals("5")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_yellow));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else{
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }

                }
                else{
                    // Upcoming pickup stops use the status colours first. Otherwise C1 is blue, C2
                    // and C3 are clusterblue, and any other state is plain.
                    if(InStatus.equals("5") && OutStatus.equals("5")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_yellow));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(InStatus.equals("2") && OutStatus.equals("2")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_darkred));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(InStatus.equals("1") && OutStatus.equals("0")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("1") && !OutStatus.equals("0") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C1")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_blue));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("1") && !OutStatus.equals("0") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C2")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_clusterblue));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else if(!InStatus.equals("5") && !OutStatus.equals("5") && !InStatus.equals("1") && !OutStatus.equals("0") && !InStatus.equals("2") && !OutStatus.equals("2") && Cluster.equals("C3")){
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_clusterblue));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                    else{
                        holder1.circleText.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                        holder1.circleText.setPadding(10, 10, 10, 10);
                        holder1.circleText.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }

            holder1.circleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Two-digit stop number with English digits. For example, 7 becomes "07", 12 stays
            // "12" and 123 stays "123".
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            String pattern = "00";
            DecimalFormat numFormat = new DecimalFormat(pattern, decimalFormatSymbols);
            String result = numFormat.format(StopNumber);

            // The school row, user_id "0", shows the school image as its background and no number.
            if(!UserId.equals("0")){
                holder1.circleText.setText(result);
            }
            else{
                holder1.circleText.setBackground(getResources().getDrawable(R.mipmap.school_image));
            }

            // The connector line under the circle is hidden for the final row only.
            if(cursor.isLast()) {
                holder1.linetext.setVisibility(View.GONE);
            }

        }

        @Override
        public ViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.stop_view, viewGroup, false);

            return new ViewHolder2(itemView);
        }

        /**
         * Holds the numbered circle and the connector line below it.
         */
        public class ViewHolder2 extends RecyclerView.ViewHolder {

            TextView circleText,linetext;

            public ViewHolder2(View itemView) {
                super(itemView);
                circleText = (TextView) itemView.findViewById(R.id.circletext);
                linetext = (TextView) itemView.findViewById(R.id.textline);
            }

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


}
