/*
 * Runs whole driver trips against the server held by AppTest: picking a route, starting a pick-up,
 * marking students on the card grid, alerting parents, the school QR check, and the close of
 * pick-up and drop trips. Tests reach each screen through the inherited helpers (routePicked,
 * click, next). They then check three sides together: the views, the SQLite tables read through
 * db(), and what the server received or stored. later, waitFor and waitStill carry the tests
 * across delays such as the 600 ms after taps, the 20 s before upload and the 30 s between alerts.
 */
package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import com.driver.valuetech.oasisdriverapp.Service.AttendanceMarkingService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import androidx.test.platform.app.InstrumentationRegistry;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;

public class TripJobsTest extends AppTest {

    /**
     * Shared start for the trip tests: it picks the Pick Up route on the home screen, presses its
     * start button, and hands back the manual grid screen that this opens, taken through next().
     */
    private TripManualActivtiy pickUpStarted() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        click(home, R.id.startBtn);
        return next(TripManualActivtiy.class);
    }

    @Test
    public void pickingTheRouteStoresStopsAndPhotosAndShowsTheRoute() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        // The trip label shows the route name and the trip type on two lines.
        assertEquals("North Route\nPick Up", ((TextView) home.findViewById(R.id.trip_type_details)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.busNo)).getText().toString().endsWith("DXB 4521"));
        // Four stops and the school last; the student on leave is kept apart.
        Cursor stops = db().rawQuery("SELECT user_id FROM StudentLocationDetails ORDER BY stop_number", null);
        assertEquals(5, stops.getCount());
        stops.moveToLast();
        assertEquals("0", stops.getString(0));
        assertEquals(1, db().rawQuery("SELECT * FROM StudentOnLeaveDetail WHERE user_id = '24'", null).getCount());
        // The route fetch also saves each student's photo under Config.ImgPath, named after the
        // user id, here student_12.png.
        assertTrue(new File(Config.ImgPath + "student_12.png").exists());
    }

    @Test
    public void eachRouteFetchNumbersTheSchoolRightAfterItsStudents() throws Exception {
        HomeActivity home = routePicked("Drop");
        // Tapping the trip label opens a dialog of routes, and the North Route pick-up entry is
        // chosen by its text while the Drop route's rows are already stored.
        click(home, R.id.trip_type_details);
        clickText(dialog().getWindow().getDecorView(), "North Route-Pick Up");
        // Only a school row with a positive stop number counts, so the wait ends once exactly one
        // numbered school row exists; that row must then be stop 6.
        String school = "SELECT stop_number FROM StudentLocationDetails WHERE user_id = '0' AND stop_number > 0";
        waitFor(() -> db().rawQuery(school, null).getCount() == 1);
        Cursor c = db().rawQuery(school, null);
        c.moveToFirst();
        assertEquals(6, c.getInt(0));
    }

    @Test
    public void startingAPickUpPostsTheStartAndOpensTheGridWithTracking() throws Exception {
        TripManualActivtiy trip = pickUpStarted();
        // received() gives the requests the server took that match the text. Each start request
        // must arrive exactly once, carrying bus 7, driver 15 and route 3.
        assertEquals(1, received("POST /ArrivalDeparture_api/addArrivalDeparture bus_id=7&driver_id=15").size());
        assertEquals(1, received("GET /BusCoordinates_api/triggerNearAlert/bus_id/7/route_id/3/trip_type/1").size());
        assertEquals(1, received("POST /Attendance_api/staffAttendance").size());
        // The first service started is the location sender. getNextStartedService takes it off
        // Robolectric's queue, which only records starts and runs nothing.
        assertEquals(SendLocationDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RecyclerView grid = trip.findViewById(R.id.recycler_view_stdent);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Config.ScreenType is static state that the grid screen sets to Manual.
        assertEquals("Manual", Config.ScreenType);
    }

    /**
     * Reads the Status, In_Status and Out_Status columns of one student's row. The row must exist,
     * since on an empty cursor moveToFirst is false and getString throws.
     */
    private String[] status(String userId) {
        Cursor c = db().rawQuery("SELECT Status, In_Status, Out_Status FROM StudentLocationDetails WHERE user_id = ?", new String[]{userId});
        c.moveToFirst();
        return new String[]{c.getString(0), c.getString(1), c.getString(2)};
    }

    /**
     * Finds a card by adapter position. The position must already have a laid-out view holder, or
     * findViewHolderForAdapterPosition gives null; the toplayer view inside the item is the one
     * that takes clicks.
     */
    private View card(TripManualActivtiy trip, int position) {
        RecyclerView grid = trip.findViewById(R.id.recycler_view_stdent);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.toplayer);
    }

    @Test
    public void tapDoubleTapAndLongPressMarkTheGridAndTheMarksAreUploaded() throws Exception {
        TripManualActivtiy trip = pickUpStarted();
        // Quick taps on two cards mark both present.
        card(trip, 0).performClick();
        card(trip, 2).performClick();
        // later(600) lets the taps settle before the table is read. After a single tap a row reads
        // Status 2, In_Status 1, Out_Status 0.
        later(600);
        assertArrayEquals(new String[]{"2", "1", "0"}, status("12"));
        assertArrayEquals(new String[]{"2", "1", "0"}, status("18"));
        // Two clicks on one card before later(600) act as a double tap, so user 15 then reads 3,
        // 2, 2.
        card(trip, 1).performClick();
        card(trip, 1).performClick();
        later(600);
        assertArrayEquals(new String[]{"3", "2", "2"}, status("15"));
        // The counter counts marked students out of four: 12, 18 and 15 give 3 / 4.
        assertTrue(texts(trip.findViewById(R.id.activtiyframe2)).contains("3 / 4"));
        // A long press resets user 15 to 1, 3, 3 and takes it off the counter, giving 2 / 4.
        card(trip, 1).performLongClick();
        assertArrayEquals(new String[]{"1", "3", "3"}, status("15"));
        assertTrue(texts(trip.findViewById(R.id.activtiyframe2)).contains("2 / 4"));

        // Twenty seconds after a mark the upload service starts.
        later(20000);
        // Every started service is taken off the queue, and the last AttendanceMarkingService
        // start is kept. Because Robolectric only records starts, the service is then built and
        // run by hand with that intent.
        Intent upload = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(AttendanceMarkingService.class.getName())) {
                upload = started;
            }
        }
        Robolectric.buildService(AttendanceMarkingService.class, upload).create().startCommand(0, 1);
        // The service empties the StudentAttendance table once the server has taken the marks.
        waitFor(() -> db().rawQuery("SELECT * FROM StudentAttendance", null).getCount() == 0);
        // Server marks are keyed by today's date, trip type, route and user, so user 12 of this
        // pick-up is "<today>|1|3|12"; a drop uses 2 in the second field.
        String key = LocalDate.now() + "|1|3|";
        assertEquals("1", server.attendance.get(key + "12").get("in_status"));
        // The reset student goes back to unmarked on the server.
        assertNull(server.attendance.get(key + "15"));
        // The reset goes up as a comma list of flags, one per uploaded student, with 1 only in the
        // third place.
        assertTrue(received("POST /Attendance_api/insertAttendanceDriver").get(0).contains("reset_status=0,0,1"));

        // Closing two fingers below the cards shows four columns instead of three.
        RecyclerView grid = trip.findViewById(R.id.recycler_view_stdent);
        // y is two pixels above the grid's bottom edge, below the cards.
        float y = grid.getHeight() - 2;
        grid.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, y, 20));
        // The second finger goes down as pointer index 1, packed into the action with
        // ACTION_POINTER_INDEX_SHIFT. The fingers start 300 apart and close to 260, then 240.
        grid.dispatchTouchEvent(touch(0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, 20, 320));
        grid.dispatchTouchEvent(touch(100, MotionEvent.ACTION_MOVE, y, 20, 280));
        grid.dispatchTouchEvent(touch(400, MotionEvent.ACTION_MOVE, y, 20, 260));
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    /** A touch of one or more fingers at the given x positions, all at height y. */
    private static MotionEvent touch(long time, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The grid card of the stop with the given name. */
    private View card(TripManualActivtiy trip, String name) {
        RecyclerView grid = trip.findViewById(R.id.recycler_view_stdent);
        for (int p = 0; p < grid.getAdapter().getItemCount(); p++) {
            View item = grid.findViewHolderForAdapterPosition(p).itemView;
            // startsWith lets a short name match a longer card label, and the first card in
            // adapter order that matches wins. Only cards with a laid-out view holder are reached.
            if (((TextView) item.findViewById(R.id.each_stud_name_tv)).getText().toString().startsWith(name)) {
                return item.findViewById(R.id.toplayer);
            }
        }
        throw new AssertionError("no card for " + name);
    }

    /**
     * Clicks each named card in turn, with later(600) after each, so every click counts as a
     * single tap instead of joining the next one into a double tap.
     */
    private void tap(TripManualActivtiy trip, String... names) {
        for (String name : names) {
            card(trip, name).performClick();
            later(600);
        }
    }

    @Test
    public void alertingParentsSendsTheComingStopOnceInThirtySecondsAndTellsOfAFailure() throws Exception {
        TripManualActivtiy trip = pickUpStarted();
        // Far from the first pending stop the parents hear that the bus is coming.
        Config.CurrentLat = "25.3000";
        Config.CurrentLong = "55.4000";
        click(trip, R.id.alertbutton_frame);
        waitFor(() -> trip.getString(R.string.alertsend).equals(ShadowToast.getTextOfLatestToast()));
        // server.alerts keeps each alert as text: here user 12 with 1 for the coming alert, and 2
        // once the bus is at the stop.
        assertTrue(server.alerts.contains("parent 12 1"));
        // A second press one second later sends nothing new, and alertParent stays at one request.
        click(trip, R.id.alertbutton_frame);
        later(1000);
        assertEquals(1, received("GET /GetRouteDetails_api/alertParent").size());
        // Thirty seconds on, with the bus at the stop, they hear that it is there.
        later(30000);
        Config.CurrentLat = "25.2148";
        Config.CurrentLong = "55.2808";
        // The same toast text was shown before, so the toast record is cleared; showedToast then
        // waits for a new one.
        ShadowToast.reset();
        click(trip, R.id.alertbutton_frame);
        waitFor(() -> ShadowToast.showedToast(trip.getString(R.string.alertsend)));
        assertTrue(server.alerts.contains("parent 12 2"));
        // With the server gone, the driver hears that the alert failed.
        later(30000);
        // stop() lasts until restartServer(), so this press meets no server.
        server.stop();
        click(trip, R.id.alertbutton_frame);
        waitFor(() -> ShadowToast.showedToast(trip.getString(R.string.notify_failed)));
    }

    @Test
    public void aPickUpEndsAtSchoolWithTheQrCheck() throws Exception {
        TripManualActivtiy trip = pickUpStarted();
        // Marking all four students and then the school card ends the pick-up and opens the QR
        // screen.
        tap(trip, "Sara", "Omar", "Lina", "Yusuf", "School");
        QrCode qr = next(QrCode.class);
        QrFragment scanner = (QrFragment) qr.getSupportFragmentManager().findFragmentById(R.id.qrlayer);
        // The scanner view is the first child of the fragment's qrlayering container.
        ZXingScannerView camera = (ZXingScannerView) ((ViewGroup) scanner.getView().findViewById(R.id.qrlayering)).getChildAt(0);
        // The camera stops while the screen is away, and starts again when it is back.
        waitFor(() -> ReflectionHelpers.getField(camera, "mCameraWrapper") != null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(qr);
        assertNull(ReflectionHelpers.getField(camera, "mCameraWrapper"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(qr);
        waitFor(() -> ReflectionHelpers.getField(camera, "mCameraWrapper") != null);
        // A code other than Config.QrCode is refused with the invalid_qr toast.
        scanner.handleResult(new Result("ANOTHER-CODE", null, null, BarcodeFormat.QR_CODE));
        assertEquals(qr.getString(R.string.invalid_qr), ShadowToast.getTextOfLatestToast());
        // A result pauses the scanner; a check that fails lets it scan again.
        camera.setResultHandler(null);
        server.stop();
        scanner.handleResult(new Result(Config.QrCode, null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> qr.getString(R.string.error_upload_qr).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(scanner, ReflectionHelpers.getField(camera, "mResultHandler"));
        restartServer();
        scanner.handleResult(new Result(Config.QrCode, null, null, BarcodeFormat.QR_CODE));
        SchoolLocationPopUpActivity school = next(SchoolLocationPopUpActivity.class);
        assertTrue(server.alerts.contains("qr 15 7 3"));

        // The main looper stays still after the tap: the marks are taken, and the server is gone
        // once their reply is back, before Yusuf's stop position follows; the driver is offered
        // to send it again.
        assertTrue(school.findViewById(R.id.Attendance_Submit_Btn).performClick());
        waitStill(() -> "1".equals(ReflectionHelpers.getField(school, "response")));
        // The server's map is kept before stop(), so the marks it took stay readable after it is
        // gone.
        Map<String, Map<String, String>> marks = server.attendance;
        server.stop();
        // retry handles the dialog that shows the loc_fail text. After it, the stop position of
        // student 20 must have arrived exactly once.
        retry(school.getString(R.string.loc_fail));
        waitFor(school::isFinishing);
        assertEquals(1, received("POST /Attendance_api/updateStudentLocation student_id=20").size());
        String key = LocalDate.now() + "|1|3|";
        for (String id : new String[]{"12", "15", "18", "20"}) {
            // The id is the assertion message, so a failure names the student.
            assertEquals(id, "1", marks.get(key + id).get("in_status"));
        }
        // Ending the pick-up stores one Completed row in Trip_Status and, on the server's trip
        // record, an end time other than "0".
        assertEquals(1, db().rawQuery("SELECT * FROM Trip_Status WHERE Status = 'Completed'", null).getCount());
        assertTrue(!server.trips.values().iterator().next().get("pickup_end_time").equals("0"));
    }

    @Test
    public void aPickUpWithNobodyAboardStillEndsAtSchool() throws Exception {
        TripManualActivtiy trip = pickUpStarted();
        // Two clicks on each card before later(600) double-tap every student, so nobody is aboard
        // when the school card is tapped.
        for (String name : new String[]{"Sara", "Omar", "Lina", "Yusuf"}) {
            card(trip, name).performClick();
            card(trip, name).performClick();
            later(600);
        }
        tap(trip, "School");
        QrCode qr = next(QrCode.class);
        ((QrFragment) qr.getSupportFragmentManager().findFragmentById(R.id.qrlayer)).handleResult(new Result(Config.QrCode, null, null, BarcodeFormat.QR_CODE));
        SchoolLocationPopUpActivity school = next(SchoolLocationPopUpActivity.class);
        // The trip must still complete, and the popup finish, with no student marked in.
        click(school, R.id.Attendance_Submit_Btn);
        waitFor(school::isFinishing);
        assertEquals(1, db().rawQuery("SELECT * FROM Trip_Status WHERE Status = 'Completed'", null).getCount());
    }

    @Test
    public void aDropTripLeavesSchoolAndEndsWithTheLastDrop() throws Exception {
        HomeActivity home = routePicked("Drop");
        // A drop start leads first to the school popup, and its submit opens the grid.
        click(home, R.id.startBtn);
        SchoolLocationPopUpActivity school = next(SchoolLocationPopUpActivity.class);
        click(school, R.id.Attendance_Submit_Btn);
        TripManualActivtiy trip = next(TripManualActivtiy.class);
        String key = LocalDate.now() + "|2|3|";
        // Right after the start, the server holds user 12 of the drop under "<today>|2|3|12" with
        // out_status 0.
        assertEquals("0", server.attendance.get(key + "12").get("out_status"));

        tap(trip, "Sara", "Omar", "Lina");
        // Index 2 of status() is Out_Status, which is 1 once Sara's drop is tapped.
        assertEquals("1", status("12")[2]);
        // Omar's drop is reset and marked again.
        card(trip, "Omar").performLongClick();
        tap(trip, "Omar");
        // The server is away as the last drop ends the trip: the driver is offered a retry, which
        // still sends the stored drop start time.
        server.stop();
        tap(trip, "Yusuf");
        // retry handles the dialog that shows the Admin text.
        retry(trip.getString(R.string.Admin));
        // The main looper stays still, so the final upload waits until the server is gone.
        waitStill(() -> !received("POST /Attendance_api/staffAttendance").isEmpty());
        // get(0) is the first addArrivalDeparture the server took, and it must carry a drop start
        // time other than 0.
        assertFalse(received("POST /ArrivalDeparture_api/addArrivalDeparture").get(0).contains("drop_start_time=0&"));
        // The final upload fails once too, and is offered again.
        server.stop();
        retry(trip.getString(R.string.mark_failed));
        waitFor(trip::isFinishing);
        // At the end the trip is closed on the server and Yusuf (user 20) is marked dropped.
        // Omar's reset is kept as reset_status 1, and the local stops table is emptied.
        assertEquals("1", server.trips.values().iterator().next().get("completed_trip_2"));
        assertEquals("1", server.attendance.get(key + "20").get("out_status"));
        assertEquals("1", server.attendance.get(key + "15").get("reset_status"));
        assertEquals(0, db().rawQuery("SELECT * FROM StudentLocationDetails", null).getCount());
    }
}
