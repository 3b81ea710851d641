/*
 * Shows the same draggable overlay button, but a tap opens PicknicMap with the coordinates from
 * the first row of the Picknic table and then stops the service. onCreate opens the database and
 * adds the view to the window manager; onTouch drags the window and treats a release within 5
 * pixels of the press as a tap. The stored coordinates are copied into the LATITUDE and LONGITUDE
 * fields, which both tap paths share.
 */
package com.driver.valuetech.oasisdriverapp.Service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.PicknicMap;
import com.driver.valuetech.oasisdriverapp.R;

/**
 * Acts as both click and touch listener of headApp, so onClick and the tap branch of onTouch run
 * the same launch code.
 */
public class PicknicFloatService extends Service implements View.OnTouchListener, View.OnClickListener {
    private View rootView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View headerView;
    /**
     * Keep their last values between taps; if the Picknic table is empty they stay "" or hold the
     * previous read.
     */
    String LATITUDE = "";
    String LONGITUDE = "";
    private int initX, initY;
    private float touchX, touchY;
    /**
     * Tap tolerance in pixels on each axis.
     */
    final int THRES_HOLD =5;
    SQLiteDatabase datab;
    DatabaseAdapter databhelp;

    @Override
    public void onCreate() {
        super.onCreate();
        databhelp = new DatabaseAdapter(this);
        datab = databhelp.getWritableDatabase();
        rootView = LayoutInflater.from(this).inflate(R.layout.widget_floating, null);
        headerView = rootView.findViewById(R.id.header);
        headerView.findViewById(R.id.headApp).setOnClickListener(this);
        headerView.findViewById(R.id.headApp).setOnTouchListener(this);
        // Chooses TYPE_APPLICATION_OVERLAY on API 26 and later, TYPE_SYSTEM_ALERT before;
        // FLAG_NOT_TOUCH_MODAL passes outside touches to the apps behind.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // x is measured from the left edge and y from the vertical centre, so the button starts 10
        // px in and 10 px below the middle.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.x = 10;
        params.y = 10;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(rootView, params);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.headApp) {

            try {

                SQLiteDatabase db = datab;
                // Only the first row is read; with no ORDER BY its choice among several rows is up
                // to SQLite.
                Cursor cpak = db.rawQuery("SELECT * FROM Picknic", null);
                if (cpak.getCount() != 0) {

                    cpak.moveToFirst();
                    LATITUDE = cpak.getString(cpak.getColumnIndex("latitude"));
                    LONGITUDE = cpak.getString(cpak.getColumnIndex("longitude"));



                }
                cpak.close();

                // With an empty table on the first tap this is just ","; PicknicMap opens in every
                // case that reaches this line.
                String Location = LATITUDE + "," + LONGITUDE;
                Intent intent = new Intent(this, PicknicMap.class);
                intent.putExtra("location", Location);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // stopSelf leads to onDestroy, which removes the overlay.
                stopSelf();

            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onDestroy() {
        // Removes only the overlay window.
        if (rootView != null)
            windowManager.removeView(rootView);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service, and so the overlay, after it is
        // killed.
        return Service.START_STICKY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN records the start, MOVE drags, UP tests for a tap; returning true on DOWN keeps the
        // rest of the gesture coming here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                initX = params.x;
                initY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                return true;
            }

            case MotionEvent.ACTION_UP: {
                int diffX = (int) (event.getRawX() - touchX);
                int diffY = (int) (event.getRawY() - touchY);
                // A release close to the press point counts as a tap
                if (Math.abs(diffX) < THRES_HOLD && Math.abs(diffY) < THRES_HOLD) {
                    Log.d("TOuCH", "Touched " + v.getId());
                    if (v.getId() == R.id.headApp) {
                        Log.e("Clickaed", "CLicked");

                        try {

                            SQLiteDatabase db = datab;
                            // Same read and launch as onClick; any exception in either path is
                            // dropped without a message, leaving the overlay in place.
                            Cursor cursor = db.rawQuery("SELECT * FROM Picknic", null);
                            if (cursor.getCount() != 0) {

                                cursor.moveToFirst();
                                LATITUDE = cursor.getString(cursor.getColumnIndex("latitude"));
                                LONGITUDE = cursor.getString(cursor.getColumnIndex("longitude"));



                            }
                            cursor.close();

                            String Location = LATITUDE + "," + LONGITUDE;
                            Intent intent = new Intent(this, PicknicMap.class);
                            intent.putExtra("location", Location);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            stopSelf();




                        } catch (Exception e) {
                        }

                    } else {
                        Log.e("Clickaed2", "CLicked2");

                        // A tap on any other view carrying this listener just stops the service.
                        stopSelf();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Example: initX 10, touch began at rawX 100, finger now at 140, giving x 50.
                params.x = initX + (int) (event.getRawX() - touchX);
                params.y = initY + (int) (event.getRawY() - touchY);
                windowManager.updateViewLayout(rootView, params);
                return true;
            }
        }
        return false;
    }
}
