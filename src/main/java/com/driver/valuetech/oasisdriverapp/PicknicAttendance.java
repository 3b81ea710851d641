/*
 * Records picnic attendance for a driver on either the pickup or the drop leg of a trip. onCreate
 * reads the picnic, the trip type and the driver from local SQLite tables. On a pickup it
 * downloads the student list into PicknicAttendance; on a drop it copies the students marked
 * present at pickup into PicknicDropAttendance. RecyclerAdapter shows one switch per student and
 * writes each change straight back to that leg's table. Submit joins the table into
 * comma-separated lists and posts them, and on a "1" responsecode opens the map. The response
 * field is shared by both background tasks.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.SendPicknicLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.CursorRecyclerViewAdapter;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicknicAttendance extends AppCompatActivity {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Writable handle opened once in onCreate; the bind and switch callbacks write through it on
     * the main thread, and both tasks read and write it from their background threads.
     */
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    TextView locationvaluetv,strengthvaluetv;
    CommonClass cc;
    Button submit_btn;
    /**
     * submitpress gates the drop-leg submit: it stays 0 until the first press that finds
     * absentees, then becomes 1 so that the next press posts.
     */
    int present_count=0,absent_count=0,submitpress=0;
    /**
     * Filled in onCreate from the first row of Picknic, TRIP_TYPE and DRIVER_LOGIN; response holds
     * the last server responsecode and is read by the onPostExecute of both tasks.
     */
    String Location="",DRIVER_NAME="",PICKNIC_ID="",response="",DRIVER_ID="",LATITUDE="",LONGITUDE="",Trip_TYPE="",SCHOOLLOC="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picknic_attendance);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        locationvaluetv = findViewById(R.id.locationvaluetv);
        strengthvaluetv = findViewById(R.id.strengthvaluetv);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        submit_btn = findViewById(R.id.submit_btn);
        dbh = new DatabaseAdapter(this);
        db=dbh.getWritableDatabase();
        cc= new CommonClass(this);
        // Only the first Picknic row is used; with none, the title, ids and coordinates stay empty
        // and the later student URL carries an empty picnic_id.
        Cursor c=db.rawQuery("SELECT * FROM Picknic",null);
        if(c.getCount()!=0)
        {
            c.moveToFirst();
            Location=c.getString(c.getColumnIndex("title"));
            PICKNIC_ID=c.getString(c.getColumnIndex("picnic_id"));
            LATITUDE=c.getString(c.getColumnIndex("latitude"));
            LONGITUDE=c.getString(c.getColumnIndex("longitude"));
            locationvaluetv.setText(Location);
        }
        else
        {
            Toast.makeText(this, "No Picnic Details", Toast.LENGTH_SHORT).show();
        }
        // TripType must be read before DRIVER_LOGIN below, because the Drop test there decides
        // whether the school point replaces the picnic coordinates.
        Cursor c3 = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
        if (c3.getCount() != 0) {
            c3.moveToFirst();
            Trip_TYPE = c3.getString(c3.getColumnIndex("TripType"));
            Log.e("Trip",Trip_TYPE);
        }
        Cursor c1=db.rawQuery("SELECT * FROM DRIVER_LOGIN",null);
        if(c1.getCount()!=0)
        {
            c1.moveToFirst();
            DRIVER_ID=c1.getString(c1.getColumnIndex("DRIVER_ID"));
            DRIVER_NAME=c1.getString(c1.getColumnIndex("DRIVER_NAME"));
            if(Trip_TYPE.equalsIgnoreCase("Drop"))
            {
                // SCHOOL is split on its comma: "12.9,77.6" gives LATITUDE 12.9 and LONGITUDE
                // 77.6, which the map intent later uses in place of the picnic point. A value with
                // no comma has no second element and throws at the index below.
                SCHOOLLOC=c1.getString(c1.getColumnIndex("SCHOOL"));
                Log.e("School_Loc",SCHOOLLOC);
                String SchoolLoc[] = SCHOOLLOC.split(",");
                LATITUDE = SchoolLoc[0];
                LONGITUDE=SchoolLoc[1];
            }
        }
        else
        {
            Toast.makeText(this, "No Driver Details", Toast.LENGTH_SHORT).show();
        }
        // A drop leg builds its list from the pickup marks already stored locally, so it needs no
        // network; any other trip type fetches the list from the server first.
        if(Trip_TYPE.equalsIgnoreCase("Drop"))
        {
            populateintoAdapter();
        }
        else
        {
            if (cc.isOnline()) {
                // execute() runs getStudentData on a background thread, and the list is bound only
                // afterwards in onPostExecute.
                new getStuentDetailsFromServer().execute();
            } else {
                cc.showAlertForInternet();
            }
        }

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Trip_TYPE.equalsIgnoreCase("Drop")) {
                    // In_Status 2 with Out_Status 2 is the absent pair this activity writes, so
                    // the query picks the rows never switched on or switched back off.
                    Cursor c = db.rawQuery("SELECT * FROM PicknicDropAttendance WHERE In_Status = 2 AND Out_Status = 2", null);
                    if (c.getCount() != 0) {
                        // First press lists the students still marked absent; the next press sends the attendance
                        if (submitpress == 0) {
                            submitpress = 1;
                            cc.showAlertWithTitle("Alert", "You have marked these students as Absent");
                            layoutManager = new LinearLayoutManager(PicknicAttendance.this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            // The list is swapped for a cursor over just the absent rows, so the
                            // driver can switch any of them to present before pressing again.
                            adapter = new RecyclerAdapter(PicknicAttendance.this, c);
                            recyclerView.setAdapter(adapter);
                        } else {
                            if (cc.isOnline()) {
                                // The second press posts whatever the table holds at that moment,
                                // including rows switched to present from the absentee list.
                                new sendAttendanceToServer().execute();
                            } else {
                                cc.showAlertForInternet();
                            }
                        }
                    } else {
                        // With nobody absent, the first press posts at once and skips the confirm
                        // step.
                        if (cc.isOnline()) {
                            new sendAttendanceToServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }
                }
                else
                {
                    // Other trip types post on the first press, with no absentee check.
                    if (cc.isOnline()) {
                        new sendAttendanceToServer().execute();
                    } else {
                        cc.showAlertForInternet();
                    }
                }
            }
        });
    }

    /**
     * Posts the current leg's marks off the main thread behind an indeterminate progress dialog
     * that cannot be cancelled.
     */
    private class sendAttendanceToServer extends AsyncTask{
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(PicknicAttendance.this, "", getResources().getString(R.string.mark_attendance), true, false);
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            sendingAttendance();
            return null;
        }
        protected void onPostExecute(Object object) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // sendingAttendance clears the response field shared with the student fetch, so it
            // is "1" only when this submit's reply says so.
            if(response.equals("1"))
            {
                Intent service=new Intent(PicknicAttendance.this,SendPicknicLocationDataService.class);
                // The location service is started only after the server has accepted the
                // attendance.
                startService(service);
                Toast.makeText(PicknicAttendance.this, getResources().getString(R.string.mark_sucess), Toast.LENGTH_SHORT).show();
                // The map gets "lat,lng" as one extra: the picnic coordinates on a pickup, or the
                // school point from DRIVER_LOGIN on a drop.
                String tag_data=LATITUDE+","+LONGITUDE;
                Intent in=new Intent(PicknicAttendance.this,PicknicMap.class);
                in.putExtra("location",tag_data);
                startActivity(in);
                // finish() removes this screen from the back stack, so leaving the map does not
                // return to the submitted list.
                finish();
            }
            else
            {
                Log.e("Resposecode",response);
                Toast.makeText(PicknicAttendance.this, getResources().getString(R.string.mark_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the pickup list into PicknicAttendance off the main thread, then binds it on the
     * main thread only when the reply's responsecode is "1".
     */
    private class getStuentDetailsFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(PicknicAttendance.this, "", getResources().getString(R.string.retreiving_students), true, false);
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            getStudentData();
            return null;
        }

        protected void onPostExecute(Object object) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // getStudentData does not clear response first, so a reply that fails to parse leaves
            // the value it already held; on first load that is the empty initial value, and the
            // no-student toast shows.
            if(response.equals("1")) {
                populateintoAdapter();
            }
            else {
                Toast.makeText(PicknicAttendance.this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds or reloads the list for the current leg and shows its head count in strengthvaluetv.
     */
    private void populateintoAdapter()
    {
        if(Trip_TYPE.equalsIgnoreCase("Drop")) {
            // On a drop, only students marked present at pickup (In_Status 1) ride back, so their
            // count is the strength shown.
            Cursor c = db.rawQuery("SELECT * FROM PicknicAttendance WHERE In_Status = 1 ", null);
            strengthvaluetv.setText(String.valueOf(c.getCount()));
            if (c.getCount() != 0) {
                // The drop table is rebuilt from scratch on each call, and every copied row starts
                // as absent (2/2), so each student must be marked again on the return.
                db.delete("PicknicDropAttendance",null,null);
                c.moveToFirst();
                do {
                    ContentValues cv = new ContentValues();
                    cv.put("picnic_id", c.getString(c.getColumnIndex("picnic_id")));
                    cv.put("student_id", c.getString(c.getColumnIndex("student_id")));
                    cv.put("class_id", c.getString(c.getColumnIndex("class_id")));
                    cv.put("section_id", c.getString(c.getColumnIndex("section_id")));
                    cv.put("teacher_id", c.getString(c.getColumnIndex("teacher_id")));
                    cv.put("status", c.getString(c.getColumnIndex("status")));
                    cv.put("student_name", c.getString(c.getColumnIndex("student_name")));
                    cv.put("class_name", c.getString(c.getColumnIndex("class_name")));
                    cv.put("section_name", c.getString(c.getColumnIndex("section_name")));
                    cv.put("photo", c.getString(c.getColumnIndex("photo")));
                    cv.put("In_Status", "2");
                    cv.put("Out_Status", "2");
                    db.insert("PicknicDropAttendance", null, cv);
                    Log.e("PicknicDropAttendanceDB", "Data Inserted");
                }while (c.moveToNext());
            }
            else{
                // With nobody present at pickup, pressing OK sends the driver to HomeActivity. The
                // delete above is skipped in this case, so the listing below still runs on
                // whatever rows PicknicDropAttendance already held.
                AlertDialog.Builder android_version_alert = new AlertDialog.Builder(PicknicAttendance.this);
                android_version_alert.setTitle(getResources().getString(R.string.Alert));
                android_version_alert.setMessage(getResources().getString(R.string.complete_pickup));
                android_version_alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent in=new Intent(PicknicAttendance.this,HomeActivity.class);
                        startActivity(in);
                        finish();

                    }
                });
                android_version_alert.setIcon(R.mipmap.alert);
                android_version_alert.create().show();
            }
            // The list is read back from PicknicDropAttendance rather than from the pickup cursor,
            // so the switches write to the same rows that submit sends.
            Cursor c2 = db.rawQuery("SELECT * FROM PicknicDropAttendance", null);
            if (c2.getCount() != 0) {
                layoutManager = new LinearLayoutManager(PicknicAttendance.this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new RecyclerAdapter(PicknicAttendance.this, c2);
                recyclerView.setAdapter(adapter);
            }
            else {
                Toast.makeText(this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
                Log.e("Here","Here");
            }
        }
        else {
            // On a pickup the whole downloaded list is shown, and its row count is the strength.
            Cursor c = db.rawQuery("SELECT * FROM PicknicAttendance", null);
            strengthvaluetv.setText(String.valueOf(c.getCount()));
            if (c.getCount() != 0) {
                layoutManager = new LinearLayoutManager(PicknicAttendance.this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new RecyclerAdapter(PicknicAttendance.this, c);
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds one card per cursor row; each row's student_id is the key for every status write made
     * from that card.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder>{

        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {
            // StudentId is final because the switch listener below captures it, so each bind's
            // listener updates only this row.
            final String StudentId = cursor.getString(cursor.getColumnIndex("student_id"));
            String Studentname = cursor.getString(cursor.getColumnIndex("student_name"));
            String StuImage = cursor.getString(cursor.getColumnIndex("photo"));
            viewHolder.stud_name.setText(Studentname);
            // The photo is loaded from a local file under Config.ImgPath, not from the network;
            // Picasso shows the user icon placeholder while it loads.
            File icon = new File(Config.ImgPath + StuImage);
            Picasso.get().load(icon).placeholder(R.mipmap.user_icon).into(viewHolder.stud_image);
            // The adapter tests for "Pick Up" while the rest of the activity tests for "Drop", so
            // both pick the same table only when Trip_TYPE is one of those two values; any other
            // value lists PicknicAttendance but writes to PicknicDropAttendance.
            if(Trip_TYPE.equalsIgnoreCase("Pick Up"))
            {
                // Each bind stores the status the switch shows: absent (2/2) on the first bind,
                // and the driver's mark when the row is bound again.
                ContentValues cv = new ContentValues();
                // A checked switch maps to In 1 / Out 0 (present) and an unchecked one to 2 / 2
                // (absent), the same pairs the listener below writes.
                cv.put("In_Status", viewHolder.item_attendance.isChecked() ? "1" : "2");
                cv.put("Out_Status", viewHolder.item_attendance.isChecked() ? "0" : "2");
                present_count++;
                db.update("PicknicAttendance", cv, "student_id = ?", new String[]{StudentId});
            }
            else{
                ContentValues cv = new ContentValues();
                cv.put("In_Status", viewHolder.item_attendance.isChecked() ? "1" : "2");
                cv.put("Out_Status", viewHolder.item_attendance.isChecked() ? "0" : "2");
                present_count++;
                db.update("PicknicDropAttendance", cv, "student_id = ?", new String[]{StudentId});
            }
            // The listener is attached after the bind write, and nothing here calls setChecked, so
            // binding never fires it; only a tap does. Setting it again replaces the listener from
            // this holder's previous bind.
            viewHolder.item_attendance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(viewHolder.item_attendance.isChecked())
                    {
                        present_count++;
                        absent_count--;
                        // The label and color change only on a toggle; bind does not set them.
                        viewHolder.item_attendance.setText("Present  ");
                        viewHolder.item_attendance.setTextColor(Color.GREEN);
                        if(Trip_TYPE.equalsIgnoreCase("Pick Up"))
                        {
                            ContentValues cv = new ContentValues();
                            cv.put("In_Status", "1");
                            cv.put("Out_Status", "0");
                            db.update("PicknicAttendance", cv, "student_id = ?", new String[]{StudentId});
                        }
                        else{
                            ContentValues cv = new ContentValues();
                            cv.put("In_Status", "1");
                            cv.put("Out_Status", "0");
                            db.update("PicknicDropAttendance", cv, "student_id = ?", new String[]{StudentId});
                        }
                    }
                    else
                    {
                        present_count--;
                        absent_count++;
                        viewHolder.item_attendance.setText("Absent  ");
                        viewHolder.item_attendance.setTextColor(Color.RED);
                        if(Trip_TYPE.equalsIgnoreCase("Pick Up")) {
                            ContentValues cv = new ContentValues();
                            cv.put("In_Status", "2");
                            cv.put("Out_Status", "2");
                            db.update("PicknicAttendance", cv, "student_id = ?", new String[]{StudentId});
                        }
                        else{
                            ContentValues cv = new ContentValues();
                            cv.put("In_Status", "2");
                            cv.put("Out_Status", "2");
                            db.update("PicknicDropAttendance", cv, "student_id = ?", new String[]{StudentId});
                        }
                    }

                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picnic_attendance_card, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every position gets its own view type, so a recycled holder can only be reused for the
         * same position, and a reused Switch brings back that row's own earlier state. Thirty
         * students give thirty view types.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView stud_name;
            ImageView stud_image;
            Switch item_attendance;

            public ViewHolder(View v) {
                super(v);
                stud_name = (TextView) v.findViewById(R.id.stud_name);
                stud_image=(ImageView)v.findViewById(R.id.stud_image);
                item_attendance=(Switch)v.findViewById(R.id.item_attendance);
            }
        }
    }

    /**
     * Fetches this driver's students for the picnic with a GET and replaces PicknicAttendance with
     * them, every row starting as absent (2/2).
     */
    private void getStudentData()
    {
        try {
            Jsonfunctions js=new Jsonfunctions();
            Log.e("url",Config.ip+"GetRouteDetails_api/getPicnicStudentListForDriver/picnic_id/"+PICKNIC_ID+"/driver_id/"+DRIVER_ID);
            // The ids go in as path segments: picnic 7 and driver 3 give
            // .../picnic_id/7/driver_id/3.
            String jsonData=js.makeServiceCall(Config.ip+"GetRouteDetails_api/getPicnicStudentListForDriver/picnic_id/"+PICKNIC_ID+"/driver_id/"+DRIVER_ID, Jsonfunctions.GET);
            if (jsonData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // The old list is deleted before result_arr is read, so a reply without that
                    // array leaves the table empty and response unchanged.
                    db.delete("PicknicAttendance",null,null);
                    JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                    // responsecode is read before the rows are inserted, so a field missing in row
                    // N stops the loop with rows 0 to N-1 already inserted while response may
                    // already be "1".
                    response = jsonObject.getString("responsecode");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("picnic_id",object.getString("picnic_id"));
                        cv.put("student_id", object.getString("student_id"));
                        cv.put("class_id", object.getString("class_id"));
                        cv.put("section_id", object.getString("section_id"));
                        cv.put("teacher_id", object.getString("teacher_id"));
                        cv.put("status", object.getString("status"));
                        cv.put("student_name", object.getString("student_name"));
                        cv.put("class_name", object.getString("class_name"));
                        cv.put("section_name", object.getString("section_name"));
                        // The server's student_image goes into the local photo column that the
                        // adapter reads.
                        cv.put("photo", object.getString("student_image"));
                        cv.put("In_Status", "2");
                        cv.put("Out_Status", "2");
                        db.insert("PicknicAttendance", null, cv);
                        Log.e("Picknic DB", "Data Inserted");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slow_internet), getResources().getString(R.string.slow_internet));
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always goes to PicknicSelectActivity and closes this screen, whatever screen opened
        // it.
        Intent in = new Intent(PicknicAttendance.this, PicknicSelectActivity.class);
        startActivity(in);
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
    }
    /**
     * Runs on the task's background thread. status chooses both the table to read and the trip
     * value posted: "2" reads PicknicDropAttendance, and "1" reads PicknicAttendance.
     */
    private void sendingAttendance() {
        response = "";
        String status = "";
        if (Trip_TYPE.equalsIgnoreCase("Drop")) {
            status = "2";
        } else {
            status = "1";
        }
        // The buffers stay null unless the table has at least one row. With an empty table, the
        // substring calls below throw inside the try, and the submit counts as failed.
        StringBuffer stud_id = null, in_status = null, out_status = null;
        if (status.equals("1")) {
            Cursor c = db.rawQuery("SELECT * FROM PicknicAttendance", null);
            if (c.getCount() != 0) {
                stud_id = new StringBuffer();
                in_status = new StringBuffer();
                out_status = new StringBuffer();
                c.moveToFirst();
                do {
                    // Rows are appended in cursor order, each followed by a comma, so the three
                    // lists stay aligned by index.
                    stud_id.append(c.getString(c.getColumnIndex("student_id"))).append(",");
                    in_status.append(c.getString(c.getColumnIndex("In_Status"))).append(",");
                    out_status.append(c.getString(c.getColumnIndex("Out_Status"))).append(",");
                } while (c.moveToNext());
            }
        } else {
            Cursor c = db.rawQuery("SELECT * FROM PicknicDropAttendance", null);
            if (c.getCount() != 0) {
                stud_id = new StringBuffer();
                in_status = new StringBuffer();
                out_status = new StringBuffer();
                c.moveToFirst();
                do {
                    stud_id.append(c.getString(c.getColumnIndex("student_id"))).append(",");
                    in_status.append(c.getString(c.getColumnIndex("In_Status"))).append(",");
                    out_status.append(c.getString(c.getColumnIndex("Out_Status"))).append(",");
                } while (c.moveToNext());
            }
        }
        try
        {
            // Dropping the last character removes the trailing comma: rows (S1,1,0) and (S2,2,2)
            // give student_id "S1,S2", in_status "1,2" and out_status "0,2".
            String stud_id_Str = stud_id.substring(0, stud_id.length() - 1);
            String in_status_Str = in_status.substring(0, in_status.length() - 1);
            String out_status_Str = out_status.substring(0, out_status.length() - 1);
            Log.e("Attendance_Url","Here");
            // Each list is URL-encoded, so its commas travel as %2C, while picnic_id and trip are
            // sent unencoded. The body starts with "&", and cc.sendPostData is given only the path
            // under the API base.
            String jsonData = cc.sendPostData("GetRouteDetails_api/updatePicnicAttendanceStatus", "&picnic_id=" + PICKNIC_ID + "&student_id=" + URLEncoder.encode(stud_id_Str, "UTF-8") + "&in_status=" + URLEncoder.encode(in_status_Str, "UTF-8") + "&out_status=" + URLEncoder.encode(out_status_Str, "UTF-8") + "&trip=" + status);
            Log.e("Attendance_Url", "&picnic_id=" + PICKNIC_ID + "&student_id=" + stud_id_Str + "&pickup_status=" + in_status_Str + "&drop_status=" + out_status_Str);
            if (jsonData != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonData);
                    // response is set only when the reply parses as JSON with a responsecode. A
                    // null or unparseable reply leaves it empty.
                    response = jsonObject.getString("responsecode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Error",String.valueOf(e));

        }
    }
}
