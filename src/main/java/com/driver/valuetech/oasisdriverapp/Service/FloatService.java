/*
 * Shows a small draggable overlay button on top of other apps. A tap on it opens a trip screen for
 * the first student row whose Status is '1' and then stops the service, which removes the overlay.
 * onCreate opens the database and adds the view to the WindowManager. onTouch moves the window
 * while the finger drags, and treats a release within a few pixels of the press as a tap. The tap
 * path reads the row, writes the stop number into the shared Config, picks TripMapActivity or
 * TripManualActivtiy from Config.ScreenType and the stored coordinates, and starts it in a new
 * task.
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
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.R;
import com.driver.valuetech.oasisdriverapp.TripManualActivtiy;
import com.driver.valuetech.oasisdriverapp.TripMapActivity;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;

/**
 * Registers itself as both the click and the touch listener of the headApp view, so onClick and
 * the tap branch of onTouch run the same lookup and routing code.
 */
public class FloatService extends Service implements View.OnTouchListener, View.OnClickListener {
    private View rootView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View headerView;
    /**
     * Overlay position captured at ACTION_DOWN; each ACTION_MOVE adds the finger's offset to this
     * position, not to the current one.
     */
    private int initX, initY;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, used both for the drag offset and for
     * the tap test on release.
     */
    private float touchX, touchY;
    /**
     * Tap tolerance in pixels: a release must be less than 5 pixels from the press on both axes to
     * count as a tap.
     */
    final int THRES_HOLD =5;
    /**
     * Opened once in onCreate and shared by both tap paths; the helper that owns it is closed in
     * onDestroy.
     */
    SQLiteDatabase datab;
    DatabaseAdapter databhelp;

