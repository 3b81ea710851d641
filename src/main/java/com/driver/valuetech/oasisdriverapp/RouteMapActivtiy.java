/*
 * Screen shown before a trip begins. It puts RouteMapFragment in the map frame and loads the bus
 * id, driver id and driver name from the first DRIVER_LOGIN row, going to LoginActivity when there
 * is none. Swiping the button checks StudentLocationDetails for rows with Status '1' and checks
 * the network, then SendArrivalDepartureToServer runs postArrivalDeparture and
 * markdriverAttendance in the background. postArrivalDeparture stores the trip start time in
 * BusTimings and posts it. markdriverAttendance posts attendance when today's row is already
 * marked Sent. onPostExecute then takes the first pending student, starts SendLocationDataService
 * and opens TripMapActivity at that student's coordinates.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteMapActivtiy extends AppCompatActivity {
   LinearLayout mapframe;
    SwipeButton swipemebtn;
    /**
     * Today is a four-digit year, two-digit month and two-digit day joined by dashes; Month is the
     * full English month name. Both go into the server posts.
     */
    String BUS_ID="",DRIVER_ID="",Today="",Month="",PICKROUTE="",DROPROUTE="",DRIVER_NAME="";
    DatabaseAdapter routeAdapter;
    SQLiteDatabase routedb;
    CommonClass cc;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map_activtiy);
        routeAdapter=new DatabaseAdapter(RouteMapActivtiy.this);
        routedb=routeAdapter.getWritableDatabase();
        cc=new CommonClass(RouteMapActivtiy.this);
        // Locale.ENGLISH keeps month names and digits the same whatever the device language is.
        Today=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        Calendar calendar=Calendar.getInstance();
        Month=new SimpleDateFormat("MMMM",Locale.ENGLISH).format(calendar.getTime());
        mapframe=findViewById(R.id.mapframe);
        swipemebtn=findViewById(R.id.swipemebtn);
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        Fragment fragment= new RouteMapFragment();
        transaction.replace(R.id.mapframe,fragment);
        transaction.commit();
        Cursor dp = routedb.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        // With no login row the user is sent to log in. The listener below is still set, but the
        // id fields stay empty.
        if ((dp.getCount() == 0))
        {
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }else
        {
            dp.moveToFirst();
            BUS_ID = dp.getString(dp.getColumnIndex("BUS_ID"));
            DRIVER_ID = dp.getString(dp.getColumnIndex("DRIVER_ID"));
            DRIVER_NAME=dp.getString(dp.getColumnIndex("DRIVER_NAME"));


        }
         // The active flag is not read, so the flow runs on every state change the button reports.
         swipemebtn.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                try {
                    // Status is compared as the text '1'. With no such rows the trip-complete
                    // alert is shown and nothing is sent.
                    Cursor cur=routedb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'",null );
                    if (cur.getCount()!=0)
                    {
                        if (cc.isOnline())
                        {
                        Log.e("Here","Here");
                        new SendArrivalDepartureToServer().execute();
                    }
                    else
                    {
                        cc.showAlertForInternet();

                    }
                }else
                {
                    cc.showAlertWithTitle( getResources().getString( R.string.trip) , getResources().getString( R.string.trip_complete ) );
                }
                cur.close();
                } catch (Exception e) {
                    Log.e("Exception", String.valueOf(e));
                }

            }
        });
    }

    private class SendArrivalDepartureToServer extends AsyncTask
    {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {

            // Indeterminate and not cancelable, so the screen is blocked until onPostExecute
            // dismisses it.
            authProgressDialog = ProgressDialog.show(RouteMapActivtiy.this, "",getResources().getString(R.string.starting_Trip) , true, false);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
        try
        {
            // Times are posted before attendance; an exception escaping postArrivalDeparture skips
            // markdriverAttendance.
            postArrivalDeparture( );

            markdriverAttendance( );

        }catch (Exception e)
        {
            e.printStackTrace();
        }

            return null;

        }

        @Override
        protected void onPostExecute(Object o) {
           if (authProgressDialog !=null)
            {
                authProgressDialog.dismiss();
            }
            try{
                // Queried again after the posts; the first row in query order becomes the next
                // student to drive to.
                Cursor cur=routedb.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                if (cur.getCount()!=0)
                {
                    cur.moveToFirst();
                    String Studentid=cur.getString(cur.getColumnIndex("user_id"));
                    Log.e("Student Id",Studentid);
                    Config.firstAlertFlag=true;
                    String Latitude=cur.getString(cur.getColumnIndex("latitude"));
                    String Longitude=cur.getString(cur.getColumnIndex("langitude"));
                    // For stop_number 4, Config.Current_Student becomes 4; a stop_number of 0 only
                    // shows the school toast and leaves Current_Student unchanged.
                    int stopno=cur.getInt(cur.getColumnIndex("stop_number"));
                    if (stopno!=0)
                    {
                        Config.Current_Student=stopno;
                    }else
                    {
                        Toast.makeText(RouteMapActivtiy.this,getResources().getString(R.string.school),Toast.LENGTH_SHORT).show();
                    }
                    Log.e("StudentPassed", String.valueOf( cur.getInt( cur.getColumnIndex("stop_number") ) ));
                    Intent SensLocation = new Intent(RouteMapActivtiy.this, SendLocationDataService.class);
                    // ContextCompat uses startForegroundService on API 26 and above and
                    // startService below that.
                    ContextCompat.startForegroundService(RouteMapActivtiy.this, SensLocation);
                    // Sent as "latitude,longitude", taken from the latitude and langitude columns.
                    String con=Latitude+","+Longitude;
                    Intent MapActivity=new Intent(RouteMapActivtiy.this,TripMapActivity.class);
                    MapActivity.putExtra("location",con);
                    startActivity(MapActivity);
                    // Finished so that going back from the trip map does not return to this
                    // screen.
                    RouteMapActivtiy.this.finish();
                }else
                {
                    cc.showAlertWithTitle( getResources().getString( R.string.trip) , getResources().getString( R.string.trip_complete ) );
                }
            }catch (Exception e)
            {
                Log.e("Exception", String.valueOf(e));
            }
        }
    }
    private void postArrivalDeparture()
    {
        // When TRIP_TYPE is empty, Trip_Type stays "" and the drop branches are taken.
        String Trip_Type="",Routeid="",PickStart="",PickEnd="",DropStart="";
        Cursor key = routedb.rawQuery("SELECT * FROM TRIP_TYPE", null);
        if ((key.getCount() != 0))
        {
            key.moveToFirst();
            Trip_Type=key.getString(key.getColumnIndex("TripType"));
        }

        Cursor puCursor = routedb.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if ((puCursor.getCount() != 0))
        {
            puCursor.moveToFirst();
                    if (Trip_Type.equalsIgnoreCase("Pick Up"))
                    {
                        PICKROUTE=puCursor.getString(puCursor.getColumnIndex("PICKROUTE"));
                        Routeid=PICKROUTE;
                    }else {
                        DROPROUTE = puCursor.getString(puCursor.getColumnIndex("DROPROUTE"));
                        Routeid=DROPROUTE;
                    }
            }
        // A 12-hour time with an AM/PM marker, for example "07:45 AM"; it becomes the pickup or
        // drop start time.
        String PickupStart=new SimpleDateFormat( "hh:mm a", Locale.ENGLISH).format(new Date()).toString();
        try
    {
        if (Trip_Type.equalsIgnoreCase("Pick Up"))
        {
            Log.e("InsideArriveDep","Pickup");
            // A pickup start empties BusTimings and inserts a single row with only Pick_Start set
            // and the other times "0".
            routedb.delete( "BusTimings",null,null );
        ContentValues cv=new ContentValues();
        cv.put( "Pick_Start",PickupStart);
        cv.put( "Pick_End","0");
        cv.put("Drop_Start","0");
        cv.put("Drop_End","0" );
        routedb.insert( "BusTimings",null,cv );
        PickStart=PickupStart;
            PickEnd="0";
            DropStart="0";
        }else
        {
            Log.e("InsideArriveDep","Drop");
            // Drop keeps the pickup times from the first row, or "0" when the table is empty, and
            // sets Drop_Start. The update has no WHERE clause, so it applies to every row. An
            // empty table gets the row inserted.
            Cursor disp=routedb.rawQuery("SELECT * FROM BusTimings",null);
            if (disp.getCount()!=0)
            {
                disp.moveToFirst();
                PickStart=disp.getString(disp.getColumnIndex("Pick_Start"));
                PickEnd=disp.getString(disp.getColumnIndex("Pick_End"));

            }else
            {
                PickStart="0";
                PickEnd="0";

            }
            ContentValues cvc=new ContentValues();
            cvc.put( "Pick_Start",PickStart);
            cvc.put( "Pick_End",PickEnd);
            cvc.put("Drop_Start",PickupStart);
            cvc.put("Drop_End","0" );
            if (routedb.update( "BusTimings",cvc,null,null ) == 0) {
                routedb.insert( "BusTimings",null,cvc );
            }
            DropStart=PickupStart;

        }
        String Att_Url = "ArrivalDeparture_api/addArrivalDeparture";

        // Only the times are URL-encoded, because they contain a colon and a space: "07:45 AM" is
        // sent as 07%3A45+AM. The ids, date and route id are sent as they are.
        String data = "bus_id=" + BUS_ID + "&"
                + "driver_id=" + DRIVER_ID + "&"
                + "date=" + Today + "&"
                + "pickup_start_time=" +  URLEncoder.encode(PickStart,  "UTF-8")+ "&"
                + "pickup_end_time=" +  URLEncoder.encode(PickEnd,  "UTF-8")+ "&"
                + "drop_start_time=" + URLEncoder.encode( DropStart,  "UTF-8") + "&"
                + "drop_end_time=" + URLEncoder.encode( "0",  "UTF-8") + "&"
                + "route_id=" + Routeid;

        String response = cc.sendPostData(Att_Url, data);
        Log.e( "Attendance_Url" , String.valueOf(response) );

        if (response != null) {
            try
            {
                JSONObject obj = new JSONObject(response);
                obj.getString("responsecode");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }


    }catch (Exception e){
        e.printStackTrace();
        }
    }
    public void markdriverAttendance()
    {
        try {
            Log.e( "Inside DriverAttendance" , "Here" );
            // Runs only when today's attendance row for this driver is already marked 'Sent';
            // otherwise nothing is posted.
            Cursor attendanceCursor = routedb.rawQuery("SELECT * FROM DriverAttendance WHERE Date=? AND DriverId=? AND Status='Sent'", new String[]{Today, String.valueOf(DRIVER_ID)});
            if (attendanceCursor.getCount() != 0) {
                attendanceCursor.moveToFirst();
                // The current time becomes out_time and the stored InTime becomes in_time. For a
                // stored "07:10 AM" and a current "07:45 AM", the post carries in_time=07%3A10+AM
                // and out_time=07%3A45+AM.
                String InTime=new SimpleDateFormat( "hh:mm a", Locale.ENGLISH).format(new Date()).toString();
                String Already_Intime=attendanceCursor.getString(attendanceCursor.getColumnIndex("InTime"));

                try
                {
                    String markStaffLogin = "Attendance_api/staffAttendance";

                    // in_status and out_status are always sent as 1.
                    String data = "att_date=" + Today + "&"
                            + "att_month=" + Month + "&"
                            + "emp_id=" + DRIVER_ID + "&"
                            + "emp_name=" + URLEncoder.encode(DRIVER_NAME, "UTF-8") + "&"
                            + "in_status=1&"
                            + "in_time=" + URLEncoder.encode(Already_Intime, "UTF-8") + "&"
                            + "out_status=1&"
                            + "out_time=" + URLEncoder.encode(InTime, "UTF-8");
                    String qrResponse = cc.sendPostData(markStaffLogin, data);
                  Log.e( "DriverAttendance_Url" , String.valueOf(qrResponse) );
                    if (qrResponse != null) {
                        try
                        {
                            JSONObject obj = new JSONObject(qrResponse);
                            obj.getString("responsecode");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }

                } catch (Exception e) {
                    Log.e("THis Exception", String.valueOf(e.getMessage()) );
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onBackPressed() {
        // Back closes this screen and opens HomeActivity in its place.
        super.onBackPressed();
        finish();
        startActivity(new Intent(this,HomeActivity.class));

    }
}
