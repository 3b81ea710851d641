/*
 * Downloads today's attendance report for the logged-in driver and bus, replaces the local
 * StudentInOutStatus table with it and lists the rows for the current trip with in and out status
 * icons. onCreate reads BUS_ID, DRIVER_ID and the trip type from the local database, then starts
 * retrieveStudentStatusFromServer when the device is online. The task runs GetStudentData off the
 * main thread, which fills the table and the shared response field. Back on the main thread,
 * onPostExecute builds the list only when response is "1". onBackPressed returns to HomeActivity,
 * and onDestroy cancels a running request.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.CursorRecyclerViewAdapter;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentList extends AppCompatActivity {
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Fields shared across threads: response is written by GetStudentData in the background, and
     * InStatus and OutStatus are overwritten on every row bind.
     */
    String InStatus = "", OutStatus = "", BUS_ID = "", DRIVER_ID = "", Today = "", Month = "", Trip_Type = "", trip = "", response = "",DRIVER_NAME="";
    CommonClass cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        dbh = new DatabaseAdapter(StudentList.this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(StudentList.this);
        recyclerView = findViewById(R.id.recycler_view);

        // Today's date in yyyy-MM-dd form becomes the Date segment of the report URL.
        Today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Calendar calendar = Calendar.getInstance();
        Month = new SimpleDateFormat("MMMM").format(calendar.getTime());

        Cursor cursor = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            BUS_ID = cursor.getString(cursor.getColumnIndex("BUS_ID"));
            DRIVER_ID = cursor.getString(cursor.getColumnIndex("DRIVER_ID"));
            DRIVER_NAME = cursor.getString(cursor.getColumnIndex("DRIVER_NAME"));
        } else {
            Toast.makeText(StudentList.this, "No Driver Details", Toast.LENGTH_SHORT).show();
        }
        cursor.close();
        Cursor cursor1 = db.rawQuery("SELECT * FROM TRIP_TYPE", null);
        if (cursor1.getCount() != 0) {
            cursor1.moveToFirst();
            Trip_Type = cursor1.getString(cursor1.getColumnIndex("TripType"));
        } else {
            cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.no_trip_details));
        }
        cursor1.close();

        if (cc.isOnline()) {
            asyncTask = new retrieveStudentStatusFromServer();
            // The task is stored so onDestroy can cancel it and close its dialog.
            asyncTask.execute();
        } else {
            cc.showAlertForInternet();
        }

        // trip is set after the task starts, but onPostExecute runs on the main thread only after
        // onCreate returns, so its query sees "2" for Drop and "1" for any other trip type.
        if (Trip_Type.equals("Drop")) {
            trip = "2";
        } else {
            trip = "1";
        }
    }

    /** The report request, while the screen lasts. */
    retrieveStudentStatusFromServer asyncTask;

    private class retrieveStudentStatusFromServer extends AsyncTask { //async task for get Student  details
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so it blocks the screen until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(StudentList.this, "", getResources().getString(R.string.retrieving_details), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            GetStudentData();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Any response code other than "1", including the initial "" when no data arrived,
            // leaves the list empty with no message.
            if (response.equals("1")) {
                Cursor cursor = db.rawQuery("SELECT * FROM StudentInOutStatus WHERE trip_type='" + trip + "'", null);
                if (cursor.getCount() != 0) {
                    layoutManager = new LinearLayoutManager(StudentList.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new RecyclerAdapter(StudentList.this, cursor);
                    recyclerView.setAdapter(adapter);
                } else {
                    // The cursor is closed only when it is empty; a non-empty cursor is handed to
                    // the adapter, which reads from it while binding.
                    cursor.close();
                    cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.no_student_details));
                }
            }
        }
    }


    /**
     * Runs on the background thread; the URL is Config.ip +
     * "Attendance_api/TodaysReportForDriver/Driver_Id/{DRIVER_ID}/Bus_Id/{BUS_ID}/Date/{Today}",
     * called with GET.
     */
    private void GetStudentData() {
        try {
            Jsonfunctions json = new Jsonfunctions();
            Log.e("url", Config.ip + "Attendance_api/TodaysReportForDriver/Driver_Id/" + DRIVER_ID + "/Bus_Id/" + BUS_ID + "/Date/" + Today);
            String data = json.makeServiceCall(Config.ip + "Attendance_api/TodaysReportForDriver/Driver_Id/" + DRIVER_ID + "/Bus_Id/" + BUS_ID + "/Date/" + Today, Jsonfunctions.GET);
            if (data != null) {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // The old rows are deleted before result_arr is read, so if the reply lacks
                    // result_arr the table ends up empty and response keeps its previous value.
                    db.delete("StudentInOutStatus", null, null);
                    JSONArray result_arr = jsonObj.getJSONArray("result_arr");
                    // responsecode is read only after result_arr parses, so a reply without the
                    // array never sets response to "1".
                    response = jsonObj.getString("responsecode");
                    for (int i = 0; i < result_arr.length(); i++) {
                        JSONObject result_data = result_arr.getJSONObject(i);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("student_id", result_data.getString("student_id"));
                        contentValues.put("student_name", result_data.getString("student_name"));
                        // Each row keeps the server's trip_type; onPostExecute filters on it using
                        // the "1" or "2" code from onCreate.
                        contentValues.put("trip_type", result_data.getString("trip_type"));
                        contentValues.put("in_status", result_data.getString("in_status"));
                        contentValues.put("out_status", result_data.getString("out_status"));
                        contentValues.put("user_type", result_data.getString("user_type"));
                        contentValues.put("photo", result_data.getString("student_image"));
                        db.insert("StudentInOutStatus", null, contentValues);
                        Log.e("Student_IN_OUT", "Data Inserted");
                    }
                } catch (JSONException e) {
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


    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void onBindViewHolder(final StudentList.RecyclerAdapter.ViewHolder holder, Cursor cursor) {
            String Student_Name = cursor.getString(cursor.getColumnIndex("student_name"));
            // The student_id value is read but not kept.
            cursor.getString(cursor.getColumnIndex("student_id"));
            String Photo = cursor.getString(cursor.getColumnIndex("photo"));
            InStatus = cursor.getString(cursor.getColumnIndex("in_status"));
            OutStatus = cursor.getString(cursor.getColumnIndex("out_status"));

            holder.stud_name.setText(Student_Name);
            File Image_url = new File(Config.ImgPath+Photo);
            Picasso.get().load(Image_url).placeholder(R.mipmap.user_icon).into(holder.stud_image);

            // Only "1" counts as present for either the in or the out status; any other value
            // shows the absent icon.
            if (InStatus.equals("1")) {
                holder.InStatusImg.setImageResource(R.mipmap.present);
            } else {
                holder.InStatusImg.setImageResource(R.mipmap.absent);
            }

            if (OutStatus.equals("1")) {
                holder.OutStatusImg.setImageResource(R.mipmap.present);
            } else {
                holder.OutStatusImg.setImageResource(R.mipmap.absent);
            }

        }

        @Override
        public StudentList.RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.studentlist_card, parent, false);
            StudentList.RecyclerAdapter.ViewHolder viewHolder = new StudentList.RecyclerAdapter.ViewHolder(v);
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type, so holders are not reused
            // across positions.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView stud_image;
            TextView stud_name;
            ImageView InStatusImg, OutStatusImg;

            public ViewHolder(View itemView) {
                super(itemView);
                stud_image = itemView.findViewById(R.id.stud_image);
                stud_name = itemView.findViewById(R.id.stud_name);
                InStatusImg = itemView.findViewById(R.id.in_status);
                OutStatusImg = itemView.findViewById(R.id.out_status);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always returns to a new HomeActivity and closes this list, instead of relying on
        // whatever screen is below it.
        startActivity(new Intent(StudentList.this, HomeActivity.class));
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
        // A report still loading is dropped with its dialog, so neither outlives the screen.
        if (asyncTask != null) {
            // cancel(false) lets a request already in flight finish in the background, but
            // onPostExecute is then not called, so the list is not built after the screen is gone.
            asyncTask.cancel(false);
            asyncTask.authProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
