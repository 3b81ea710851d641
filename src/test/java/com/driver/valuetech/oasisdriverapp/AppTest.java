package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import school.SchoolServer;

/**
 * The host's part for the job tests: the stand-in server in-process on a free port with Config
 * pointed at it, the app's permissions granted, Picasso's provider installed and GPS on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SchoolServer server;
    protected int port;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = new SchoolServer(Paths.get("stubs/server/data"));
        port = server.start(0);
        Config.ip = "http://localhost:" + port + "/";
        Config.driver_image_ip = Config.ip + "uploads/driver/";
        Config.student_image_ip = Config.ip + "uploads/student/";
        Config.directions_ip = Config.ip + "maps/api/directions/json";
        Config.ImgPath = Environment.getExternalStorageDirectory() + "/DriverStudentImages/";
        Config.CurrentLat = Config.CurrentLong = Config.PreviousLat = Config.PreviousLong = Config.ScreenType = "";
        Config.GoogleMapScreen = Config.School_Location = "false";
        Config.Current_Student = 0;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The device plays every sound for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void stopHost() {
        try {
            server.stop();
        } catch (IllegalStateException alreadyStopped) {
            // the test stopped it
        }
    }

    /** The stopped server comes back on its port, with its seed data only. */
    protected void restartServer() throws Exception {
        server = new SchoolServer(Paths.get("stubs/server/data"));
        server.start(port);
    }

    /** The location service, started by its intent as the trip starts it, and connected. */
    protected ServiceController<SendLocationDataService> tracking() {
        ServiceController<SendLocationDataService> tracking = Robolectric.buildService(SendLocationDataService.class,
                new Intent(app, SendLocationDataService.class)).create().startCommand(0, 1);
        later(0);
        return tracking;
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    }

    protected SQLiteDatabase db() {
        return new DatabaseAdapter(app).getWritableDatabase();
    }

    /** Runs the main looper, with the app's worker threads, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits with the main looper kept still, so that only the app's worker threads move on. */
    protected void waitStill(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Moves the clock on, running what the main looper had scheduled. */
    protected void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected <T extends Activity> T show(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the app started last, built and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(screen.getName()));
        return show(screen, started[0]);
    }

    protected void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    protected void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests the server took that start with the given text. */
    protected List<String> received(String start) {
        List<String> found = new ArrayList<>();
        synchronized (server.requests) {
            for (String request : server.requests) {
                if (request.startsWith(start)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the alert that offers a retry, brings the server back and taps OK, running only the tap. */
    protected void retry(String message) throws Exception {
        waitFor(() -> dialog() != null && dialog().isShowing() && texts(dialog()).contains(message));
        restartServer();
        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Every text on the view and below it, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the view below root that shows the text. */
    protected void clickText(View root, String text) {
        View view = find(root, text);
        assertTrue(text, view != null && view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new install: language, then the seed driver's login, up to Home. */
    protected HomeActivity loggedIn() throws Exception {
        show(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(dialog().getWindow().getDecorView(), R.id.engCheck);
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtMobileInUsrLogin)).setText("0501234567");
        ((EditText) login.findViewById(R.id.edtPasswordInUsrLogin)).setText("bus2024");
        click(login, R.id.btnSubmitInUserLogin);
        click(login, R.id.btnSubmitInUserLogin);
        return next(HomeActivity.class);
    }

    /** Logged in with the route picked for the trip type ("Pick Up" or "Drop"), stops and photos stored. */
    protected HomeActivity routePicked(String tripType) throws Exception {
        HomeActivity home = loggedIn();
        clickText(dialog().getWindow().getDecorView(), "North Route-" + tripType);
        waitFor(() -> new File(Config.ImgPath + "student_18.png").exists()
                && db().rawQuery("SELECT * FROM StudentLocationDetails", null).getCount() > 0);
        return home;
    }

    /** Hands the platform a GPS fix a second after the last, as the device would. */
    protected void fix(double latitude, double longitude, float metresPerSecond) {
        later(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(metresPerSecond);
        // The Robolectric clock, which later() moves on, tells fixes apart as the device's clock would.
        location.setTime(SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(5);
        shadowOf(locationManager()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
