/*
 * Runs the pop-up a driver sees at a stop. It queues each pending student whose stored stop lies
 * within Config.checkdistance of the bus position passed in, shows one card per student in
 * viewlayer, and writes each tap to both StudentAttendance and StudentLocationDetails. Submit then
 * does one of three things: it shows again any card still flagged NotClicked, it moves to the next
 * stop whose StudentLocationDetails Status is '1', or it ends the trip. Ending the trip posts the
 * trip times and the driver's out time, and on success empties the trip tables. The clicked flag,
 * Trip_Type and the stored server codes decide which path Back and the AsyncTasks take.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one database handle, the driver and trip values read in onCreate, and the ding and speech
 * engines for the life of the screen. Card listeners and AsyncTask callbacks use these fields on
 * the main thread. The doInBackground bodies use the same db handle and fields from a background
 * thread.
 */
public class AttendancePopUpActivity  extends AppCompatActivity {
    Button SubmitBtn ;
    DatabaseAdapter dbh ;
    SQLiteDatabase db ;
    /**
     * Set when Submit is tapped and never cleared. onBackPressed uses it to choose a path. When
     * true, it shows again the cards still flagged NotClicked. When false, it returns the shown
     * students to pending through backpressevents.
     */
    Boolean clicked = false ;
    /**
     * Count of queued Status 0 rows found in onCreate. The card builders compare it with the
     * cursor's count only to write a log line.
     */
    int studentCount = 0 ;
    CommonClass cc ;
    LocationCheck lc ;
    /**
     * Server code stored by postArrivalDeparture. The trip ends only when it equals "1". It starts
     * empty and is not cleared before a retry. A retry follows only a code other than "1", so if a
     * retry parses nothing, the kept value leads to another retry offer.
     */
    String responseCode = "";
    /**
     * Route ids copied from the first DRIVER_LOGIN row by each post method just before it sends.
     * Only the one that matches Trip_Type is refreshed. The other keeps its earlier value, which
     * is empty at first.
     */
    String PICKROUTE = "";
    String DROPROUTE = "";
    /**
     * Server code from the attendance posts, compared with "1" in their onPostExecute. It starts
     * as "10". It keeps its last value whenever a post returns nothing or a body without
     * responsecode.
     */
    String response = "10" ;
    int StudentPresentCount = 0 ;
    int TotalCount = 0;
    int AbsentTotal = 0;
    int present_count = 0;
    int absent_count = 0;
    /**
     * Set once in onCreate: Today is the date as yyyy-MM-dd and Month is the full English month
     * name. The posts send both, and markdriverAttendance matches Today against the
     * DriverAttendance Date column.
     */
    String Today = "";
    String Month = "";
    MediaPlayer mp ;
    TextToSpeech textToSpeech ;
    AlertDialog dialog1 ;
    /**
     * Bus position handed over in the starting intent as strings. getStudentLocationDetails parses
     * both with Double.valueOf for every stop whose coordinates are not both "0.00". For those
     * rows they must be numeric text.
     */
    String myLat = "";
    String myLong = "";
    String DRIVER_NAME = "";
    String BUS_NO = "";
    /**
     * Scratch values for the student row being checked, from StudLat through Photo.
     * getStudentLocationDetails fills them for each row, and checkItsNearOrNot copies them into
     * the inserted StudentAttendance row. That call must therefore stay directly after the fields
     * are set, with no other row read in between.
     */
    String StudLat = "" ;
    String StudLog = "" ;
    /**
     * Read from the first DRIVER_LOGIN row in onCreate and sent with every post. They stay empty
     * when that table has no row.
     */
    String Driver_Id = "" ;
    String Bus_Id = "" ;
    /**
     * First TRIP_TYPE row. The card builders compare it with "Pick Up" and "Drop" ignoring case.
     * The posts and refreshStudentList compare it with "Pick Up" exactly. An empty value gives
     * Pick Up-style defaults (Status 3) but Drop-style buttons, with the absent button still
     * visible.
     */
    String Trip_Type = "" ;
    String Student_Name = "";
    String Student_Id = "" ;
    String User_Type = "" ;
    String Photo = "" ;
    /**
     * Holds the blink last started on a card by startBlinkingAnimation. The Submit button's blink
     * is kept separately in startSubmitAnimation, so cancelling one leaves the other running.
     */
    Animation startAnimation ;
    Animation startSubmitAnimation ;
    /**
     * user_id of every card built from onCreate's Status 0 query, filled by getTheStudentId.
     * refreshStudentList returns exactly these ids to pending when Back is pressed before Submit.
     */
    ArrayList<String> populatedStudents ;
    /**
     * Plain LinearLayout that holds the cards. Both card builders empty it before adding cards, so
     * only the latest set of cards is on screen.
     */
    LinearLayout viewlayer ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_pop_up);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears the static locationcheck flag, then stops the location, over-speed and floating
        // services. onResume does the same again. Every exit to a next stop restarts
        // SendLocationDataService in the foreground.
        SendLocationDataService.locationcheck = false;
        stopService(new Intent(this, SendLocationDataService.class));
        stopService(new Intent(this, OverSpeedMusicService.class));
        stopService(new Intent(this,FloatService.class));
        populatedStudents = new ArrayList<>();
        // English formats keep the date and month strings sent to the server independent of the
        // device language.
        Today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        // Create a calendar object with today date.
        Calendar calendar = Calendar.getInstance();
        Month = monthFormat.format(calendar.getTime());
        Log.e("Today",  Month) ;
        // The language is set only when the engine reports it did not fail. Until onInit runs,
        // textToSpeech may be used before a language is chosen.
        textToSpeech= new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });
        // The ding loops until a card tap, a mark button, Submit, refreshStudentList or onDestroy
        // calls mp.stop().
        mp = MediaPlayer.create(this, R.raw.dingding);
        mp.setLooping(true);
        mp.start();
        SubmitBtn = (Button) findViewById(R.id.AttendanceSubmitBtn) ;
        viewlayer = (LinearLayout) findViewById(R.id.viewlayer);
        // getExtras() must be non-null here. The two keys are read exactly as spelled,
        // "CurrLatitude" and "CurLongitude".
        myLat = getIntent().getExtras().getString("CurrLatitude") ;
        myLong = getIntent().getExtras().getString("CurLongitude");
        dbh = new DatabaseAdapter(this);
        // This one writable handle serves every query and update in the screen, including those
        // made from doInBackground. onBackPressed replaces it with a new one.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);
        lc = new LocationCheck(this);
        // Only the first DRIVER_LOGIN row is read. An empty table leaves Driver_Id, Bus_Id,
        // DRIVER_NAME and BUS_NO as empty strings.
        Cursor cursor = db.rawQuery("SELECT * FROM DRIVER_LOGIN",null);
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            Driver_Id = cursor.getString(cursor.getColumnIndex("DRIVER_ID"));
            Bus_Id = cursor.getString(cursor.getColumnIndex("BUS_ID"));
            DRIVER_NAME = cursor.getString(cursor.getColumnIndex("DRIVER_NAME"));
            BUS_NO = cursor.getString(cursor.getColumnIndex("BUS_NO"));
        }
        // Trip_Type stays empty when TRIP_TYPE has no row. Every trip-type branch below then takes
        // its non-matching side.
        Cursor TripCursor = db.rawQuery("SELECT * FROM TRIP_TYPE",null) ;
        if(TripCursor.getCount() != 0){
            TripCursor.moveToFirst();
            Trip_Type =  TripCursor.getString(TripCursor.getColumnIndex("TripType"));
        }
        // Queues nearby pending students before the query below, so that query already sees the
        // rows inserted for this stop.
        getStudentLocationDetails();
        // Status 0 rows are students queued but not yet shown as cards. If there are none, the
        // table is emptied and the scan runs again. checkItsNearOrNot skips any student who
        // already has a row of any status, so clearing old rows lets the students at this stop be
        // queued afresh.
        Cursor cursor1 = db.rawQuery("SELECT * FROM StudentAttendance WHERE Status =0",null) ;
        if(cursor1.getCount() != 0){
            getTheStudentId(cursor1);
            inflateintoRecycler(cursor1);
            studentCount = cursor1.getCount();
        }else{
            db.delete("StudentAttendance",null,null);
            getStudentLocationDetails();
            Cursor cursor11 = db.rawQuery("SELECT * FROM StudentAttendance WHERE Status =0",null) ;
            if(cursor11.getCount() != 0) {
                getTheStudentId(cursor11);
                inflateintoRecycler(cursor11);
                studentCount = cursor11.getCount();
            }
        }
        // Submit stops the ding and the Submit blink, and sets clicked. Cards still flagged
        // NotClicked are shown again, blinking, and the screen stays. Otherwise the marking
        // service starts, and the screen leaves for the next pending stop. If no stop is left, it
        // ends the trip.
        SubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mp.stop();
                clicked = true ;
                // Cancels only a blink that has started and not ended. startSubmitAnimation is
                // null until the first marking tap, so the null test comes first.
                if (startSubmitAnimation != null && !startSubmitAnimation.hasEnded() && startSubmitAnimation.hasStarted()) {
                    SubmitBtn.getAnimation().cancel();
                    SubmitBtn.clearAnimation();
                    startSubmitAnimation.setAnimationListener(null);

            }
            // The card builders write NotClicked for every card, and only a button tap replaces
            // it. A single untapped card therefore keeps Submit on this screen.
            Cursor NotClicked = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status ='NotClicked'",null) ;
            if(NotClicked.getCount() != 0) {
                inflateintoNOTMARKEDRecycler(NotClicked);
            }else{
                Intent i = new Intent(AttendancePopUpActivity.this, AttendanceMarkingService.class);
                startService(i);
                // The first row this query returns with Status '1' becomes the next stop; no order
                // is requested. Its stop_number goes into Config.Current_Student for the screens
                // that follow.
                Cursor cursor2 = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                if (cursor2.getCount() != 0) {
                    cursor2.moveToFirst();
                    Config.Current_Student = cursor2.getInt(cursor2.getColumnIndex("stop_number"));
                    String Latitude = cursor2.getString(cursor2.getColumnIndex("latitude"));
                    String Longitude = cursor2.getString(cursor2.getColumnIndex("langitude"));
                    SendLocationDataService.locationcheck = false;
                    Intent myserviceintent = new Intent(AttendancePopUpActivity.this, SendLocationDataService.class);
                    // The location service is started again as a foreground service before
                    // leaving, after onCreate and onResume had stopped it.
                    ContextCompat.startForegroundService(AttendancePopUpActivity.this, myserviceintent);
                    String location = Latitude + "," + Longitude;
                    // Either coordinate equal to "0.00" counts as no location here, while
                    // getStudentLocationDetails needs both to be "0.00". Such a stop goes to the
                    // manual trip screen. Any other stop goes to the map with "latitude,longitude"
                    // in the location extra, for example "12.5,80.2".
                    if (Latitude.equals("0.00") || Longitude.equals("0.00")) {
                        cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.no_location));
                        Intent in = new Intent(AttendancePopUpActivity.this, TripManualActivtiy.class);
                        startActivity(in);
                        finish();
                    } else {
                        Intent in = new Intent(AttendancePopUpActivity.this, TripMapActivity.class);
                        in.putExtra("location", location);
                        startActivity(in);
                        finish();
                    }
                } else {
                    // With no pending stop left the trip is ended when online. Exceptions from the
                    // online check are caught and dropped.
                    try {
                        if (cc.isOnline()) {
                            new SendArrivalDepartureToServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            }
        });
    }
    /**
     * Builds one card per row of a StudentAttendance cursor inside viewlayer. The cursor must hold
     * at least one row, because the loop reads before it tests moveToNext. Building a card already
     * stores a default for that student. An untapped student is therefore sent with those values,
     * and each button overwrites both tables with its own Status, In_Status and Out_Status values.
     */
    private void inflateintoRecycler(final Cursor cursor){
        if(cursor != null){
            viewlayer.removeAllViews();
            cursor.moveToFirst() ;
            do {
                // Inflated with no parent, so the root's layout_ attributes in the card XML are
                // not applied when viewlayer adds it.
                View view = getLayoutInflater().inflate(R.layout.attendance_card, null);
                final String UserId = cursor.getString(cursor.getColumnIndex("user_id"));
                final String UserType = cursor.getString(cursor.getColumnIndex("user_type"));
                String Photo = cursor.getString(cursor.getColumnIndex("photo"));
                final String student_name = cursor.getString(cursor.getColumnIndex("student_name"));
                final TextView studentId = view.findViewById(R.id.student_id_tv);
                final TextView name = view.findViewById(R.id.student_name_tv);
                final TextView attendance_status_tv = view.findViewById(R.id.attendance_status_tv);
                final TextView image_replace_Tv  = view.findViewById(R.id.image_replace_Tv) ;
                final Switch attendance = view.findViewById(R.id.item_attendance);
                final ImageButton absentbutton = view.findViewById(R.id.absentbutton);
                final ImageButton presentbutton = view.findViewById(R.id.presentbutton);
                final CardView card_view = view.findViewById(R.id.card_view);
                final ImageView item_image = view.findViewById(R.id.item_image);
                studentId.setText(UserId);
                image_replace_Tv.setText(cursor.getString(cursor.getColumnIndex("student_name")));
                name.setText(cursor.getString(cursor.getColumnIndex("student_name")));
                File file = null ;
                // A non-empty photo name loads the file at Config.ImgPath plus that name. An empty
                // name hides the image view and shows the student's name in its place.
                if(!Photo.equals("")){
                    image_replace_Tv.setVisibility(View.GONE);
                    item_image.setVisibility(View.VISIBLE);
                    file = new File(Config.ImgPath+Photo) ;
                }else{
                    image_replace_Tv.setVisibility(View.VISIBLE);
                    item_image.setVisibility(View.GONE);
                    file = null ;
                }

                Picasso.get().load(file).placeholder(R.mipmap.user_icon).into(item_image);
                // Tapping the card body only silences the ding. Marking happens through the two
                // buttons.
                card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mp.stop();

                    }
                });
                if (studentCount == cursor.getCount()){
                    Log.e("CONTING",String.valueOf(studentCount)+"CUR COUNT"+String.valueOf(cursor.getCount()));
                }
                // Default stored as the card is built. Drop stores Status 2, In 1, Out 0. Any
                // other trip stores Status 3, In 2, Out 2, the same values the Absent button
                // writes. For example, an untapped Pick Up student is posted with In_Status 2 and
                // Out_Status 2.
                ContentValues present = new ContentValues();
                if(Trip_Type.equalsIgnoreCase("Drop")){
                    present.put("Status","2");
                    present.put("In_Status","1");
                    present.put("Out_Status","0");
                    // A fix already waiting in Config is used first. Otherwise
                    // lc.updateCurrentLocationAndSpeed() runs, and whatever it leaves in Config is
                    // stored. Both are then reset to the string "null", so each fix goes into at
                    // most one row and the next card asks again.
                    if(!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")){
                        present.put("Latitude",Config.CurrentLat);
                        present.put("Longitude",Config.CurrentLong);
                        Config.CurrentLat = "null" ;
                        Config.CurrentLong = "null" ;
                    }else{
                        lc.updateCurrentLocationAndSpeed();
                        present.put("Latitude",Config.CurrentLat);
                        present.put("Longitude",Config.CurrentLong);
                        Config.CurrentLat = "null" ;
                        Config.CurrentLong = "null" ;
                    }
                }else{
                    present.put("Status","3");
                    present.put("In_Status","2");
                    present.put("Out_Status","2");
                    if(!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")){
                        present.put("Latitude",Config.CurrentLat);
                        present.put("Longitude",Config.CurrentLong);
                        Config.CurrentLat = "null" ;
                        Config.CurrentLong = "null" ;
                    }else{
                        lc.updateCurrentLocationAndSpeed();
                        present.put("Latitude",Config.CurrentLat);
                        present.put("Longitude",Config.CurrentLong);
                        Config.CurrentLat = "null" ;
                        Config.CurrentLong = "null" ;
                    }
                }
                absent_count = absent_count + 1 ;
                // Rows match on both user_id and user_type, so one id under two user types is kept
                // as two separate students.
                db.update("StudentAttendance",present,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                // Both branches flag the student's StudentLocationDetails row as NotClicked, with
                // In 2 and Out 2. This removes it from the Status '1' pending stops and holds
                // Submit back until a button replaces the flag.
                if(Trip_Type.equalsIgnoreCase("Pick Up")){
                    presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    ContentValues Students = new ContentValues();
                    Students.put("Status","NotClicked");
                    Students.put("In_Status","2");
                    Students.put("Out_Status","2");
                    db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                }else{
                    presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    ContentValues Students = new ContentValues();
                    Students.put("Status","NotClicked");
                    Students.put("In_Status","2");
                    Students.put("Out_Status","2");
                    db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                }
                // On Drop only the present button stays visible, so a Drop card can only be marked
                // Out of Bus. The In Bus listener below can be tapped only for trip types other
                // than Pick Up and Drop.
                if(Trip_Type.equalsIgnoreCase("Drop")){
                    absentbutton.setVisibility(View.GONE);
                }

                if(Trip_Type.equalsIgnoreCase("Pick Up")){
                    // Pick Up Present writes Status 2, In 1, Out 0 to both tables, restarts the
                    // Submit blink and colours the card green. Tapping the other button later
                    // overwrites these values, so the last tap counts.
                    presentbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // QUEUE_FLUSH drops any phrase still being spoken, so quick taps speak
                            // only the latest choice.
                            textToSpeech.speak("Marked Present", TextToSpeech.QUEUE_FLUSH, null);
                            startSUBMITBlinkingAnimation(SubmitBtn) ;
                            presentbutton.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                            absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                            card_view.setBackgroundColor(getResources().getColor(R.color.roundgreen));
                            mp.stop();
                            attendance_status_tv.setText(getResources().getString(R.string.present)+"  ");
                            attendance_status_tv.setTextColor(Color.WHITE);
                            ContentValues absent = new ContentValues();
                            absent.put("Status","2");
                            absent.put("In_Status","1");
                            absent.put("Out_Status","0");
                            db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                            ContentValues Students = new ContentValues();
                            Students.put("Status","2");
                            Students.put("In_Status","1");
                            Students.put("Out_Status","0");
                            db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                        }
                    });
                    // Absent writes Status 3, In 2, Out 2, the values the card default had already
                    // stored. It also replaces NotClicked in StudentLocationDetails, which is what
                    // lets Submit go on.
                    absentbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textToSpeech.speak("Marked Absent", TextToSpeech.QUEUE_FLUSH, null);
                            startSUBMITBlinkingAnimation(SubmitBtn) ;
                            presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                            absentbutton.setBackgroundColor(getResources().getColor(R.color.red));
                            card_view.setBackgroundColor(getResources().getColor(R.color.lightred));
                            mp.stop();
                            attendance_status_tv.setText(getResources().getString(R.string.absent)+"  ");
                            attendance_status_tv.setTextColor(Color.WHITE);
                            ContentValues absent = new ContentValues();
                            absent.put("Status","3");
                            absent.put("In_Status","2");
                            absent.put("Out_Status","2");
                            db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                            ContentValues Students = new ContentValues();
                            Students.put("Status","3");
                            Students.put("In_Status","2");
                            Students.put("Out_Status","2");
                            db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                        }
                    });
                }else{
                    // Out of Bus writes Status 2, In 1, Out 1. Out_Status 1 is what sets it apart
                    // from the Drop default of Out 0.
                    presentbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textToSpeech.speak("Marked Out of Bus", TextToSpeech.QUEUE_FLUSH, null);
                            startSUBMITBlinkingAnimation(SubmitBtn) ;
                            presentbutton.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                            absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                            card_view.setBackgroundColor(getResources().getColor(R.color.roundgreen));
                            mp.stop();
                            attendance_status_tv.setText(getResources().getString(R.string.outbus)+"  ");
                            attendance_status_tv.setTextColor(Color.WHITE);
                            ContentValues absent = new ContentValues();
                            absent.put("Status","2");
                            absent.put("In_Status","1");
                            absent.put("Out_Status","1");
                            db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                            ContentValues Students = new ContentValues();
                            Students.put("Status","2");
                            Students.put("In_Status","1");
                            Students.put("Out_Status","1");
                            db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                        }
                    });
                    // In Bus writes Status 1 to both tables. The student's location row then joins
                    // the pending Status '1' stops again, and the Submit and Back routes can pick
                    // it as the next stop.
                    absentbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textToSpeech.speak("Marked In Bus", TextToSpeech.QUEUE_FLUSH, null);
                            startSUBMITBlinkingAnimation(SubmitBtn) ;
                            Log.e("TODO HERE","TODO HERE 1 0");
                            presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                            absentbutton.setBackgroundColor(getResources().getColor(R.color.red));
                            card_view.setBackgroundColor(getResources().getColor(R.color.lightred));
                            mp.stop();
                            attendance_status_tv.setText(getResources().getString(R.string.inbus));
                            attendance_status_tv.setTextColor(Color.WHITE);
                            ContentValues absent = new ContentValues();
                            absent.put("Status","1");
                            absent.put("In_Status","1");
                            absent.put("Out_Status","0");
                            db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                            ContentValues Students = new ContentValues();
                            Students.put("Status","1");
                            Students.put("In_Status","1");
                            Students.put("Out_Status","0");
                            db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                        }
                    });
                }
                viewlayer.addView(view);
            }while (cursor.moveToNext());
        }
    }
    /**
     * Rebuilds viewlayer with blinking cards for students who still need a tap. It is given either
     * StudentLocationDetails rows flagged NotClicked or StudentAttendance Status 0 rows, so the
     * cursor must carry user_id, user_type, photo and student_name and hold at least one row. It
     * stores the same defaults as inflateintoRecycler, which makes every shown student NotClicked
     * again until tapped, and its buttons write the same values.
     */
    private void inflateintoNOTMARKEDRecycler(final Cursor cursor){
        if(cursor != null){
            viewlayer.removeAllViews();
            cursor.moveToFirst() ;
            do {

                View view = getLayoutInflater().inflate(R.layout.attendance_card, null);
                final String UserId = cursor.getString(cursor.getColumnIndex("user_id"));
                final String UserType = cursor.getString(cursor.getColumnIndex("user_type"));
                String Photo = cursor.getString(cursor.getColumnIndex("photo"));
                final String student_name = cursor.getString(cursor.getColumnIndex("student_name"));
                final TextView studentId = view.findViewById(R.id.student_id_tv);
                final TextView name = view.findViewById(R.id.student_name_tv);
                final TextView attendance_status_tv = view.findViewById(R.id.attendance_status_tv);
                final Switch attendance = view.findViewById(R.id.item_attendance);
                final ImageButton absentbutton = view.findViewById(R.id.absentbutton);
                final ImageButton presentbutton = view.findViewById(R.id.presentbutton);
                final CardView card_view = view.findViewById(R.id.card_view);
                final ImageView item_image = view.findViewById(R.id.item_image);
                // startAnimation is a single field, so after the loop it holds the last card's
                // animation. The checks below test the tapped card's own animation, which is gone
                // once cancelled.
                startBlinkingAnimation(card_view) ;
                studentId.setText(UserId);
                name.setText(cursor.getString(cursor.getColumnIndex("student_name")));
                // This builder has no empty-photo branch: the path is always Config.ImgPath with
                // the photo name appended, with user_icon as the placeholder.
                File imgFile = new File(Config.ImgPath+Photo);
                Picasso.get().load(imgFile).placeholder(R.mipmap.user_icon).into(item_image);
                // A tap on the card silences the ding and stops this card's blink without marking
                // the student.
                card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mp.stop();
                        if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                            card_view.getAnimation().cancel();
                            card_view.clearAnimation();
                            startAnimation.setAnimationListener(null);
                        }

                    }
                });

                if (studentCount == cursor.getCount()){
                    Log.e("CONTING",String.valueOf(studentCount)+"CUR COUNT"+String.valueOf(cursor.getCount()));
                }
                // Stores the same defaults and NotClicked flag as inflateintoRecycler, so showing
                // a card again also uses up one location fix from Config.
                ContentValues present = new ContentValues();
                if(Trip_Type.equalsIgnoreCase("Drop")){
                    present.put("Status","2");
                    present.put("In_Status","1");
                    present.put("Out_Status","0");
                    if(!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")){
                        present.put("Latitude",Config.CurrentLat);
                        present.put("Longitude",Config.CurrentLong);
                        Config.CurrentLat = "null" ;
                        Config.CurrentLong = "null" ;
                    }else{
                        lc.updateCurrentLocationAndSpeed();
                        present.put("Latitude",Config.CurrentLat);
                        present.put("Longitude",Config.CurrentLong);
                        Config.CurrentLat = "null" ;
                        Config.CurrentLong = "null" ;
                    }
                }else{
                    present.put("Status","3");
                    present.put("In_Status","2");
                    present.put("Out_Status","2");
                    if(!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")){
                        present.put("Latitude",Config.CurrentLat);
                        present.put("Longitude",Config.CurrentLong);
                        Config.CurrentLat = "null" ;
                        Config.CurrentLong = "null" ;
                    }else{
                        lc.updateCurrentLocationAndSpeed();
                        present.put("Latitude",Config.CurrentLat);
                        present.put("Longitude",Config.CurrentLong);
                        Config.CurrentLat = "null" ;
                        Config.CurrentLong = "null" ;
                    }
                }
                absent_count = absent_count + 1 ;
                db.update("StudentAttendance",present,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                if(Trip_Type.equalsIgnoreCase("Pick Up")){
                    presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    ContentValues Students = new ContentValues();
                    Students.put("Status","NotClicked");
                    Students.put("In_Status","2");
                    Students.put("Out_Status","2");
                    db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                }else{
                    presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    ContentValues Students = new ContentValues();
                    Students.put("Status","NotClicked");
                    Students.put("In_Status","2");
                    Students.put("Out_Status","2");
                    db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                }
                if(Trip_Type.equalsIgnoreCase("Drop")){
                    absentbutton.setVisibility(View.GONE);
                }
                if(Trip_Type.equalsIgnoreCase("Pick Up")){
                    // Besides the table writes of the first builder, each button here also stops
                    // its card's blink, so a marked card no longer flashes.
                    presentbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textToSpeech.speak("Marked Present", TextToSpeech.QUEUE_FLUSH, null);
                            startSUBMITBlinkingAnimation(SubmitBtn) ;
                            if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                                card_view.getAnimation().cancel();
                                card_view.clearAnimation();
                                startAnimation.setAnimationListener(null);

                            }
                            presentbutton.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                            absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                            card_view.setBackgroundColor(getResources().getColor(R.color.roundgreen));
                            mp.stop();
                            attendance_status_tv.setText(getResources().getString(R.string.present)+"  ");
                            attendance_status_tv.setTextColor(Color.WHITE);
                            ContentValues absent = new ContentValues();
                            absent.put("Status","2");
                            absent.put("In_Status","1");
                            absent.put("Out_Status","0");
                            db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                            ContentValues Students = new ContentValues();
                            Students.put("Status","2");
                            Students.put("In_Status","1");
                            Students.put("Out_Status","0");
                            db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                        }
                    });
                    absentbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textToSpeech.speak("Marked Absent", TextToSpeech.QUEUE_FLUSH, null);
                            startSUBMITBlinkingAnimation(SubmitBtn) ;
                            if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                                card_view.getAnimation().cancel();
                                card_view.clearAnimation();
                                startAnimation.setAnimationListener(null);

                            }
                            if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                                card_view.getAnimation().cancel();
                                card_view.clearAnimation();
                                startAnimation.setAnimationListener(null);

                            }
                            presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                            absentbutton.setBackgroundColor(getResources().getColor(R.color.red));
                            card_view.setBackgroundColor(getResources().getColor(R.color.lightred));
                            mp.stop();
                            attendance_status_tv.setText(getResources().getString(R.string.absent)+"  ");
                            attendance_status_tv.setTextColor(Color.WHITE);
                            ContentValues absent = new ContentValues();
                            absent.put("Status","3");
                            absent.put("In_Status","2");
                            absent.put("Out_Status","2");
                            db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                            ContentValues Students = new ContentValues();
                            Students.put("Status","3");
                            Students.put("In_Status","2");
                            Students.put("Out_Status","2");
                            db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                        }
                    });
                }else{
                    presentbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textToSpeech.speak("Marked Out of Bus", TextToSpeech.QUEUE_FLUSH, null);
                            startSUBMITBlinkingAnimation(SubmitBtn) ;
                            if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                                card_view.getAnimation().cancel();
                                card_view.clearAnimation();
                                startAnimation.setAnimationListener(null);

                            }
                            presentbutton.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                            absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                            card_view.setBackgroundColor(getResources().getColor(R.color.roundgreen));
                            mp.stop();
                            attendance_status_tv.setText(getResources().getString(R.string.outbus)+"  ");
                            attendance_status_tv.setTextColor(Color.WHITE);
                            ContentValues absent = new ContentValues();
                            absent.put("Status","2");
                            absent.put("In_Status","1");
                            absent.put("Out_Status","1");
                            db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                            ContentValues Students = new ContentValues();
                            Students.put("Status","2");
                            Students.put("In_Status","1");
                            Students.put("Out_Status","1");
                            db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                        }
                    });
                    absentbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textToSpeech.speak("Marked In Bus", TextToSpeech.QUEUE_FLUSH, null);
                            startSUBMITBlinkingAnimation(SubmitBtn) ;
                            if (card_view.getAnimation() != null && !card_view.getAnimation().hasEnded() && card_view.getAnimation().hasStarted()) {
                                card_view.getAnimation().cancel();
                                card_view.clearAnimation();
                                startAnimation.setAnimationListener(null);

                            }
                            Log.e("TODO HERE","TODO HERE 1 0");
                            presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                            absentbutton.setBackgroundColor(getResources().getColor(R.color.red));
                            card_view.setBackgroundColor(getResources().getColor(R.color.lightred));
                            mp.stop();
                            attendance_status_tv.setText(getResources().getString(R.string.inbus));
                            attendance_status_tv.setTextColor(Color.WHITE);
                            ContentValues absent = new ContentValues();
                            absent.put("Status","1");
                            absent.put("In_Status","1");
                            absent.put("Out_Status","0");
                            db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                            ContentValues Students = new ContentValues();
                            Students.put("Status","1");
                            Students.put("In_Status","1");
                            Students.put("Out_Status","0");
                            db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                        }
                    });
                }
                viewlayer.addView(view);
            }while (cursor.moveToNext());
        }
    }
    /**
     * Scans the pending stops (StudentLocationDetails Status '1' with user_id not 0) and queues
     * each one near the bus. A row whose coordinates are both "0.00" sends the driver to the
     * manual trip screen instead. Every other row is parsed and passed to checkItsNearOrNot, which
     * also reads the Student_* fields this loop has just set.
     */
    private void getStudentLocationDetails(){
        Cursor cursor = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != 0",null);
        if(cursor.getCount() != 0){
            cursor.moveToFirst() ;
            do{
                Student_Name = cursor.getString(cursor.getColumnIndex("student_name")) ;
                Student_Id = cursor.getString(cursor.getColumnIndex("user_id")) ;
                StudLat = cursor.getString(cursor.getColumnIndex("latitude")) ;
                StudLog = cursor.getString(cursor.getColumnIndex("langitude")) ;
                User_Type = cursor.getString(cursor.getColumnIndex("user_type")) ;
                Photo = cursor.getString(cursor.getColumnIndex("photo")) ;
                // Only when both coordinates are "0.00". finish() does not leave the loop, so the
                // remaining rows are still checked and may be queued, but the manual screen starts
                // once.
                if(StudLat.equals("0.00") && StudLog.equals("0.00")) {
                    if (!isFinishing()) {
                        Toast.makeText(this, getResources().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
                        Intent in = new Intent(AttendancePopUpActivity.this, TripManualActivtiy.class);
                        startActivity(in);
                        finish();
                    }
                }else{
                    // Parsing happens outside the try in checkItsNearOrNot, so the intent position
                    // and the stored coordinates must be numeric text here.
                    Double CurrLatitude = Double.valueOf(myLat);
                    Double CurLongitude = Double.valueOf(myLong);
                    Double StudLatitude = Double.valueOf(StudLat);
                    Double StudLongitude = Double.valueOf(StudLog);
                    checkItsNearOrNot(CurrLatitude,CurLongitude,StudLatitude,StudLongitude,Student_Id,User_Type);
                }
            }while(cursor.moveToNext());
        }
    }
    /**
     * Queues a student when the straight-line distance from the bus, in metres, is below
     * Config.checkdistance and no StudentAttendance row exists yet for that user_id and user_type.
     * For example, a stop 120 m away is queued only if checkdistance is above 120. The lookup uses
     * the parameters, but the insert uses the Student_* fields. Any exception, including a
     * database one, is printed and the student is skipped.
     */
    void checkItsNearOrNot(double mylatitude,double mylongitude,double slatitude,double slongitude,String studentId,String userType) {
        try {
            float[] distance = new float[1];
            // calculate distance between two points
            Location.distanceBetween(mylatitude,mylongitude,slatitude,slongitude,
                    distance);
            if( distance[0] < Config.checkdistance ) {
                Cursor student = db.rawQuery("SELECT * FROM StudentAttendance WHERE user_id = '"+studentId+"' AND user_type = '"+userType+"'",null) ;
                if(student.getCount() <= 0) {
                    ContentValues values = new ContentValues();
                    values.put("student_name", Student_Name);
                    values.put("user_id", Student_Id);
                    values.put("user_type",User_Type);
                    values.put("Bus_id", Bus_Id);
                    values.put("Driver_id", Driver_Id);
                    values.put("Trip_Type", Trip_Type);
                    values.put("photo", Photo);
                    // Status "0" marks the row as queued but not yet shown. onCreate and
                    // onBackPressed look for exactly this value.
                    values.put("Status", "0");
                    if (!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")) {
                        values.put("Latitude", Config.CurrentLat);
                        values.put("Longitude", Config.CurrentLong);
                        Config.CurrentLat = "null";
                        Config.CurrentLong = "null";
                    } else {
                        lc.updateCurrentLocationAndSpeed();
                        values.put("Latitude", Config.CurrentLat);
                        values.put("Longitude", Config.CurrentLong);
                        Config.CurrentLat = "null";
                        Config.CurrentLong = "null";
                    }
                    db.insert("StudentAttendance", null, values);
                    Log.e("StudentAttendance_DB", "inserted");
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }
    //......................Send Attendance Post Method................//
    private void postAttendance() {
        // Sends every StudentAttendance row, whatever its Status, in one request. Each column
        // becomes a comma-joined list in row order, so the nth entry of every list belongs to the
        // same student. For rows with ids 12 and 15, Stu_id is "12,15", sent URL-encoded as
        // "12%2C15". The method runs on the AsyncTask thread and leaves the server code in
        // response.
        String Stu_Ids = "";
        String Stu_Names = "";
        String In_Status = "";
        String Out_Status = "";
        String Lat = "";
        String Longi = "";
        String userType = "";
        String inputStatus = "";
        // The route id comes from the first DRIVER_LOGIN row: PICKROUTE for Pick Up and DROPROUTE
        // otherwise. With no row, the field keeps its earlier value and that value is sent.
        Cursor cursor = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            if (Trip_Type.equalsIgnoreCase("Pick Up")) {
                PICKROUTE = cursor.getString(cursor.getColumnIndex("PICKROUTE"));
                inputStatus = PICKROUTE;
            } else {
                DROPROUTE = cursor.getString(cursor.getColumnIndex("DROPROUTE"));
                inputStatus = DROPROUTE;
            }
        }
        Cursor cursor1 = db.rawQuery("SELECT * FROM StudentAttendance", null);
        if (cursor1.getCount() != 0) {
            StringBuffer Stu_Ids_buffer = new StringBuffer();
            StringBuffer Stu_Names_Buffer = new StringBuffer();
            StringBuffer In_Status_Buffer = new StringBuffer();
            StringBuffer Out_Status_Buffer = new StringBuffer();
            StringBuffer Lat_buffer = new StringBuffer();
            StringBuffer Log_Buffer = new StringBuffer();
            StringBuffer userTypeBuffer = new StringBuffer();
            cursor1.moveToFirst();
            do {
                Stu_Ids_buffer.append(cursor1.getString(cursor1.getColumnIndex("user_id")));
                Stu_Ids_buffer.append(",");
                Stu_Names_Buffer.append(cursor1.getString(cursor1.getColumnIndex("student_name")));
                Stu_Names_Buffer.append(",");
                In_Status_Buffer.append(cursor1.getString(cursor1.getColumnIndex("In_Status")));
                In_Status_Buffer.append(",");
                Out_Status_Buffer.append(cursor1.getString(cursor1.getColumnIndex("Out_Status")));
                Out_Status_Buffer.append(",");
                Lat_buffer.append(cursor1.getString(cursor1.getColumnIndex("Latitude")));
                Lat_buffer.append(",");
                Log_Buffer.append(cursor1.getString(cursor1.getColumnIndex("Longitude")));
                Log_Buffer.append(",");
                userTypeBuffer.append(cursor1.getString(cursor1.getColumnIndex("user_type")));
                userTypeBuffer.append(",");
            } while (cursor1.moveToNext());
            // Drops the trailing comma left by the loop. At least one row was read, so each buffer
            // holds at least one comma.
            Stu_Ids = Stu_Ids_buffer.substring(0, Stu_Ids_buffer.length() - 1);
            Stu_Names = Stu_Names_Buffer.substring(0, Stu_Names_Buffer.length() - 1);
            In_Status = In_Status_Buffer.substring(0, In_Status_Buffer.length() - 1);
            Out_Status = Out_Status_Buffer.substring(0, Out_Status_Buffer.length() - 1);
            userType = userTypeBuffer.substring(0, userTypeBuffer.length() - 1);
            Lat = Lat_buffer.substring(0, Lat_buffer.length() - 1);
            Longi = Log_Buffer.substring(0, Log_Buffer.length() - 1);
        } else {
            // no attendance rows to send
            return;
        }

        // trip_type is sent as "1" only for the exact text "Pick Up", and as "2" for any other
        // value.
        String Trip = "";
        String RouteId = "";
        if (Trip_Type.equals("Pick Up")) {
            Trip = "1";
            RouteId = PICKROUTE;
        } else {
            Trip = "2";
            RouteId = DROPROUTE;
        }

        try {
            // cc.sendPostData gets the API path and a form body that starts with "&". Only the
            // list fields are URL-encoded; the date, month, ids and route are sent as they are.
            String strResponse = cc.sendPostData("Attendance_api/insertAttendanceDriver", "&Att_Date=" + Today + "&Att_Month=" + Month + "&driver_id=" + Driver_Id + "&bus_id=" + Bus_Id + "&trip_type=" + Trip + "&Stu_id=" + URLEncoder.encode(Stu_Ids, "UTF-8") + "&Stu_Name=" + URLEncoder.encode(Stu_Names, "UTF-8") + "&In_Status=" + URLEncoder.encode(In_Status, "UTF-8") + "&Out_Status=" + URLEncoder.encode(Out_Status, "UTF-8") + "&user_type=" + URLEncoder.encode(userType, "UTF-8") + "&latitude=" + URLEncoder.encode(Lat, "UTF-8") + "&longitude=" + URLEncoder.encode(Longi, "UTF-8") + "&route_id=" + RouteId);
            Log.e("Attendance_Url", String.valueOf(strResponse));
            // Parse the string to a JSON Object
            if (strResponse != null) {
                try {
                    JSONObject jsonOb = new JSONObject(strResponse);
                    // A body without responsecode throws JSONException here and leaves response
                    // unchanged.
                    response = jsonOb.getString("responsecode");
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
    //......................Send Remaining Attendance Post Method................//
    private void postRemaingAttendance() {
        // Builds and sends the same request as postAttendance, from the same rows in the same
        // order, for sendRemaingAttendanceToServer. Its server code also goes into response.
        String Stu_Ids = "";
        String Stu_Names = "";
        String In_Status = "";
        String Out_Status = "";
        String inputStatus = "" ;
        String Lat = "" ;
        String Longi = "" ;
        String userType = "" ;
        Cursor cursor = db.rawQuery("SELECT * FROM DRIVER_LOGIN",null) ;
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            if(Trip_Type.equalsIgnoreCase("Pick Up")){
                PICKROUTE = cursor.getString(cursor.getColumnIndex("PICKROUTE"));
                inputStatus = PICKROUTE;
            }else{
                DROPROUTE = cursor.getString(cursor.getColumnIndex("DROPROUTE"));
                inputStatus = DROPROUTE;
            }
        }
        Cursor cursor1 = db.rawQuery("SELECT * FROM StudentAttendance",null);
        if(cursor1.getCount() != 0) {
            StringBuffer Stu_Ids_buffer = new StringBuffer();
            StringBuffer Stu_Names_Buffer = new StringBuffer();
            StringBuffer In_Status_Buffer = new StringBuffer();
            StringBuffer Out_Status_Buffer = new StringBuffer();
            StringBuffer userTypeBuffer = new StringBuffer();
            StringBuffer Lat_buffer = new StringBuffer();
            StringBuffer Log_Buffer = new StringBuffer();
            cursor1.moveToFirst();
            do{
                Stu_Ids_buffer.append(cursor1.getString(cursor1.getColumnIndex("user_id")));
                Stu_Ids_buffer.append(",");
                Stu_Names_Buffer.append(cursor1.getString(cursor1.getColumnIndex("student_name")));
                Stu_Names_Buffer.append(",");
                In_Status_Buffer.append(cursor1.getString(cursor1.getColumnIndex("In_Status")));
                In_Status_Buffer.append(",");
                Out_Status_Buffer.append(cursor1.getString(cursor1.getColumnIndex("Out_Status")));
                Out_Status_Buffer.append(",");
                userTypeBuffer.append(cursor1.getString(cursor1.getColumnIndex("user_type")));
                userTypeBuffer.append(",");
                Lat_buffer.append(cursor1.getString(cursor1.getColumnIndex("Latitude")));
                Lat_buffer.append(",");
                Log_Buffer.append(cursor1.getString(cursor1.getColumnIndex("Longitude")));
                Log_Buffer.append(",");
            }while(cursor1.moveToNext());
            Stu_Ids = Stu_Ids_buffer.substring(0,Stu_Ids_buffer.length() - 1);
            Stu_Names = Stu_Names_Buffer.substring(0,Stu_Names_Buffer.length() - 1);
            In_Status = In_Status_Buffer.substring(0,In_Status_Buffer.length() - 1);
            Out_Status = Out_Status_Buffer.substring(0,Out_Status_Buffer.length() - 1);
            userType = userTypeBuffer.substring(0,userTypeBuffer.length() - 1);
            Lat = Lat_buffer.substring(0,Lat_buffer.length() - 1);
            Longi = Log_Buffer.substring(0,Log_Buffer.length() - 1);
        } else {
            // no attendance rows to send
            return;
        }

        String Trip = "";
        String RouteId = "";
        if(Trip_Type.equals("Pick Up")) {
            Trip = "1";
            RouteId = PICKROUTE;
        }else {
            Trip = "2";
            RouteId = DROPROUTE;
        }

        try {
            String strResponse = cc.sendPostData("Attendance_api/insertAttendanceDriver","&Att_Date="+Today+"&Att_Month="+Month+"&driver_id="+Driver_Id+"&bus_id="+Bus_Id+"&trip_type="+Trip+"&Stu_id="+URLEncoder.encode(Stu_Ids, "UTF-8")+"&Stu_Name="+URLEncoder.encode(Stu_Names, "UTF-8")+"&In_Status="+URLEncoder.encode(In_Status, "UTF-8")+"&Out_Status="+URLEncoder.encode(Out_Status, "UTF-8")+"&user_type="+URLEncoder.encode(userType, "UTF-8")+"&latitude="+URLEncoder.encode(Lat, "UTF-8")+"&longitude="+URLEncoder.encode(Longi, "UTF-8")+"&route_id="+RouteId);
            Log.e("Attendance_Url",String.valueOf(strResponse));
            // Parse the string to a JSON Object
            if (strResponse != null) {
                try {
                    JSONObject jsonOb = new JSONObject(strResponse);
                    response = jsonOb.getString("responsecode");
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
    //.............Back Trip.................//
    private class backpressevents extends AsyncTask{

        /**
         * Runs refreshStudentList on the background thread, so both tables are updated before
         * onPostExecute looks for a pending stop on the main thread.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            refreshStudentList();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Uses the same next-stop choice as Submit. refreshStudentList has just set the shown
            // students back to Status '1', so one of them or another pending stop is found
            // whenever populatedStudents or the table holds one. With no pending row the screen
            // stays open.
            Cursor cursor2 = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'",null);
            if(cursor2.getCount() != 0){
                    cursor2.moveToFirst();
                    Config.Current_Student = cursor2.getInt(cursor2.getColumnIndex("stop_number"));
                    String Latitude = cursor2.getString(cursor2.getColumnIndex("latitude"));
                    String Longitude = cursor2.getString(cursor2.getColumnIndex("langitude"));
                    SendLocationDataService.locationcheck = false;
                    Intent myserviceintent = new Intent(AttendancePopUpActivity.this, SendLocationDataService.class);
                    ContextCompat.startForegroundService(AttendancePopUpActivity.this, myserviceintent);
                    String location = Latitude+","+Longitude ;
                    if(Latitude.equals("0.00") || Longitude.equals("0.00")) {
                        cc.showAlertWithTitle(getResources().getString(R.string.Alert),getResources().getString(R.string.no_location));
                        Intent in = new Intent(AttendancePopUpActivity.this, TripManualActivtiy.class);
                        startActivity(in);
                        finish();
                    }
                    else{
                        Intent intent = new Intent(AttendancePopUpActivity.this,TripMapActivity.class);
                        intent.putExtra("location", location);
                        startActivity(intent);
                        finish();
                    }
            }
        }
    }

    //send last Student attendance
    private class sendRemaingAttendanceToServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show is called with indeterminate true and cancelable false, so the
            // driver cannot dismiss the spinner while the post runs.
            authProgressDialog = ProgressDialog.show(AttendancePopUpActivity.this,"",
                    getResources().getString(R.string.mark_reming_Student), true, false);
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
            // On "1" the posted rows are deleted before the trip end starts, so they are not sent
            // again. Any other code keeps the rows, shows a toast and leaves the driver on this
            // screen.
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            if (response.equals("1")) {
                Toast.makeText(AttendancePopUpActivity.this, getResources().getString(R.string.mark_sucess),Toast.LENGTH_SHORT).show();
                db.delete("StudentAttendance", null, null);
                try{

                    if (cc.isOnline()) {
                        new SendArrivalDepartureToServer().execute();
                    }
                    else{
                        cc.showAlertForInternet();
                    }
                }catch(Exception e){

                }
            } else {
                Toast.makeText(AttendancePopUpActivity.this, getResources().getString(R.string.few_notUpdated), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //............Send Attendance json to the server...........//
    private class sendAttendanceToServer extends AsyncTask {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(AttendancePopUpActivity.this,"",
                    getResources().getString(R.string.mark_attendance), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                postAttendance();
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
            // Success deletes the posted rows and moves to the next pending stop. If none is left,
            // the trip ends: the table was just emptied, so the count check below finds no rows.
            if (response.equals("1")) {
                db.delete("StudentAttendance", null, null);
                Toast.makeText(AttendancePopUpActivity.this, getResources().getString(R.string.mark_sucess),Toast.LENGTH_SHORT).show();
                Cursor cursor2 = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'",null);
                if(cursor2.getCount() != 0){
                    cursor2.moveToFirst();
                    Config.Current_Student = cursor2.getInt(cursor2.getColumnIndex("stop_number"));
                    String Latitude = cursor2.getString(cursor2.getColumnIndex("latitude"));
                    String Longitude = cursor2.getString(cursor2.getColumnIndex("langitude"));
                    SendLocationDataService.locationcheck = false;
                    Intent myserviceintent = new Intent(AttendancePopUpActivity.this, SendLocationDataService.class);
                    ContextCompat.startForegroundService(AttendancePopUpActivity.this, myserviceintent);
                    String location = Latitude+","+Longitude ;
                    if(Latitude.equals("0.00") || Longitude.equals("0.00")) {
                        cc.showAlertWithTitle(getResources().getString(R.string.Alert),getResources().getString(R.string.no_location));
                        Intent in = new Intent(AttendancePopUpActivity.this, TripManualActivtiy.class);
                        startActivity(in);
                        finish();
                    }
                    else{
                        Intent intent = new Intent(AttendancePopUpActivity.this,TripMapActivity.class);
                        intent.putExtra("location", location);
                        startActivity(intent);
                        finish();
                    }
                }
                else{
                    Cursor cursor3 = db.rawQuery("SELECT * FROM StudentAttendance",null);
                    if(cursor3.getCount() == 0){
                        try{

                            if (cc.isOnline()) {
                                new SendArrivalDepartureToServer().execute();
                            }
                            else{
                                cc.showAlertForInternet();
                            }
                        }catch(Exception e){

                        }

                    }
                }
            } else {
                // On failure the rows stay in StudentAttendance for a later post, but the driver
                // is still moved on exactly as after a success.
                Toast.makeText(AttendancePopUpActivity.this, getResources().getString(R.string.mark_failed),Toast.LENGTH_SHORT).show();
                Cursor cursor2 = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'",null);
                if(cursor2.getCount() != 0){
                    cursor2.moveToFirst();
                    Config.Current_Student = cursor2.getInt(cursor2.getColumnIndex("stop_number"));
                    String Latitude = cursor2.getString(cursor2.getColumnIndex("latitude"));
                    String Longitude = cursor2.getString(cursor2.getColumnIndex("langitude"));
                    SendLocationDataService.locationcheck = false;
                    Intent myserviceintent = new Intent(AttendancePopUpActivity.this, SendLocationDataService.class);
                    ContextCompat.startForegroundService(AttendancePopUpActivity.this, myserviceintent);
                    String location = Latitude+","+Longitude ;
                    if(Latitude.equals("0.00") || Longitude.equals("0.00")) {
                        cc.showAlertWithTitle(getResources().getString(R.string.Alert),getResources().getString(R.string.no_location));
                        Intent in = new Intent(AttendancePopUpActivity.this, TripManualActivtiy.class);
                        startActivity(in);
                        finish();
                    }
                    else{
                        Intent intent = new Intent(AttendancePopUpActivity.this,TripMapActivity.class);
                        intent.putExtra("location", location);
                        startActivity(intent);
                        finish();
                    }
                }
                else{
                    try{

                        if (cc.isOnline()) {
                            new SendArrivalDepartureToServer().execute();
                        }
                        else{
                            cc.showAlertForInternet();
                        }
                    }catch(Exception e){

                    }
                }
            }
        }
    }
    // Collects the user ids of the students shown in the pop-up
    void getTheStudentId(Cursor cursor){
        // Rewinds the cursor, then leaves it past the last row. inflateintoRecycler rewinds it
        // again, so both can share one cursor. The cursor must hold at least one row, because the
        // loop reads before it tests moveToNext.
        if(cursor != null) {
            cursor.moveToFirst() ;
            do{
                populatedStudents.add(cursor.getString(cursor.getColumnIndex("user_id")));
            }while(cursor.moveToNext());
        }
    }
    /**
     * Back never calls super, so it does not close the screen by itself. Before Submit, both
     * branches cancel the Submit blink and run backpressevents, which sets the shown students back
     * to pending and routes to a stop. After Submit it only shows again the cards still flagged
     * NotClicked; in the second branch it falls back to Status 0 queue rows.
     */
    @Override
    public void onBackPressed() {
        // A new helper and writable handle replace the ones opened in onCreate, and every later
        // use of db in this screen goes through the new handle.
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase() ;
        // The card builders change each shown row's Status from 0 to 2 or 3, so only queued rows
        // that were never shown still match here. When clicked is false, both branches behave the
        // same.
        Cursor cursor = db.rawQuery("SELECT * FROM StudentAttendance WHERE Status ='0'",null) ;
        if(cursor.getCount() != 0){
            if(clicked){
                Cursor cursor1 = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status ='NotClicked'",null) ;
                if(cursor1.getCount() != 0){
                    inflateintoNOTMARKEDRecycler(cursor1);
                }
            }else{
                if (startSubmitAnimation != null && !startSubmitAnimation.hasEnded() && startSubmitAnimation.hasStarted()&& SubmitBtn.getAnimation() != null) {
                    SubmitBtn.getAnimation().cancel();
                    SubmitBtn.clearAnimation();
                }
                new backpressevents().execute() ;
            }
        }else{
            if(clicked){
                Cursor cursor1 = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status ='NotClicked'",null) ;
                if(cursor1.getCount() != 0){
                    inflateintoNOTMARKEDRecycler(cursor1);
                }else{
                    Log.e("Student Id",populatedStudents.toString()) ;
                    Cursor cursor2 = db.rawQuery("SELECT * FROM StudentAttendance WHERE Status ='0'",null) ;
                    if(cursor2.getCount() != 0){
                        inflateintoNOTMARKEDRecycler(cursor2);
                    }
                }
            }else{
                if (startSubmitAnimation != null && !startSubmitAnimation.hasEnded() && startSubmitAnimation.hasStarted()&& SubmitBtn.getAnimation() != null) {
                    SubmitBtn.getAnimation().cancel();
                    SubmitBtn.clearAnimation();
                }
                new backpressevents().execute() ;
            }
        }
    }
    @Override
    protected void onPause() {
        // Silences the speech engine whenever the screen pauses. textToSpeech is created only in
        // onCreate, so it is shut down only in onDestroy.
        if(textToSpeech != null){
            textToSpeech.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each return to the screen stops the same three services as onCreate, so the location
        // feed stays off while the pop-up is visible. Only the exits to a next stop start it
        // again.
        SendLocationDataService.locationcheck = false;
        stopService(new Intent(this, SendLocationDataService.class));
        stopService(new Intent(this, OverSpeedMusicService.class));
        stopService(new Intent(this,FloatService.class));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the ding and shuts the speech engine down. MediaPlayer accepts stop() when it is
        // already stopped, so earlier stops from taps do not clash with this one.
        mp.stop();
        textToSpeech.shutdown();
        super.onDestroy();
    }

    /**
     * Cursor-backed adapter version of the cards. It creates holders from attendance_card and, on
     * every bind, stores a default and wires the buttons much like inflateintoRecycler. It shows
     * choices by text colour instead, with no speech or blinking. Binding writes to the database,
     * so each rebind of a row resets that student to the bind default.
     */
    public class RecyclerAdapter  extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {
        RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_card, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {
            String UserId = cursor.getString(cursor.getColumnIndex("user_id"));
            String UserType = cursor.getString(cursor.getColumnIndex("user_type"));
            String Photo = cursor.getString(cursor.getColumnIndex("photo"));
            viewHolder.studentId.setText(UserId);
            viewHolder.studentName.setText(cursor.getString(cursor.getColumnIndex("student_name")));
            File imgFile = new File(Config.ImgPath+Photo);
            Picasso.get().load(imgFile).placeholder(R.mipmap.user_icon).into(viewHolder.item_image);
            viewHolder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mp.stop();
                }
            });
            if (studentCount == cursor.getCount()){
                Log.e("CONTING",String.valueOf(studentCount)+"CUR COUNT"+String.valueOf(cursor.getCount()));
            }
            // StudentAttendance gets the same default values as in the card builders, and uses up
            // one location fix from Config.
            ContentValues present = new ContentValues();
            if(Trip_Type.equalsIgnoreCase("Drop")){
                present.put("Status","2");
                present.put("In_Status","1");
                present.put("Out_Status","0");
                if(!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")){
                    present.put("Latitude",Config.CurrentLat);
                    present.put("Longitude",Config.CurrentLong);
                    Config.CurrentLat = "null" ;
                    Config.CurrentLong = "null" ;
                }else{
                    lc.updateCurrentLocationAndSpeed();
                    present.put("Latitude",Config.CurrentLat);
                    present.put("Longitude",Config.CurrentLong);
                    Config.CurrentLat = "null" ;
                    Config.CurrentLong = "null" ;
                }
            }else{
                present.put("Status","3");
                present.put("In_Status","2");
                present.put("Out_Status","2");
                if(!Config.CurrentLat.equals("null") && !Config.CurrentLong.equals("null")){
                    present.put("Latitude",Config.CurrentLat);
                    present.put("Longitude",Config.CurrentLong);
                    Config.CurrentLat = "null" ;
                    Config.CurrentLong = "null" ;
                }else{
                    lc.updateCurrentLocationAndSpeed();
                    present.put("Latitude",Config.CurrentLat);
                    present.put("Longitude",Config.CurrentLong);
                    Config.CurrentLat = "null" ;
                    Config.CurrentLong = "null" ;
                }
            }
            absent_count = absent_count + 1 ;
            db.update("StudentAttendance",present,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
            // The location-table default differs from the card builders here. Pick Up stores
            // Status 3, In 2, Out 2 and shows Absent in red. Any other trip stores Status 1, In 1,
            // Out 0 and shows In Bus, which keeps the student among the pending stops.
            if(Trip_Type.equalsIgnoreCase("Pick Up")){
                viewHolder.presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                viewHolder.absentbutton.setBackgroundColor(getResources().getColor(R.color.red));
                viewHolder.attendance_status_tv.setText(getResources().getString(R.string.absent)+"  ");
                viewHolder.attendance_status_tv.setTextColor(Color.RED);
                ContentValues Students = new ContentValues();
                Students.put("Status","3");
                Students.put("In_Status","2");
                Students.put("Out_Status","2");
                db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
            }else{
                viewHolder.presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                viewHolder.absentbutton.setBackgroundColor(getResources().getColor(R.color.red));
                viewHolder.attendance_status_tv.setText(getResources().getString(R.string.inbus));
                viewHolder.attendance_status_tv.setTextColor(Color.RED);
                ContentValues Students = new ContentValues();
                Students.put("Status","1");
                Students.put("In_Status","1");
                Students.put("Out_Status","0");
                db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
            }
            // On Drop the default label becomes In Bus with one trailing space.
            if(Trip_Type.equalsIgnoreCase("Drop")){
                viewHolder.attendance_status_tv.setText(getResources().getString(R.string.inbus)+" ");
            }

            if(Trip_Type.equalsIgnoreCase("Pick Up")){
                // The buttons write the same values as the card builders, each to both tables
                // (Status/In/Out). For Pick Up, Present writes 2/1/0 and Absent writes 3/2/2. For
                // other trips, Out of Bus writes 2/1/1 and In Bus writes 1/1/0.
                viewHolder.presentbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.presentbutton.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                        viewHolder.absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        mp.stop();
                        viewHolder.attendance_status_tv.setText(getResources().getString(R.string.present)+"  ");
                        viewHolder.attendance_status_tv.setTextColor(Color.GREEN);
                        ContentValues absent = new ContentValues();
                        absent.put("Status","2");
                        absent.put("In_Status","1");
                        absent.put("Out_Status","0");
                        db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                        ContentValues Students = new ContentValues();
                        Students.put("Status","2");
                        Students.put("In_Status","1");
                        Students.put("Out_Status","0");
                        db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                    }
                });
                viewHolder.absentbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        viewHolder.absentbutton.setBackgroundColor(getResources().getColor(R.color.red));
                        mp.stop();
                        viewHolder.attendance_status_tv.setText(getResources().getString(R.string.absent)+"  ");
                        viewHolder.attendance_status_tv.setTextColor(Color.RED);
                        ContentValues absent = new ContentValues();
                        absent.put("Status","3");
                        absent.put("In_Status","2");
                        absent.put("Out_Status","2");
                        db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                        ContentValues Students = new ContentValues();
                        Students.put("Status","3");
                        Students.put("In_Status","2");
                        Students.put("Out_Status","2");
                        db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                    }
                });
            }else{
                Log.e("HERE DROP","HERE DROP");
                viewHolder.presentbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.presentbutton.setBackgroundColor(getResources().getColor(R.color.darkgreen));
                        viewHolder.absentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        mp.stop();
                        viewHolder.attendance_status_tv.setText(getResources().getString(R.string.outbus)+"  ");
                        viewHolder.attendance_status_tv.setTextColor(Color.GREEN);
                        ContentValues absent = new ContentValues();
                        absent.put("Status","2");
                        absent.put("In_Status","1");
                        absent.put("Out_Status","1");
                        db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                        ContentValues Students = new ContentValues();
                        Students.put("Status","2");
                        Students.put("In_Status","1");
                        Students.put("Out_Status","1");
                        db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                    }
                });
                viewHolder.absentbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("TODO HERE","TODO HERE 1 0");
                        viewHolder.presentbutton.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        viewHolder.absentbutton.setBackgroundColor(getResources().getColor(R.color.red));
                        mp.stop();
                        viewHolder.attendance_status_tv.setText(getResources().getString(R.string.inbus));
                        viewHolder.attendance_status_tv.setTextColor(Color.RED);
                        ContentValues absent = new ContentValues();
                        absent.put("Status","1");
                        absent.put("In_Status","1");
                        absent.put("Out_Status","0");
                        db.update("StudentAttendance",absent,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null);
                        ContentValues Students = new ContentValues();
                        Students.put("Status","1");
                        Students.put("In_Status","1");
                        Students.put("Out_Status","0");
                        db.update("StudentLocationDetails",Students,"user_id ='"+UserId+"' AND user_type ='"+UserType+"'",null) ;
                    }
                });
            }
        }
        /**
         * Each position is its own view type, so RecyclerView reuses a holder only for the same
         * position and a card never keeps another student's colours.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        /**
         * Ids equal positions, so they stay stable only while the cursor's rows keep their order.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Looks up the card's views once per holder. The buttons are typed as ImageView, which
         * also fits the ImageButton views used by the card builders.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView studentId;
            TextView studentName;
            TextView attendance_status_tv;
            Switch attendance;
            ImageView absentbutton, presentbutton;
            CardView card_view;
            ImageView item_image ;
            public ViewHolder(View view) {
                super(view);
                studentId = view.findViewById(R.id.student_id_tv);
                studentName = view.findViewById(R.id.student_name_tv);
                attendance_status_tv = view.findViewById(R.id.attendance_status_tv);
                attendance = view.findViewById(R.id.item_attendance);
                absentbutton = view.findViewById(R.id.absentbutton);
                presentbutton = view.findViewById(R.id.presentbutton);
                card_view = view.findViewById(R.id.card_view);
                item_image = view.findViewById(R.id.item_image);
            }
        }
    }

    //End Trip and Go QRcode
    private class SendArrivalDepartureToServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(AttendancePopUpActivity.this,"",
                    getResources().getString(R.string.ending_trip), true, false);
        }

        /**
         * Posts the trip times first, then the driver's out time. Only the first call's code, in
         * responseCode, is checked afterwards. Each call catches its own errors, so a failure in
         * the first still lets the second run.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                postArrivalDeparture();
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
            // Success clears Current_Student and empties the trip tables, so the next trip starts
            // with no queued or pending students. Pick Up then opens QrCode with the trip type and
            // leaves this screen open. Any other trip closes every activity of the task.
            if (responseCode.equals("1")) {
                Config.Current_Student = 0 ;
                db.delete("TRIP_TYPE",null,null);
                db.delete("StudentLocationDetails",null,null);
                db.delete("StudentAttendance",null,null);
                db.delete("ArrivalStatus",null,null);
                if(Trip_Type.equalsIgnoreCase("Pick Up")){
                    Intent in = new Intent(AttendancePopUpActivity.this,QrCode.class);
                    in.putExtra("tripType",Trip_Type);
                    startActivity(in);
                }else{
                    // The drop's stored times go once the server has them, so a retry resends them.
                    db.delete("BusTimings", null, null);
                    finishAffinity();
                }

            }else{
                // Any code other than "1" offers a retry while online, which runs when the driver
                // taps OK.
                if (cc.isOnline()) {
                    cc.showRetryAlert(getResources().getString(R.string.Admin), new Runnable() {
                        @Override
                        public void run() {
                            new SendArrivalDepartureToServer().execute();
                        }
                    });
                }
                else{
                    cc.showAlertForInternet();
                }
            }
        }

    }


    /**
     * Sends the four trip times for today. Pick Up sends only pickup_end_time as the current time,
     * and "0" for the rest. Drop sends the pick start, pick end and drop start from the first
     * BusTimings row ("0" each when the table is empty), with drop_end_time as the current time.
     * The server code is stored in responseCode.
     */
    private void postArrivalDeparture() {
        Log.e("InsideArrivalDeparture","InsideArrivalDeparture");
        String RouteId = "";
        String PickStart="0";
        String PickEnd="0";
        String DropStart="0";
        String DropEnd="0";
        Cursor cursor = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            if (Trip_Type.equalsIgnoreCase("Pick Up")) {
                PICKROUTE = cursor.getString(cursor.getColumnIndex("PICKROUTE"));
                RouteId = PICKROUTE;
            } else {
                DROPROUTE = cursor.getString(cursor.getColumnIndex("DROPROUTE"));
                RouteId = DROPROUTE;
            }
        }
        // Uses English 12-hour time, so a trip ending at ten past four in the afternoon sends
        // "04:10 PM", URL-encoded as "04%3A10+PM". The date goes separately as Today.
        DateFormat df = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
        String TripEndTime = df.format(new Date()).toString();
        Log.e("InsideArrivalDeparture","InsideArrivalDeparture");
        try{
            if(Trip_Type.equalsIgnoreCase("Pick Up")){
                PickStart = "0";
                PickEnd = TripEndTime;
                DropStart = "0";
                DropEnd = "0";
            }else{
                Cursor cursor1 = db.rawQuery("SELECT * FROM BusTimings", null);
                if (cursor1.getCount() != 0) {
                    cursor1.moveToFirst();
                    PickStart = cursor1.getString(cursor1.getColumnIndex("Pick_Start"));
                    PickEnd = cursor1.getString(cursor1.getColumnIndex("Pick_End"));
                    DropStart = cursor1.getString(cursor1.getColumnIndex("Drop_Start"));
                }else{
                    PickStart = "0";
                    PickEnd = "0";
                    DropStart = "0";
                }
                DropEnd = TripEndTime ;
            }
            String strResponse = cc.sendPostData("ArrivalDeparture_api/addArrivalDeparture","bus_id="+Bus_Id+"&driver_id="+Driver_Id+"&date="+Today+"&pickup_start_time="+ URLEncoder.encode(PickStart, "UTF-8")+"&pickup_end_time="+URLEncoder.encode(PickEnd, "UTF-8")+"&drop_start_time="+URLEncoder.encode(DropStart, "UTF-8")+"&drop_end_time="+URLEncoder.encode(DropEnd, "UTF-8")+"&route_id="+RouteId);
            Log.e("Attendance_Url",String.valueOf(strResponse));
            if (strResponse != null) {
                try {
                    JSONObject jsonOb = new JSONObject(strResponse);
                    responseCode = jsonOb.getString("responsecode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sets every student shown on this visit back to pending: both tables get Status 1, with In 3,
     * Out 3 for the exact text "Pick Up" and In 1, Out 0 otherwise. It matches on user_id alone
     * and unquoted, so ids must be numeric, and every row with that id changes whatever its
     * user_type. It runs from backpressevents on the background thread.
     */
    private void refreshStudentList(){
        mp.stop();
        if(!populatedStudents.isEmpty()){
            for(int i = 0 ; i < populatedStudents.size(); i++){
                if(Trip_Type.equals("Pick Up")){
                    ContentValues absent = new ContentValues();
                    absent.put("In_Status","3");
                    absent.put("Out_Status","3");
                    absent.put("Status","1");
                    db.update("StudentAttendance",absent,"user_id ="+populatedStudents.get(i),null);
                    db.update("StudentLocationDetails",absent,"user_id ="+populatedStudents.get(i),null);
                }else{
                    ContentValues absent = new ContentValues();
                    absent.put("In_Status","1");
                    absent.put("Out_Status","0");
                    absent.put("Status","1");
                    db.update("StudentAttendance",absent,"user_id ="+populatedStudents.get(i),null);
                    db.update("StudentLocationDetails",absent,"user_id ="+populatedStudents.get(i),null);
                }
            }
        }
    }

    /**
     * Each call loads a new animation instance for the given view, so every card blinks with its
     * own timing object.
     */
    public void startBlinkingAnimation(View v) {
        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking_animation);
        v.startAnimation(startAnimation);
    }

    /**
     * Each marking tap restarts the Submit blink with a new animation. The Submit click and Back
     * cancel it only once it has started and before it has ended.
     */
    public void startSUBMITBlinkingAnimation(View v) {
        startSubmitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking_animation);
        v.startAnimation(startSubmitAnimation);
    }

   /**
    * Sends the driver's out time only when today's DriverAttendance row for this driver is marked
    * 'Sent'. in_time is copied from that row, out_time is the current time as "hh:mm a", and both
    * statuses are sent as 1. The parsed code is read but not kept, so this post never changes
    * whether the trip end counts as done.
    */
   public void markdriverAttendance(){
       try{
           Log.e("Inside DriverAttendance","Here");
           // Matches Date against Today in yyyy-MM-dd form, so the row is found only if the
           // DriverAttendance table stores dates in that same format.
           Cursor cursor1 = db.rawQuery("SELECT * FROM DriverAttendance WHERE Date='"+Today+"' AND DriverId='"+Driver_Id+"' AND Status='Sent'",null);
           if(cursor1.getCount() != 0) {
               cursor1.moveToFirst();
               DateFormat df = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
               String Date = df.format(new Date()).toString() ;
               String InTime = cursor1.getString(cursor1.getColumnIndex("InTime")) ;
               //Date Month EmpId EmpName InStatus InTime OutStatus OutTIme
               try {
                   String strResponse = cc.sendPostData("Attendance_api/staffAttendance","att_date="+Today+"&att_month="+Month+"&emp_id="+Driver_Id+"&emp_name="+URLEncoder.encode(DRIVER_NAME, "UTF-8")+"&in_status=1&in_time="+URLEncoder.encode(InTime, "UTF-8")+"&out_status=1&out_time="+URLEncoder.encode(Date, "UTF-8"));
                   Log.e("DriverAttendance_Url",String.valueOf(strResponse));
                   // Parse the string to a JSON Object
                   if (strResponse != null) {
                       try {
                           JSONObject jsonOb = new JSONObject(strResponse);
                           jsonOb.getString("responsecode");
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   } else {
                       Log.e("ServiceHandler", "Couldn't get any data from the url");
                   }
               } catch (Exception e) {
                   Log.e("THis Exception", String.valueOf(e.getMessage())) ;
                   e.printStackTrace();
               }
           }
       }catch (Exception e){
           e.printStackTrace();
       }
   }
}
