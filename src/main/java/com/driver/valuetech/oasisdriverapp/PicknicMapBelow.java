/*
 * Lower panel of the picnic trip screen, with navigate, SOS and trip-complete actions. On creation
 * it caches the picnic's latitude and longitude from the first Picknic row, and the driver and bus
 * ids from the first DRIVER_LOGIN row. The navigation and SOS paths then read those fields.
 * Navigation asks for the overlay permission when needed, starts PicknicFloatService, opens Google
 * Maps navigation to the picnic point and finishes the host activity. SOS asks whom to alert, then
 * SendSosToServer runs postSOS off the main thread and reports the shared response field in a
 * toast.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.PicknicFloatService;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class PicknicMapBelow extends Fragment{

    SQLiteDatabase db;
    DatabaseAdapter dbh;
    RelativeLayout navigatelayer,soslayer_picknic,trip_complete_layer;
    ImageButton navigate,sosbtn,completetrip;
    CommonClass cc;

    /**
     * Request code sent with the overlay-permission settings screen in initFloating.
     */
    final int OVERLAY_PER=101;

    /**
     * SosStatus holds the chosen recipient code. response is written by postSOS on the worker
     * thread and read by SendSosToServer.onPostExecute after that work ends. The coordinates stay
     * empty strings when no Picknic row exists.
     */
    String SosStatus="",response="",LATITUDE="",LONGITUDE="",DRIVER_ID="",BUS_ID="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.picknic_map_below, container, false);

        dbh=new DatabaseAdapter(getActivity());
        db=dbh.getWritableDatabase();
        cc=new CommonClass(getActivity());

        navigate=(ImageButton)view.findViewById(R.id.navigate);
        sosbtn=(ImageButton)view.findViewById(R.id.sosbtn);
        completetrip=(ImageButton)view.findViewById(R.id.completetrip);

        soslayer_picknic=(RelativeLayout)view.findViewById(R.id.soslayer_picknic);
        trip_complete_layer=(RelativeLayout)view.findViewById(R.id.trip_complete_layer);
        navigatelayer=(RelativeLayout)view.findViewById(R.id.navigatelayer);

        String Locselect="SELECT * FROM Picknic";
        Cursor curLocselect=db.rawQuery(Locselect, null);
        // Only the first stored picnic is used. With none, the toast is shown, and navigation
        // later targets the coordinate string ",".
        if (curLocselect.getCount() != 0) {
            curLocselect.moveToFirst();
            LATITUDE=curLocselect.getString(curLocselect.getColumnIndex("latitude"));
            LONGITUDE=curLocselect.getString(curLocselect.getColumnIndex("longitude"));
        }else {
            Toast.makeText(getContext(), "No Picnic Details", Toast.LENGTH_SHORT).show();
        }
        curLocselect.close();

        String selectbusidcount="SELECT * FROM DRIVER_LOGIN";
        Cursor curbusidcount=db.rawQuery(selectbusidcount, null);
        // DRIVER_ID and BUS_ID become path segments of the SOS URL. If the table is empty they
        // stay empty, and those segments are blank.
        if (curbusidcount.getCount() != 0) {
            curbusidcount.moveToFirst();
            DRIVER_ID=curbusidcount.getString(curbusidcount.getColumnIndex("DRIVER_ID"));
            BUS_ID=curbusidcount.getString(curbusidcount.getColumnIndex("BUS_ID"));

        }else {
            Toast.makeText(getContext(), "No Picnic Details", Toast.LENGTH_SHORT).show();
        }
        curbusidcount.close();



        navigatelayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initFloating();
            }
        });

        soslayer_picknic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog.Builder alb = new AlertDialog.Builder(getActivity());
                alb.setTitle(getResources().getString(R.string.Alert));
                alb.setMessage(getResources().getString(R.string.whom));

                // The negative button stands for teacher and sends recipient code "2". The
                // positive button below stands for admin and sends "3". Both check connectivity
                // first and otherwise show the internet alert without sending anything.
                alb.setNegativeButton(getResources().getString(R.string.teacher), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                        SosStatus="2";

                        if(cc.isOnline()){
                            // A new task is created for every press, since an AsyncTask instance
                            // can be executed only once.
                            new PicknicMapBelow.SendSosToServer(SosStatus).execute();
                        }
                        else {
                            cc.showAlertForInternet();
                        }
                    }
                });

                alb.setPositiveButton(getResources().getString(R.string.admin), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                        SosStatus="3";

                        if(cc.isOnline()){
                            new PicknicMapBelow.SendSosToServer(SosStatus).execute();
                        }
                        else {
                            cc.showAlertForInternet();
                        }

                    }
                });

                alb.setIcon(R.mipmap.alert);

                alb.create().show();

            }
        });


        trip_complete_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(getActivity(),PicknickLocationPopUp.class);
                startActivity(i);


            }
        });

        return view;


    }

    /**
     * Shows a spinner that cannot be cancelled and runs postSOS in doInBackground. It then judges
     * success in onPostExecute only from the response field, which postSOS clears before each
     * attempt.
     */
    private class SendSosToServer extends AsyncTask {

        ProgressDialog authProgressDialog;
        String Status="";

        public SendSosToServer(String status) {
            super();
            Status=status;
        }

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.sending_sos), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Exceptions are only logged. response then stays empty and the failure toast
                // follows.
                postSOS(Status);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            if(authProgressDialog!=null)
                authProgressDialog.dismiss();

            // Only the server code "1" counts as delivered. An empty or any other code shows the
            // failure message.
            if(response.equals("1")) {
                Toast.makeText(getActivity(),getResources().getString(R.string.sos_alerted), Toast.LENGTH_SHORT).show();


            }
            else {

                Toast.makeText(getActivity(),getResources().getString(R.string.sos_alert_fail), Toast.LENGTH_SHORT).show();



            }
        }
    }

    private void postSOS(String Status) {
        // a previous successful send must not count for this one
        response="";
        try {
            Jsonfunctions jParser = new Jsonfunctions();

            // Example: Status "2", BUS_ID "7", DRIVER_ID "15" gives Config.ip +
            // "SendPanicFromDriver_api/insert/MsgTo/2/BusID/7/DriverId/15".
            Log.e("url", Config.ip + "SendPanicFromDriver_api/insert/MsgTo/"+Status+"/BusID/"+BUS_ID+"/DriverId/"+DRIVER_ID);

            String json = jParser.makeServiceCall(Config.ip + "SendPanicFromDriver_api/insert/MsgTo/"+Status+"/BusID/"+BUS_ID+"/DriverId/"+DRIVER_ID, Jsonfunctions.GET);

            // A null body leaves response empty, which the caller reports as failure.
            if (json != null) {
                try {
                    JSONObject json_obj = new JSONObject(json);

                    // getString throws when "responsecode" is absent. The exception is caught just
                    // below, so response stays empty.
                    response=json_obj.getString("responsecode");

                    if(response.equals("1")){
                        Log.e("ok","done");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't send any data to the url");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The floating service draws over other apps, so on Android 6+ the overlay permission is requested first
    private void initFloating() {

        if(Build.VERSION.SDK_INT >= 23)
        {
            // Without the permission only the settings screen opens. startFloating is not reached
            // on this path.
            if (!Settings.canDrawOverlays(getActivity()))
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, OVERLAY_PER);
            }
            else
            {
                startFloating();
            }
        }
        else
        {
            startFloating();
        }
    }

    private void startFloating()
    {
        Intent intent = new Intent(getActivity(), PicknicFloatService.class);
        getActivity().startService(intent);

        // Example: LATITUDE "12.9" and LONGITUDE "77.6" give the URI
        // "google.navigation:q=12.9,77.6&mode=d".
        String coord = LATITUDE + "," + LONGITUDE;
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + coord + "&mode=d");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // The intent is pinned to the Google Maps package, so startActivity throws
        // ActivityNotFoundException if that app is not installed.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);

        // Finishes the hosting activity once navigation has been handed over to Maps.
        getActivity().finish();
    }

}
