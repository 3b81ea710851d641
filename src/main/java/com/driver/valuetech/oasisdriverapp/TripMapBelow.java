package com.driver.valuetech.oasisdriverapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.FloatService;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;

/**
 * Lower panel of a trip (under the manual grid and under the trip map): the marked and total
 * stop counts, the next pending student, who opens the student detail card, and navigate. On the
 * trip map a pick-up with only the school left names the school, which opens the QR check.
 */
public class TripMapBelow extends Fragment {

    /** The panel on screen, if any; SetStudentCount refreshes it. */
    private static TripMapBelow shown;

    SQLiteDatabase db;
    TextView studentcount, nextstudent;
    RelativeLayout navigatelayer;
    String NextStudentId = "", LATITUDE = "", LONGITUDE = "", TripType = "";
    final int OVERLAY_PER = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_map_below, container, false);
        db = new DatabaseAdapter(getActivity()).getWritableDatabase();
        studentcount = (TextView) view.findViewById(R.id.studentcount);
        nextstudent = (TextView) view.findViewById(R.id.nextstudent);
        navigatelayer = (RelativeLayout) view.findViewById(R.id.navigatelayer);
        Cursor trip = db.rawQuery("SELECT TripType FROM TRIP_TYPE", null);
        if (trip.moveToFirst()) {
            TripType = trip.getString(0);
        }
        trip.close();
        shown = this;
        showCounts();

        nextstudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NextStudentId.equals("0")) {
                    // As the grid's school card: the QR check at school ends the pick-up.
                    Config.ScreenType = "";
                    Intent intent = new Intent(getActivity(), QrCode.class);
                    intent.putExtra("tripType", TripType);
                    startActivity(intent);
                } else if (!NextStudentId.equals("")) {
                    Intent intent = new Intent(getActivity(), StudentDetailActivity.class);
                    intent.putExtra("StudentId", NextStudentId);
                    startActivity(intent);
                }
            }
        });
        navigatelayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFloating();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shown == this) {
            shown = null;
        }
    }

    /** Refreshes the counts on the panel that is showing; does nothing without one. */
    public static void SetStudentCount() {
        if (shown != null && shown.getView() != null) {
            shown.showCounts();
        }
    }

    private void showCounts() {
        Cursor all = db.rawQuery("SELECT Status FROM StudentLocationDetails WHERE user_id != '0'", null);
        int marked = 0;
        while (all.moveToNext()) {
            if (!"1".equals(all.getString(0))) {
                marked++;
            }
        }
        studentcount.setText(getString(R.string.no_of_students) + " : " + marked + " / " + all.getCount());
        all.close();

        NextStudentId = "";
        nextstudent.setText("");
        Cursor next = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id != '0'", null);
        if (next.getCount() == 0 && getActivity() instanceof TripMapActivity && TripType.equalsIgnoreCase("Pick Up")) {
            next.close();
            next = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1' AND user_id = '0'", null);
        }
        if (next.moveToFirst()) {
            NextStudentId = next.getString(next.getColumnIndex("user_id"));
            LATITUDE = next.getString(next.getColumnIndex("latitude"));
            LONGITUDE = next.getString(next.getColumnIndex("langitude"));
            String name = next.getString(next.getColumnIndex("student_name"));
            nextstudent.setText(NextStudentId.equals("0") ? name
                    : getString(R.string.student_no) + " " + next.getInt(next.getColumnIndex("stop_number")) + "  " + name);
        }
        next.close();
    }

    // The floating bubble draws over other apps, so on Android 6+ the overlay permission is asked first.
    private void initFloating() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, OVERLAY_PER);
        } else {
            startFloating();
        }
    }

    /**
     * Starts the floating bubble, opens turn-by-turn navigation to the next pending stop, then
     * closes the trip screen; the bubble brings it back.
     */
    private void startFloating() {
        Config.GoogleMapScreen = "true";
        getActivity().startService(new Intent(getActivity(), FloatService.class));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + LATITUDE + "," + LONGITUDE + "&mode=d"));
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
        getActivity().finish();
    }
}
