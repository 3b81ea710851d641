/*
 * Shows the driver's assigned picnic before attendance is marked. onCreate reads the driver id
 * from the first DRIVER_LOGIN row and, when online, starts getPicnicLocationFromServer. Its worker
 * step, GetLocationData, fetches the driver's picnics, replaces the rows of the local Picknic
 * table and sets response. Back on the main thread, a response of "1" fills the spinner and the
 * date and time labels from the first stored row. Any other value shows a no-picnic alert that
 * leads to HomeActivity. PicknicMapBelow later reads its coordinates from the Picknic rows written
 * here.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicknicSelectActivity extends AppCompatActivity {

    TextView fromvaluetv,tovaluetv,pickupvaluetv,dropvaluetv;
    Spinner spn_for_picnic;

    Button mark_attendance_btn;

    SQLiteDatabase db;
    DatabaseAdapter dbh;

    /**
     * Compared with "1" in onPostExecute to choose between showing the picnic and showing the
     * no-picnic alert.
     */
    String response="";

    CommonClass cc;

    String DRIVER_ID="",DRIVER_NAME="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picknick_select);

        dbh=new DatabaseAdapter(this);
        db=dbh.getWritableDatabase();
        cc=new CommonClass(this);

        fromvaluetv=(TextView)findViewById(R.id.fromvaluetv);
        tovaluetv=(TextView)findViewById(R.id.tovaluetv);
        pickupvaluetv=(TextView)findViewById(R.id.pickupvaluetv);
        dropvaluetv=(TextView)findViewById(R.id.dropvaluetv);
        spn_for_picnic=(Spinner)findViewById(R.id.spn_for_picnic);

        mark_attendance_btn=(Button)findViewById(R.id.mark_attendance_btn);


        String selectdriverout="SELECT * FROM DRIVER_LOGIN";
        Cursor curdriverout=db.rawQuery(selectdriverout, null);

        // Only the first row is used. If the table is empty, DRIVER_ID stays empty and the request
        // URL ends in "driver_id/".
        if (curdriverout.getCount() != 0) {
            curdriverout.moveToFirst();
            DRIVER_ID=curdriverout.getString(curdriverout.getColumnIndex("DRIVER_ID"));
            DRIVER_NAME=curdriverout.getString(curdriverout.getColumnIndex("DRIVER_NAME"));




        }
        else {

            Toast.makeText(this,"No Driver Details", Toast.LENGTH_SHORT).show();

        }
        curdriverout.close();

        // When offline, no fetch starts and the labels stay as the layout left them after the
        // internet alert.
        if(cc.isOnline()){
            new PicknicSelectActivity.getPicnicLocationFromServer().execute();
        }
        else {
            cc.showAlertForInternet();
        }

        mark_attendance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Attendance can be opened whether or not the fetch succeeded, and this screen is
                // finished on the way.
                Intent i=new Intent(PicknicSelectActivity.this,PicknicAttendance.class);
                startActivity(i);
                finish();
            }
        });

    }




    /**
     * Runs on the worker thread. Example: DRIVER_ID "15" requests Config.ip +
     * "GetRouteDetails_api/getPicnicForDriver/driver_id/15".
     */
    private void GetLocationData() {
        try {
            Jsonfunctions jParser = new Jsonfunctions();

            Log.e("url", Config.ip + "GetRouteDetails_api/getPicnicForDriver/driver_id/"+DRIVER_ID);

            String json = jParser.makeServiceCall(Config.ip + "GetRouteDetails_api/getPicnicForDriver/driver_id/"+DRIVER_ID, Jsonfunctions.GET);

            if (json != null) {
                try {
                    JSONObject json_obj = new JSONObject(json);

                    // Rows are deleted as soon as the body parses as JSON, before result_arr is
                    // read. A reply without that array therefore still leaves the table empty, and
                    // a bad row leaves it partly filled.
                    db.delete("Picknic", null, null);

                    JSONArray jarry = json_obj.getJSONArray("result_arr");

                    for (int i = 0; i < jarry.length(); i++) {

                        JSONObject json_inner = jarry.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // Each field is read with getString, which throws on a missing key and so
                        // ends the loop early.
                        values.put("picnic_id", json_inner.getString("picnic_id"));
                        values.put("title", json_inner.getString("title"));
                        values.put("from_date", json_inner.getString("from_date"));
                        values.put("to_date", json_inner.getString("to_date"));
                        values.put("pickup_time", json_inner.getString("pickup_time"));
                        values.put("drop_time", json_inner.getString("drop_time"));
                        values.put("latitude", json_inner.getString("latitude"));
                        values.put("longitude", json_inner.getString("longitude"));
                        values.put("year", json_inner.getString("year"));

                        db.insert("Picknic", null, values);

                        Log.e("Picknic DB", "Data Inserted");
                    }
                    // Set once every row is stored. A missing field stops the loop before this,
                    // so a partial list is not shown as a success.
                    response=json_obj.getString("responsecode");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slow_internet),getResources().getString(R.string.slow_internet));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a raw AsyncTask. The spinner covers the whole fetch, and all view updates wait for
     * onPostExecute on the main thread.
     */
    private class getPicnicLocationFromServer extends AsyncTask {

        ProgressDialog authProgressDialog;

        /**
         * Collects spinner titles. Only the first Picknic row's title is ever added, so the
         * spinner holds at most one entry.
         */
        List<String> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the user cannot act on the screen until
            // the table has been refreshed.
            authProgressDialog = ProgressDialog.show(PicknicSelectActivity.this, "", getResources().getString(R.string.picnic_data), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            GetLocationData();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if(authProgressDialog!=null)
                authProgressDialog.dismiss();

            // Reads back from the local table rather than from the JSON, so the screen shows
            // exactly what was stored.
            if(response.equals("1")) {

                String selectStudent="SELECT * FROM Picknic";
                Cursor curstudent=db.rawQuery(selectStudent, null);

                if (curstudent.getCount() != 0) {
                    curstudent.moveToFirst();

                    list.add(curstudent.getString(curstudent.getColumnIndex("title")));

                }

                else {

                    Toast.makeText(PicknicSelectActivity.this,getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
                }

                // The list is non-empty only when the cursor found a row. The cursor is therefore
                // still on that first row for the labels below.
                if(!list.isEmpty()){

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PicknicSelectActivity.this, android.R.layout.simple_spinner_item, list);

                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spn_for_picnic.setAdapter(dataAdapter);

                    fromvaluetv.setText(curstudent.getString(curstudent.getColumnIndex("from_date")));
                    tovaluetv.setText(curstudent.getString(curstudent.getColumnIndex("to_date")));
                    pickupvaluetv.setText(curstudent.getString(curstudent.getColumnIndex("pickup_time")));
                    dropvaluetv.setText(curstudent.getString(curstudent.getColumnIndex("drop_time")));



                }
                // Closed on both branches of the row check, after the labels have read from it.
                curstudent.close();
            }
            else {

                // Any response other than "1" ends here, including a failed network call. Pressing
                // OK moves on to HomeActivity.
                final AlertDialog.Builder alb = new AlertDialog.Builder(PicknicSelectActivity.this);
                alb.setTitle(getResources().getString(R.string.Alert));
                alb.setMessage(getResources().getString(R.string.no_picnic));
                alb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                        Intent i=new Intent(PicknicSelectActivity.this,HomeActivity.class);
                        startActivity(i);
                        finish();



                    }
                });

                alb.setIcon(R.mipmap.alert);
                alb.create().show();

            }

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. HomeActivity is then started
        // explicitly so that back leads there.
        super.onBackPressed();


            Intent i=new Intent(PicknicSelectActivity.this,HomeActivity.class);
            startActivity(i);
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the DatabaseAdapter created in onCreate, from which db was obtained.
        dbh.close();
    }
}
