/*
 * Lists the students still marked in (In_Status 1) for the current picnic trip, lets the driver
 * tick each one, and submits the ticks to the server. onCreate reads the driver, trip type and
 * picnic details from the local database, then binds PicknicAttendance rows for a "Pick Up" trip
 * or PicknicDropAttendance rows otherwise. RecyclerAdapter writes each checkbox change straight
 * back to that table. Submit waits until no listed row has Out_Status 2 (unticked), then
 * sendAttendanceToServer posts every row, and for a drop trip also posts completion. The shared
 * response and responsecode fields decide success, and Back reopens the picnic map.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.SendPicknicLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.CursorRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PicknickLocationPopUp extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    Button SubmitBtn;

    /**
     * Holds the attendance call's responsecode. "10" is only the starting value: sendingAttendance
     * empties it first, so onBackPressed asks for confirmation only while no submission has been
     * tried.
     */
    String response = "10";
    String DRIVER_NAME = "";
    /**
     * Responsecode of the completion call; it is checked only for drop trips.
     */
    String responsecode="";

    /**
     * Loaded in onCreate from the first rows of DRIVER_LOGIN, TRIP_TYPE and Picknic; each stays
     * empty when its table has no rows.
     */
    String Driver_Id = "";
    String Bus_Id = "";
    String PICKNIC_ID = "";
    String LATITUDE = "";
    String LONGITUDE = "";
    String Trip_TYPE = "";

    Boolean attendancechanged = false;
    /**
     * in_count is the number of rows listed when the screen opens; total_count is the number of
     * unticked rows found by the last Submit that was held back.
     */
    int total_count = 0;
    int in_count = 0;

    TextView in_out_status;

    CommonClass cc;

    /**
     * One writable connection shared by onCreate, the adapter's checkbox listeners and the
     * background task.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picknick_location_pop_up);

        //  Keep Screen on
        PicknickLocationPopUp.this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Picnic location reporting is stopped while attendance is taken; onBackPressed starts it
        // again when leaving for the map.
        stopService(new Intent(PicknickLocationPopUp.this, SendPicknicLocationDataService.class));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        SubmitBtn = (Button) findViewById(R.id.Attendance_Submit_Btn);
        in_out_status=(TextView) findViewById(R.id.in_out_status);

        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();

        cc = new CommonClass(this);

        String driver_values = "SELECT * FROM DRIVER_LOGIN";
        Cursor driver_curcor = db.rawQuery(driver_values, null);

        // The trip type is read here only when a driver row exists, so a missing driver leaves
        // Trip_TYPE empty, which the choice below treats as a drop trip.
        if (driver_curcor.getCount() != 0) {

            driver_curcor.moveToFirst();

            Driver_Id = driver_curcor.getString(driver_curcor.getColumnIndex("DRIVER_ID"));
            Bus_Id = driver_curcor.getString(driver_curcor.getColumnIndex("BUS_ID"));
            DRIVER_NAME = driver_curcor.getString(driver_curcor.getColumnIndex("DRIVER_NAME"));

            String trip_values_cur = "SELECT * FROM TRIP_TYPE";
            Cursor trip_type_curcor = db.rawQuery(trip_values_cur, null);

            if (trip_type_curcor.getCount() != 0) {
                trip_type_curcor.moveToFirst();
                Trip_TYPE = trip_type_curcor.getString(trip_type_curcor.getColumnIndex("TripType"));
            }
            trip_type_curcor.close();
        }
        driver_curcor.close();

        // "Pick Up" in any case selects PicknicAttendance; every other value, empty included,
        // selects PicknicDropAttendance. Only rows with In_Status 1 are listed.
        if (Trip_TYPE.equalsIgnoreCase("Pick Up")) {

            String unmark_cursor = "SELECT * FROM PicknicAttendance WHERE In_Status = 1";
            Cursor mark_curcor = db.rawQuery(unmark_cursor, null);

            if (mark_curcor.getCount() != 0) {

                layoutManager = new LinearLayoutManager(PicknickLocationPopUp.this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);

                // The adapter reads rows from this cursor as they are bound, so it is left open
                // here.
                adapter = new RecyclerAdapter(PicknickLocationPopUp.this,mark_curcor);
                recyclerView.setAdapter(adapter);

                in_count = mark_curcor.getCount();
            } else {
                Toast.makeText(PicknickLocationPopUp.this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
            }
        } else {

            String unmark_cursor = "SELECT * FROM PicknicDropAttendance WHERE In_Status = 1";
            Cursor mark_curcor = db.rawQuery(unmark_cursor, null);

            if (mark_curcor.getCount() != 0) {
                layoutManager = new LinearLayoutManager(PicknickLocationPopUp.this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);

                adapter = new RecyclerAdapter(PicknickLocationPopUp.this,mark_curcor);
                recyclerView.setAdapter(adapter);

                in_count = mark_curcor.getCount();

            } else {
                Toast.makeText(PicknickLocationPopUp.this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
            }
        }

      // Only the first Picknic row is used; its coordinates become the map location that
      // onBackPressed passes on.
      String picknic_Cursor = "SELECT * FROM Picknic";
        Cursor picknic_curcor = db.rawQuery(picknic_Cursor, null);

        if (picknic_curcor.getCount() != 0) {
            picknic_curcor.moveToFirst();

            PICKNIC_ID = picknic_curcor.getString(picknic_curcor.getColumnIndex("picnic_id"));
            LATITUDE = picknic_curcor.getString(picknic_curcor.getColumnIndex("latitude"));
            LONGITUDE = picknic_curcor.getString(picknic_curcor.getColumnIndex("longitude"));
        } else {
            Toast.makeText(PicknickLocationPopUp.this, "No Picnic Details", Toast.LENGTH_SHORT).show();
        }
        picknic_curcor.close();

        // Reads the trip type again, this time whether or not a driver row exists; this is the
        // value Submit, the background task and the adapter's listeners see.
        String trip_values_cur = "SELECT * FROM TRIP_TYPE";
        Cursor trip_type_curcor = db.rawQuery(trip_values_cur, null);

        if (trip_type_curcor.getCount() != 0) {
            trip_type_curcor.moveToFirst();
            Trip_TYPE = trip_type_curcor.getString(trip_type_curcor.getColumnIndex("TripType"));
        }
        trip_type_curcor.close();

        SubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendancechanged = true;

                // Submit goes ahead only when no listed student is unticked (Out_Status 2).
                // Otherwise an alert is shown and the list is replaced by the unticked rows alone;
                // e.g. 10 students in with 2 unticked shows just those 2 and sets total_count to
                // 2.
                if (Trip_TYPE.equalsIgnoreCase("Pick Up")) {

                    String unmark_cursor = "SELECT * FROM PicknicAttendance WHERE In_Status = 1 AND Out_Status = 2";
                    Cursor mark_curcor = db.rawQuery(unmark_cursor, null);

                    if (mark_curcor.getCount() != 0) {
                        cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.check_students));

                        layoutManager = new LinearLayoutManager(PicknickLocationPopUp.this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);

                        adapter = new RecyclerAdapter(PicknickLocationPopUp.this,mark_curcor);
                        recyclerView.setAdapter(adapter);

                        total_count = mark_curcor.getCount();

                    } else {
                        // Reached only when every listed student is ticked.
                        if (cc.isOnline()) {
                            new sendAttendanceToServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }

                } else {
                    Log.e("Drop", "Drop");

                    // Same check as the pickup branch, against the drop table.
                    String unmark_cursor = "SELECT * FROM PicknicDropAttendance WHERE In_Status = 1 AND Out_Status = 2";
                    Cursor mark_curcor = db.rawQuery(unmark_cursor, null);

                    if (mark_curcor.getCount() != 0) {
                        cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.check_students));

                        layoutManager = new LinearLayoutManager(PicknickLocationPopUp.this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);

                        adapter = new RecyclerAdapter(PicknickLocationPopUp.this,mark_curcor);
                        recyclerView.setAdapter(adapter);

                        total_count = mark_curcor.getCount();

                    } else {
                        if (cc.isOnline()) {
                            new sendAttendanceToServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the AsyncTask's background thread. Both attendance tables are cleared only when the
     * attendance and the completion calls both answered "1".
     */
    private void sendDropStatus() {
        String resp = null;
        String result = "";
        // A retry starts with no result, so an earlier attempt's code is not read as this one's.
        responsecode = "";

        try {
            Log.e("Attendance_Url", "Here");
            // Posts completion for this picnic, driver and bus; the reply is parsed as a JSON
            // object and its responsecode is read.
            resp = cc.sendPostData("GetRouteDetails_api/updatePicnicCompleted", "&picnic_id=" + PICKNIC_ID + "&driver_id=" + Driver_Id + "&bus_id=" + Bus_Id);
            Log.e("Attendance_Url", "&picnic_id=" + PICKNIC_ID + "&driver_id=" + Driver_Id + "&bus_id=" + Bus_Id);

            if (resp != null) {

                try {
                    JSONObject jsonObject=new JSONObject(resp);
                    // responsecode is set only when the reply parses and has the key; otherwise it
                    // stays empty and the drop trip reports failure.
                    result=jsonObject.getString("responsecode");

                    responsecode=result;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", String.valueOf(e));
        }
        // The tables are emptied only once both calls succeeded, so a failed submit can be retried.
        if (response.equals("1") && responsecode.equals("1")) {
            // response is the value sendingAttendance set just before on the same background
            // thread; both tables are emptied, not only the drop one.
            db.delete("PicknicAttendance", null, null);
            db.delete("PicknicDropAttendance", null, null);
        }
    }

    /**
     * Shows a progress dialog and runs the attendance post, plus the completion post for a "Drop"
     * trip, off the main thread. It then reports the result and navigates on the main thread.
     */
    private class sendAttendanceToServer extends AsyncTask {
        ProgressDialog AuthProgressDialog;

        @Override
        protected void onPreExecute() {

            // Indeterminate and not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            AuthProgressDialog = ProgressDialog.show(PicknickLocationPopUp.this, "",
                    getResources().getString(R.string.mark_attendance), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                // Must run first because sendDropStatus reads the response it sets; if it throws,
                // the completion post is skipped as well.
                sendingAttendance();

                // Only a "Drop" trip (any case) sends completion, so a "Pick Up" trip never clears
                // the attendance tables.
                if (Trip_TYPE.equalsIgnoreCase("Drop")) {
                    sendDropStatus();

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissed before any toast or navigation, whatever the outcome.
            if (AuthProgressDialog != null) {
                AuthProgressDialog.dismiss();
            }

            // A drop trip succeeds only when both calls returned "1"; a pickup needs only the
            // attendance call. On success HomeActivity opens and this screen closes; on failure
            // the screen stays so Submit can be tried again.
            if(Trip_TYPE.equalsIgnoreCase("Drop")) {

                if (response.equals("1") && responsecode.equals("1")) {

                    Toast.makeText(PicknickLocationPopUp.this, getResources().getString(R.string.mark_sucess), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(PicknickLocationPopUp.this, HomeActivity.class);
                    startActivity(i);
                    PicknickLocationPopUp.this.finish();

                } else {
                    Toast.makeText(PicknickLocationPopUp.this, getResources().getString(R.string.mark_failed), Toast.LENGTH_SHORT).show();
                }
            }else{
                if (response.equals("1")) {

                    Toast.makeText(PicknickLocationPopUp.this, getResources().getString(R.string.mark_sucess), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(PicknickLocationPopUp.this, HomeActivity.class);
                    startActivity(i);
                    PicknickLocationPopUp.this.finish();

                } else {
                    Toast.makeText(PicknickLocationPopUp.this, getResources().getString(R.string.mark_failed), Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    /**
     * Posts every row of the trip's table, not only the listed ones, as three parallel
     * comma-separated lists. Rows (student 5, in 1, out 1) and (student 9, in 1, out 2) send
     * student_id "5,9", in_status "1,1" and out_status "1,2", each URL-encoded so the commas
     * travel as %2C.
     */
    private void sendingAttendance() {
        // Emptied before the request so that a failed call cannot leave an earlier "1" in place.
        response = "";
        StringBuffer sb_stud_id = null;
        StringBuffer sb_in_status = null;
        StringBuffer sb_out_status = null;


        String resp = null;
        String result = null;

        String Trip_Identity = "";
        String Student_Id = "";
        String In_Status = "";
        String Out_Status = "";


        // The server's trip flag: "2" for a "Drop" trip in any case, "1" for any other value.
        if (Trip_TYPE.equalsIgnoreCase("Drop")) {
            Trip_Identity = "2";
        } else {
            Trip_Identity = "1";
        }

        if (Trip_Identity.equals("1")) {
            String cursorstatus = "SELECT * FROM PicknicAttendance";
            Cursor curcorstatus = db.rawQuery(cursorstatus, null);

            if (curcorstatus.getCount() != 0) {
                sb_stud_id = new StringBuffer();
                sb_in_status = new StringBuffer();
                sb_out_status = new StringBuffer();

                curcorstatus.moveToFirst();

                do {

                    Student_Id = curcorstatus.getString(curcorstatus.getColumnIndex("student_id"));
                    sb_stud_id.append(Student_Id);
                    sb_stud_id.append(",");

                    In_Status = curcorstatus.getString(curcorstatus.getColumnIndex("In_Status"));
                    sb_in_status.append(In_Status);
                    sb_in_status.append(",");

                    Out_Status = curcorstatus.getString(curcorstatus.getColumnIndex("Out_Status"));
                    sb_out_status.append(Out_Status);
                    sb_out_status.append(",");


                } while (curcorstatus.moveToNext());
            }
        } else {
            String cursorstatus = "SELECT * FROM PicknicDropAttendance";
            Cursor curcorstatus = db.rawQuery(cursorstatus, null);

            if (curcorstatus.getCount() != 0) {
                sb_stud_id = new StringBuffer();
                sb_in_status = new StringBuffer();
                sb_out_status = new StringBuffer();

                curcorstatus.moveToFirst();

                do {

                    Student_Id = curcorstatus.getString(curcorstatus.getColumnIndex("student_id"));
                    sb_stud_id.append(Student_Id);
                    sb_stud_id.append(",");

                    In_Status = curcorstatus.getString(curcorstatus.getColumnIndex("In_Status"));
                    sb_in_status.append(In_Status);
                    sb_in_status.append(",");

                    Out_Status = curcorstatus.getString(curcorstatus.getColumnIndex("Out_Status"));
                    sb_out_status.append(Out_Status);
                    sb_out_status.append(",");

                } while (curcorstatus.moveToNext());
            }
        }

        // Drops the trailing comma. With no rows the buffers are still null and this throws. The
        // exception reaches doInBackground's catch, no request is sent and response stays
        // empty.
        String student_Id = sb_stud_id.substring(0, sb_stud_id.length() - 1);
        String in_status = sb_in_status.substring(0, sb_in_status.length() - 1);
        String out_status = sb_out_status.substring(0, sb_out_status.length() - 1);
        try {

            Log.e("Attendance_Url", "Here");
            // picnic_id and trip are sent as they are; only the three lists are URL-encoded.
            resp = cc.sendPostData("GetRouteDetails_api/updatePicnicAttendanceStatus", "&picnic_id=" + PICKNIC_ID + "&student_id=" + URLEncoder.encode(student_Id, "UTF-8") + "&in_status=" + URLEncoder.encode(in_status, "UTF-8") + "&out_status=" + URLEncoder.encode(out_status, "UTF-8") + "&trip=" + Trip_Identity);
            Log.e("Attendance_Url", "&picnic_id=" + PICKNIC_ID + "&student_id=" + student_Id + "&pickup_status=" + in_status + "&drop_status=" + out_status);

            if (resp != null) {

                try {
                    JSONObject jsonObject=new JSONObject(resp);
                    result=jsonObject.getString("responsecode");

                    // Set only when the reply parses and has "responsecode"; an empty reply or bad
                    // JSON leaves response empty.
                    response=result;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", String.valueOf(e));
        }

    }

    /**
     * While no submission has been tried (response still "10"), the driver must confirm leaving;
     * after any attempt, failed or not, the screen leaves at once. Both ways restart the picnic
     * location service and open PicknicMap with "latitude,longitude", e.g. "12.97,77.59", which is
     * just "," when there was no Picknic row.
     */
    @Override
    public void onBackPressed() {
        if (response.equals("10")) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(PicknickLocationPopUp.this);
            builder.setTitle(getResources().getString(R.string.Alert));
            builder.setMessage(getResources().getString(R.string.not_marked_attendance));

            // No only closes the dialog, keeping the driver on this screen.
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String location = LATITUDE + "," + LONGITUDE;

                    Intent i = new Intent(PicknickLocationPopUp.this, SendPicknicLocationDataService.class);
                    startService(i);

                    Intent intent = new Intent(PicknickLocationPopUp.this, PicknicMap.class);
                    intent.putExtra("location", location);
                    startActivity(intent);
                    PicknickLocationPopUp.this.finish();
                }
            });

            builder.setIcon(R.mipmap.alert);
            builder.create().show();
        } else {
            String location = LATITUDE + "," + LONGITUDE;

            Intent i = new Intent(PicknickLocationPopUp.this, SendPicknicLocationDataService.class);
            startService(i);

            Intent intent = new Intent(PicknickLocationPopUp.this, PicknicMap.class);
            intent.putExtra("location", location);
            startActivity(intent);
            PicknickLocationPopUp.this.finish();
        }
    }

    /**
     * Binds each cursor row to a card showing the student's name, a locally stored photo and a
     * checkbox whose ticks are written to the attendance table.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);

                stud_image = (ImageView) itemView.findViewById(R.id.stud_image);
                attendance_status = (CheckBox) itemView.findViewById(R.id.attendance_status);
                stud_name = (TextView) itemView.findViewById(R.id.stud_name);

            }

            ImageView stud_image;
            CheckBox attendance_status;
            TextView stud_name;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_location_card, parent, false);
            PicknickLocationPopUp.RecyclerAdapter.ViewHolder viewHolder = new PicknickLocationPopUp.RecyclerAdapter.ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final Cursor cursor) {

            // The cursor must carry student_name and photo as well as student_id; both list
            // queries select every column.
            final String StudentId = cursor.getString(cursor.getColumnIndex("student_id"));
            final String student_name = cursor.getString(cursor.getColumnIndex("student_name"));
            final String student_photo_url = cursor.getString(cursor.getColumnIndex("photo"));

            holder.stud_name.setText(student_name);

            // The photo is a local file under Config.ImgPath, not a URL; the user icon shows until
            // it has loaded.
            File imgFile = new File(Config.ImgPath+ student_photo_url);
            Picasso.get()
                    .load(imgFile)
                    .placeholder(R.mipmap.user_icon)
                    .into(holder.stud_image);

            // Binding stores the checkbox's state before the listener is attached: unchecked
            // (Out_Status 2) on the first bind, and the driver's tick when the row is bound again.
            // The ticks go to the table the screen lists for this trip type.
            final String table = Trip_TYPE.equalsIgnoreCase("Pick Up") ? "PicknicAttendance" : "PicknicDropAttendance";
            ContentValues contentValues = new ContentValues();
            contentValues.put("In_Status", "1");
            contentValues.put("Out_Status", holder.attendance_status.isChecked() ? "1" : "2");
            // The update matches on student_id, so every row with that id receives the same
            // values.
            db.update(table, contentValues, "student_id = ?", new String[]{String.valueOf(StudentId)});

            // Keeps In_Status at 1 and writes Out_Status 1 when ticked and 2 when unticked, the
            // value Submit checks for.
            holder.attendance_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b) {

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("In_Status", "1");
                        contentValues.put("Out_Status", "1");
                        db.update(table, contentValues, "student_id = ?", new String[]{String.valueOf(StudentId)});

                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("In_Status", "1");
                        contentValues.put("Out_Status", "2");
                        db.update(table, contentValues, "student_id = ?", new String[]{String.valueOf(StudentId)});

                    }
                }
            });
        }
        /**
         * The position doubles as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position gets its own view type, so a holder is reused only for the same row and
         * its checkbox keeps the driver's tick when the row scrolls back into view.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

}
