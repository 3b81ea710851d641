/*
 * Shows the route stops stored for one student id and lets the driver skip ahead to a later stop.
 * onCreate reads the driver row, the student's StudentLocationDetails rows and the trip type from
 * the local database, then hands the rows to a cursor-backed adapter. The adapter compares each
 * row's stop_number with Current_Student, taken from Config.Current_Student, to choose the
 * highlight and the buttons. Tapping the go-to icon stops SendLocationDataService, rewrites that
 * row's statuses, picks the first row whose Status is '1' as the new current stop, restarts the
 * service and opens TripMapActivity with "latitude,langitude" before finishing.
 */
package com.driver.valuetech.oasisdriverapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.CursorRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;

public class StudentDetailActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Writable handle opened once in onCreate; both the queries and the go-to click's update use
     * it.
     */
    SQLiteDatabase databas;
    DatabaseAdapter databaseAdapter;
    CommonClass commonClass;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    String Trip_Type = "",StudentId="",DRIVER_NAME="",Driver_Id="";
    /**
     * Zero-based list position of the current stop, one less than the one-based
     * Config.Current_Student.
     */
    int Current_Student = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);
        databaseAdapter = new DatabaseAdapter(StudentDetailActivity.this);
        databas = databaseAdapter.getWritableDatabase();
        commonClass = new CommonClass(StudentDetailActivity.this);
        Bundle bundle = getIntent().getExtras();
        // An intent with no extras gives a null bundle, and this call then throws before the
        // screen is filled.
        StudentId = bundle.getString("StudentId", "");
        recyclerView = findViewById(R.id.student_recycler);


        // Only the first DRIVER_LOGIN row is read; with no rows the driver fields stay empty
        // strings.
        Cursor cursor = databas.rawQuery("SELECT * FROM DRIVER_LOGIN",null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            DRIVER_NAME = cursor.getString(cursor.getColumnIndex("DRIVER_NAME"));
            Driver_Id = cursor.getString(cursor.getColumnIndex("DRIVER_ID"));
        }
        cursor.close();

        // The user_id != 0 clause drops rows whose id is zero even when StudentId itself is "0".
        Cursor cursor1 = databas.rawQuery("SELECT * FROM StudentLocationDetails WHERE user_id != 0 AND user_id = ?", new String[]{StudentId});
        if (cursor1.getCount() != 0) {
            layoutManager = new LinearLayoutManager(StudentDetailActivity.this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new RecyclerAdapter(StudentDetailActivity.this, cursor1);
            recyclerView.setAdapter(adapter);
            // Config stores a one-based stop number, so 3 becomes position 2: the row with
            // stop_number 3 is highlighted, rows 4 and up hide their buttons, and rows 1 and 2
            // show them.
            Current_Student = Config.Current_Student;
            Current_Student = Current_Student - 1;
            Log.e("Current Student",String.valueOf(Current_Student));
            recyclerView.scrollToPosition(Current_Student);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(StudentDetailActivity.this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
        }

        // Trip_Type is read after the adapter is attached, but rows are bound during layout, after
        // onCreate returns, so binding sees the value read here.
        Cursor cursor2 = databas.rawQuery("SELECT * FROM TRIP_TYPE", null);
        if (cursor2.getCount() != 0) {
            cursor2.moveToFirst();
            Trip_Type = cursor2.getString(cursor2.getColumnIndex("TripType"));
        }
        cursor2.close();
    }

    /**
     * Caches the views of one student_detail_view_card so binding does not look them up again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_item, goto_image;
        TextView tv_student_no, tv_student_name, tv_door_no, tv_street_name, tv_area, tv_landmark,attendance_item;
        LinearLayout outerlayer;
        CardView card_view_item;

        public ViewHolder(View itemView) {
            super(itemView);
            image_item = itemView.findViewById(R.id.image_item);
            goto_image = itemView.findViewById(R.id.goto_image);
            tv_student_no = itemView.findViewById(R.id.tv_student_no);
            tv_student_name = itemView.findViewById(R.id.tv_student_name);
            tv_door_no = itemView.findViewById(R.id.tv_door_no);
            tv_street_name = itemView.findViewById(R.id.tv_street_name);
            tv_area = itemView.findViewById(R.id.tv_area);
            tv_landmark = itemView.findViewById(R.id.tv_landmark);
            outerlayer = itemView.findViewById(R.id.outerlayer);
            attendance_item = itemView.findViewById(R.id.attendance_item);
            card_view_item = itemView.findViewById(R.id.card_view_item);
        }
    }


    /**
     * Each bind reads the row the cursor is positioned on, so all column lookups are by name
     * against the StudentLocationDetails columns.
     */
    private class RecyclerAdapter extends CursorRecyclerViewAdapter<ViewHolder> {

        public RecyclerAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final Cursor cursor) {
            final String UserId = cursor.getString(cursor.getColumnIndex("user_id"));
            final String UserType = cursor.getString(cursor.getColumnIndex("user_type"));
            String student_name = cursor.getString(cursor.getColumnIndex("student_name"));
            int stop_number = cursor.getInt(cursor.getColumnIndex("stop_number"));
            String door_number = cursor.getString(cursor.getColumnIndex("door_number"));
            String Street_Name = cursor.getString(cursor.getColumnIndex("Street_Name"));
            String Area = cursor.getString(cursor.getColumnIndex("Area"));
            String Landmark = cursor.getString(cursor.getColumnIndex("Landmark"));
            final String Photo = cursor.getString(cursor.getColumnIndex("photo"));
            String Status = cursor.getString(cursor.getColumnIndex("Status"));
            // Log.e throws on a null message, so a row with a null Status fails here.
            Log.e("IN_STATUS", Status);
            // Photo is a file name joined onto Config.ImgPath; Picasso shows the placeholder until
            // the file loads or when it cannot be read.
            File Image_url = new File(Config.ImgPath + Photo);
            Picasso.get().load(Image_url).placeholder(R.mipmap.user_icon).into(holder.image_item);
            holder.tv_student_no.setText(getResources().getString(R.string.student_no) + " " + String.valueOf(stop_number));
            holder.tv_student_name.setText(getResources().getString(R.string.student_name) + " " + student_name);
            holder.tv_door_no.setText(getResources().getString(R.string.door_no) + " " + door_number);
            holder.tv_street_name.setText(getResources().getString(R.string.street_name) + " " + Street_Name);
            holder.tv_area.setText(getResources().getString(R.string.area) + " " + Area);
            holder.tv_landmark.setText(getResources().getString(R.string.landmark) + " " + Landmark);
            // Three cases against the zero-based Current_Student: the current stop is tinted with
            // no buttons, later stops get no buttons, and earlier stops show the go-to icon and
            // attendance text.
            if (Current_Student == (stop_number-1)){
                holder.card_view_item.setBackgroundColor(getResources().getColor(R.color.testcolor));
                holder.goto_image.setVisibility(View.GONE);
                holder.attendance_item.setVisibility(View.GONE);
            }else if(Current_Student < (stop_number-1)){
                holder.goto_image.setVisibility(View.GONE);
                holder.attendance_item.setVisibility(View.GONE);
            }else {
                holder.goto_image.setVisibility(View.VISIBLE);
                holder.attendance_item.setVisibility(View.VISIBLE);
            }


            holder.goto_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(StudentDetailActivity.this, SendLocationDataService.class);
                    // The location service is stopped first so it is not running while the current
                    // stop changes, and it is started again below once the new stop is chosen.
                    stopService(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Status", "1");
                    // Status 1 marks this row as the stop to go to next; the query below picks the
                    // first row with that status.
                    contentValues.put("In_Status", "2");
                    contentValues.put("Out_Status", "2");
                    databas.update("StudentLocationDetails", contentValues, "user_id ='" + UserId + "' AND user_type ='" + UserType + "'", null);
                    try {
                        // No ORDER BY is given, so when several rows have Status '1', SQLite's
                        // return order decides which one becomes current.
                        Cursor cursor = databas.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            String UserId = cursor.getString(cursor.getColumnIndex("user_id"));
                            Log.e("Student Id", UserId);
                            Config.firstAlertFlag = true;
                            String Latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                            String Langitude = cursor.getString(cursor.getColumnIndex("langitude"));
                            int student_passdby = cursor.getInt(cursor.getColumnIndex("stop_number"));
                            // A stop_number of 0 leaves Config.Current_Student unchanged and only
                            // shows a toast; the service and map screen are still started.
                            if (student_passdby != 0) {
                                Config.Current_Student = student_passdby;
                            } else {
                                Toast.makeText(StudentDetailActivity.this, getResources().getString(R.string.no_student_data), Toast.LENGTH_SHORT).show();
                            }
                            Log.e("StudentPassed", String.valueOf(cursor.getInt(cursor.getColumnIndex("stop_number"))));
                            Intent serviceIntent = new Intent(StudentDetailActivity.this, SendLocationDataService.class);
                            ContextCompat.startForegroundService(StudentDetailActivity.this, serviceIntent);
                            // The map screen receives a single string, for example "12.5,80.2"
                            // from latitude 12.5 and langitude 80.2.
                            String location = Latitude + "," + Langitude;
                            Intent intent = new Intent(StudentDetailActivity.this, TripMapActivity.class);
                            intent.putExtra("location", location);
                            startActivity(intent);
                            finish();
                        } else {
                            // No row with Status '1' means every stop is done, so an alert reports
                            // the trip as complete and the screen stays open.
                            commonClass.showAlertWithTitle(getResources().getString(R.string.trip), getResources().getString(R.string.trip_complete));
                        }
                        cursor.close();
                    } catch (Exception e) {
                        // Any failure in the block, including a missing column, is shown as a
                        // toast with the exception text instead of crashing.
                        Toast.makeText(StudentDetailActivity.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // For a pick-up trip Status "2" reads as Present and any other value as Absent; for
            // any other trip type "1" is In Bus, "2" is Out Of Bus, and the rest Absent.
            if (Trip_Type.equalsIgnoreCase("Pick Up")) {
                if (Status.equals("2")) {
                    holder.attendance_item.setText("Present  ");
                    holder.attendance_item.setTextColor(Color.GREEN);
                }else{
                    holder.attendance_item.setText("Absent  ");
                    holder.attendance_item.setTextColor(Color.RED);
                }
            } else {
                if (Status.equals("1")) {
                    holder.attendance_item.setText("In Bus  ");
                    holder.attendance_item.setTextColor(Color.BLACK);

                } else if (Status.equals("2")) {
                    holder.attendance_item.setText("Out Of Bus  ");
                    holder.attendance_item.setTextColor(Color.GREEN);
                } else {
                    holder.attendance_item.setText("Absent");
                    holder.attendance_item.setTextColor(Color.RED);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(StudentDetailActivity.this).inflate(R.layout.student_detail_view_card, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the row positions, not student ids.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position has its own view type, so a recycled holder is only ever rebound to
            // the same position and leftover visibility from another row is not carried over.
            return position;
        }
    }
}
