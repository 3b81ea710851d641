/*
 * Hosts the picnic trip screen. It reads the driver's name and id from the first DRIVER_LOGIN row,
 * or opens LoginActivity when that table is empty. It then fills frame1 with a MapsActivity
 * fragment that receives the incoming "location" extra, and fills frame2 with PicknicMapBelow.
 * Back presses show a toast instead of closing the screen.
 */
package com.driver.valuetech.oasisdriverapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;

public class PicknicMap extends AppCompatActivity {

    SQLiteDatabase db;
    DatabaseAdapter dbh;
    CommonClass cc;

    String DRIVER_NAME="",Driver_Id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picknic_map);

        dbh=new DatabaseAdapter(this);
        db=dbh.getWritableDatabase();

        cc=new CommonClass(this);

        Intent intent=getIntent();
        Bundle b=intent.getExtras();
        // The starting intent must carry extras. The "location" string is passed on unchanged to
        // the map fragment's arguments under the same key.
        String location=b.getString("location");

        // When location is off, the settings alert is shown. onCreate goes on to build the screen
        // in either case.
        locmode = CommonClass.isLocationEnabled();
        if (!locmode) {

            cc.showGPSSettingsAlert();
        }

        String select="SELECT * FROM DRIVER_LOGIN";
        Cursor cur=db.rawQuery(select, null);

        // With no stored driver row the user is sent to LoginActivity. Otherwise only the first
        // row is read.
        if(cur.getCount()==0){
            Log.e("No Driver data","No Driver Data");
            Intent i=new Intent(PicknicMap.this,LoginActivity.class);
            startActivity(i);
            finish();
        }
        else {
            cur.moveToFirst();
            DRIVER_NAME = cur.getString(cur.getColumnIndex("DRIVER_NAME"));
            Driver_Id=cur.getString(cur.getColumnIndex("DRIVER_ID"));
        }
        cur.close();





        // Each frame gets its own transaction, and replace swaps out whatever fragment that frame
        // already held.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MapsActivity();
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frame1, fragment);
        fragmentTransaction.commit();


        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
        fragmentTransaction1.replace(R.id.frame2, new PicknicMapBelow());
        fragmentTransaction1.commit();

    }
    boolean locmode=false;

    @Override
    public void onBackPressed() {

        // super is not called, so the activity stays open and only the complete-trip message
        // appears.
        Toast.makeText(this,  getResources().getString(R.string.complete_trip), Toast.LENGTH_SHORT).show();

    }
}
