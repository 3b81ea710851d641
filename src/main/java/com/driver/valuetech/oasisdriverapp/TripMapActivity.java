package com.driver.valuetech.oasisdriverapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;

/**
 * The map-mode trip: the map with the next stop ("location", "lat,lng") above and the trip
 * panel below. While it shows, Config.ScreenType is "MapScreen", which lets the location service
 * open the arrival and school pop-ups. Back is blocked while it is open.
 */
public class TripMapActivity extends AppCompatActivity {

    SQLiteDatabase db;
    DatabaseAdapter dbh;
    CommonClass cc;
    boolean locmode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picknic_map);
        Config.ScreenType = "MapScreen";

        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        locmode = CommonClass.isLocationEnabled();
        // The GPS prompt does not stop setup.
        if (!locmode) {
            cc.showGPSSettingsAlert();
        }

        Cursor cur = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        int drivers = cur.getCount();
        cur.close();
        if (drivers == 0) {
            startActivity(new Intent(TripMapActivity.this, LoginActivity.class));
            finish();
            return;
        }

        Fragment fragment = new MapsActivity();
        Bundle bundle = new Bundle();
        bundle.putString("location", getIntent().getStringExtra("location"));
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame1, fragment);
        fragmentTransaction.replace(R.id.frame2, new TripMapBelow());
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.ScreenType = "MapScreen";
    }

    /**
     * Handing off to turn-by-turn navigation (GoogleMapScreen "true") keeps the map mode, so the
     * pop-ups still open at the stops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!Config.GoogleMapScreen.equals("true")) {
            Config.ScreenType = "";
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, getResources().getString(R.string.complete_trip), Toast.LENGTH_SHORT).show();
    }
}
