/*
 * Hosts QrFragment for the trip type in the starting intent's "tripType" extra, after stopping the
 * location, over-speed, float and attendance-marking services. The driver's id and name are read
 * from the first DRIVER_LOGIN row. Refresh opens a new instance with the same trip type on top of
 * this one. Back only shows a hint, so the screen cannot be left that way.
 */
package com.driver.valuetech.oasisdriverapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.AttendanceMarkingService;
import com.driver.valuetech.oasisdriverapp.Service.FloatService;
import com.driver.valuetech.oasisdriverapp.Service.OverSpeedMusicService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;

public class QrCode extends AppCompatActivity {

    LinearLayout qrlayer;
    Button refresh_btn;

    DatabaseAdapter dbh;
    SQLiteDatabase db;

    String Trip_Type="";
    String DRIVER_ID = "";
    String DRIVER_NAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code2);

        dbh = new DatabaseAdapter(QrCode.this);
        db = dbh.getWritableDatabase();

        // The starting intent must carry extras; the trip type is passed on unchanged to the
        // fragment and to every refresh.
        Trip_Type=getIntent().getExtras().getString("tripType");

        qrlayer = (LinearLayout) findViewById(R.id.qrlayer);
        refresh_btn = (Button) findViewById(R.id.refresh_btn);

        String driver_cursor = "SELECT * FROM DRIVER_LOGIN";
        Cursor driver_curcor = db.rawQuery(driver_cursor, null);

        if (driver_curcor.getCount() != 0) {
            driver_curcor.moveToFirst();

            DRIVER_ID = driver_curcor.getString(driver_curcor.getColumnIndex("DRIVER_ID"));
            DRIVER_NAME = driver_curcor.getString(driver_curcor.getColumnIndex("DRIVER_NAME"));
        }
        driver_curcor.close();

        // The static flag on SendLocationDataService is cleared before that service is stopped.
        SendLocationDataService.locationcheck = false;
        stopService(new Intent(QrCode.this, SendLocationDataService.class));
        stopService(new Intent(QrCode.this, OverSpeedMusicService.class));
        stopService(new Intent(QrCode.this, FloatService.class));
        stopService(new Intent(QrCode.this, AttendanceMarkingService.class));

        Bundle bundle = new Bundle();
        bundle.putString("tripType",Trip_Type);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment frag = new QrFragment();
        frag.setArguments(bundle);

        transaction.replace(R.id.qrlayer, frag);
        transaction.commit();

        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This instance is not finished, so each refresh adds another copy on top of it.
                Intent i = new Intent(QrCode.this, QrCode.class);
                i.putExtra("tripType",Trip_Type);
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(QrCode.this,getResources().getString(R.string.scan),Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate before the activity is torn down.
        dbh.close();
        super.onDestroy();
    }

}