    @Override
    public void onCreate() {
        super.onCreate();
        databhelp = new DatabaseAdapter(this);
        datab = databhelp.getWritableDatabase();
        // Inflated with no parent because the view goes straight into its own window through
        // addView, not into a view hierarchy.
        rootView = LayoutInflater.from(this).inflate(R.layout.widget_floating, null);
        headerView = rootView.findViewById(R.id.header);
        headerView.findViewById(R.id.headApp).setOnClickListener(this);
        headerView.findViewById(R.id.headApp).setOnTouchListener(this);
        int LAYOUT_FLAG;
        // API 26 and later reject TYPE_SYSTEM_ALERT for app overlays, so TYPE_APPLICATION_OVERLAY
        // is used there and the older type below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_TOUCH_MODAL lets touches outside the small WRAP_CONTENT window reach the apps
        // behind it, so the rest of the screen stays usable.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // With this gravity, x is measured from the left edge and y from the vertical centre, so
        // (10, 10) places the button 10 px right of the edge and 10 px below the middle.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.x = 10;
        params.y = 10;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The overlay stays visible from here until onDestroy removes it; addView needs the
        // draw-over-other-apps permission to succeed.
        windowManager.addView(rootView, params);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.headApp) {

            try {

               SQLiteDatabase db = datab;
                // Only the first row returned is used; with no ORDER BY, SQLite does not fix which
                // row comes first when several rows have Status '1'.
                Cursor yc = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                if (yc.getCount() != 0) {

                    yc.moveToFirst();
                    // Stored in the shared Config field before any screen is launched.
                    Config.Current_Student = yc.getInt(yc.getColumnIndex("stop_number"));
                    String yyy = yc.getString(yc.getColumnIndex("latitude"));
                    String yy = yc.getString(yc.getColumnIndex("langitude"));
                    // Builds "lat,long", for example "25.20,55.27", the format passed as the
                    // "location" extra.
                    String Location = yyy + "," + yy;
                    if(Config.ScreenType.equals("MapScreen")) {
                        // If either coordinate is exactly "0.00" there is nothing to map, so the
                        // manual screen opens instead, and this branch adds no location extra.
                        if(!yyy.equals("0.00") && !yy.equals("0.00")) {
                            Config.GoogleMapScreen = "false";
                            Intent intent = new Intent(this, TripMapActivity.class);
                            intent.putExtra("location", Location);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Stopping the service triggers onDestroy, which takes the overlay off
                            // the screen once the trip screen is opening.
                            stopSelf();
                        }
                        else{
                            Config.GoogleMapScreen = "false";
                            Intent intent = new Intent(this, TripManualActivtiy.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            stopSelf();
                        }
                    }
                    else{
                        // Any ScreenType other than "MapScreen" goes to the manual screen, which
                        // still receives the location extra.
                        Config.GoogleMapScreen = "false";
                        Intent intent = new Intent(this, TripManualActivtiy.class);
                        intent.putExtra("location", Location);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        stopSelf();
                    }
                }
                else{
                    // With no Status '1' row the overlay stays and only a short message is shown.
                    Toast.makeText(this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
                }
                yc.close();
            } catch (Exception e) {
                // Any failure in the lookup or launch shows the exception text as a toast, and the
                // service keeps running.
                Toast.makeText(this, String.valueOf(e), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing the view is needed because an overlay window added by a service is not removed
        // when the service ends.
        if (rootView != null)
            windowManager.removeView(rootView);
        databhelp.close();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it is driven through startService, never
        // bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // the overlay back through onCreate.
        return Service.START_STICKY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles the whole gesture itself: DOWN records the start, MOVE drags the window, UP
        // decides whether it was a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                initX = params.x;
                initY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                // Returning true on DOWN is what keeps the MOVE and UP events of the same gesture
                // coming to this listener.
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Example: press at (100, 200) and release at (103, 198) gives diffX 3 and diffY
                // -2, both under 5, so it is a tap; release at (110, 200) gives diffX 10, so it is
                // a drag and nothing opens.
                int diffX = (int) (event.getRawX() - touchX);
                int diffY = (int) (event.getRawY() - touchY);
                // A release close to the press point counts as a tap
                if (Math.abs(diffX) < THRES_HOLD && Math.abs(diffY) < THRES_HOLD) {
                    Log.d("TOuCH", "Touched " + v.getId());
                    // Only headApp runs the lookup; a tap on any other view carrying this listener
                    // stops the service instead.
                    if (v.getId() == R.id.headApp) {
                        Log.e("Clickaed", "CLicked");

                        try {
                            SQLiteDatabase db = datab;
                            // Same query and routing as onClick, so a change to one path needs the
                            // same change here.
                            Cursor yc = db.rawQuery("SELECT * FROM StudentLocationDetails WHERE Status= '1'", null);
                            if (yc.getCount() != 0) {

                                yc.moveToFirst();
                                Config.Current_Student = yc.getInt(yc.getColumnIndex("stop_number"));
                                String yyyy = yc.getString(yc.getColumnIndex("latitude"));
                                String yyy = yc.getString(yc.getColumnIndex("langitude"));
                                String Location = yyyy + "," + yyy;
                                if(Config.ScreenType.equals("MapScreen")) {
                                    if(!yyyy.equals("0.00") && !yyy.equals("0.00")) {
                                        Config.GoogleMapScreen = "false";
                                        Intent intent = new Intent(this, TripMapActivity.class);
                                        intent.putExtra("location", Location);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        stopSelf();
                                    }
                                    else{
                                        Config.GoogleMapScreen = "false";
                                        Intent intent = new Intent(this, TripManualActivtiy.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        stopSelf();
                                    }
                                }
                                else {
                                    Config.GoogleMapScreen = "false";
                                    Intent intent = new Intent(this, TripManualActivtiy.class);
                                    intent.putExtra("location", Location);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    stopSelf();
                                }
                            }
                            else{
                                Toast.makeText(this, getResources().getString(R.string.no_student), Toast.LENGTH_SHORT).show();
                            }
                            yc.close();
                        } catch (Exception e) {
                            Toast.makeText(this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Log.e("Clickaed2", "CLicked2");

                        stopSelf();
                    }
                }
                // Falling out of the switch returns false for UP, whatever the branch did.
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Example: initX 10, touch started at rawX 100, finger now at 160, so x becomes
                // 70; the offset is always taken from the press, so rounding does not build up.
                params.x = initX + (int) (event.getRawX() - touchX);
                params.y = initY + (int) (event.getRawY() - touchY);
                // Re-lays out the existing window at the new position; the view is not re-added.
                windowManager.updateViewLayout(rootView, params);
                return true;
            }
        }
        return false;
    }
}
