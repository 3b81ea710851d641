/*
 * Robolectric tests of a map-mode school trip: the route map with its stops, the trip map that
 * follows the bus stop by stop, the arrival pop-up that marks students, the QR check at school,
 * and the floating bubble over the navigation app. Positions fed through fix reach the tracking
 * service, which opens the arrival pop-up when the bus stops at a stop. arriveAndMark chains that
 * pop-up with a present mark and the return to the trip map. The tests assert on local tables, on
 * requests and attendance the server recorded, and on the static Config fields the screens set.
 */
package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.driver.valuetech.oasisdriverapp.Service.FloatService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.LocalDate;

public class MapJobsTest extends AppTest {

    /** The map that the fragment's map stand-in hands to its callers. */
    private GoogleMap map(Fragment holder) {
        // A one-element array lets the lambda hand the map out. later(0) lets the async callback
        // run first; without it the method returns null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) holder.getChildFragmentManager().findFragmentById(R.id.map1)).getMapAsync(m -> map[0] = m);
        later(0);
        return map[0];
    }

    private Marker marker(GoogleMap map, String title) {
        // Linear search by title. The error reports the marker count, which separates an empty map
        // from a wrong title.
        for (Marker marker : map.markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title + " among " + map.markers.size());
    }

    @Test
    public void theRouteMapShowsTheStopsAndTheStudentsThereAndTheSwipeStartsTheMapTrip() throws Exception {
        // The pick-up trip is chosen, so the stops and students come from that route's data.
        routePicked("Pick Up");
        RouteMapActivtiy route = show(RouteMapActivtiy.class, new Intent(app, RouteMapActivtiy.class));
        GoogleMap map = map(route.getSupportFragmentManager().findFragmentById(R.id.mapframe));
        // Five stops (one on leave, one not located) and the school give five legs of directions.
        waitFor(() -> map.polylines.size() == 5);
        // More than two points per leg means real directions were drawn, not just straight lines
        // between stops.
        assertTrue(map.polylines.get(0).getPoints().size() > 2);
        // Stop markers on the route map are titled "lat,lng". Clicking one by its position opens
        // the dialog listing that stop's students.
        map.markerClickListener.onMarkerClick(marker(map, "25.2248,55.2908"));
        later(0);
        assertTrue(texts(dialog()).contains("Omar Hassan"));

        // The swipe starts the trip: one arrival/departure record is posted and the app switches
        // to map mode.
        click(route, R.id.swipemebtn);
        TripMapActivity trip = next(TripMapActivity.class);
        assertEquals(1, received("POST /ArrivalDeparture_api/addArrivalDeparture").size());
        assertEquals("MapScreen", Config.ScreenType);
        // The trip map's panel names the first stop's student, and its map carries a marker at
        // that stop's position.
        assertTrue(texts(trip.findViewById(R.id.frame2)).contains("Sara Ali"));
        marker(map(trip.getSupportFragmentManager().findFragmentById(R.id.frame1)), "25.2148,55.2808");
    }

    /**
     * Drives the bus to the stop; the one arrival pop-up that opens there marks the first student
     * present, and its submit returns to the trip map, which is shown.
     */
    private TripMapActivity arriveAndMark(double latitude, double longitude) throws Exception {
        // Two fixes: one 0.01 degrees off on each axis at speed 8, then exactly on the stop at
        // speed 3, so the service sees the bus come in and slow down at the stop.
        fix(latitude + 0.01, longitude + 0.01, 8);
        fix(latitude, longitude, 3);
        Intent popUp;
        // Other activities may have been started first, so the queue is drained until the pop-up's
        // intent. If it never comes, a null intent ends the loop with an exception.
        do {
            popUp = shadowOf(app).getNextStartedActivity();
        } while (!popUp.getComponent().getClassName().equals(AttendancePopUpActivity.class.getName()));
        // Nothing may follow the pop-up, so exactly one arrival screen opened for this stop.
        assertNull(shadowOf(app).getNextStartedActivity());
        AttendancePopUpActivity arrival = show(AttendancePopUpActivity.class, popUp);
        LinearLayout cards = arrival.findViewById(R.id.viewlayer);
        // Only the first card is marked present before submit.
        click(cards.getChildAt(0), R.id.presentbutton);
        click(arrival, R.id.AttendanceSubmitBtn);
        return next(TripMapActivity.class);
    }

    @Test
    public void aMapModePickUpRunsStopByStopBackToAPassedStopAndEndsWithTheQrCheckAtSchool() throws Exception {
        routePicked("Pick Up");
        // Yusuf, whose stop has no position, was marked absent on the grid.
        db().execSQL("UPDATE StudentLocationDetails SET Status = '3', In_Status = '2', Out_Status = '2' WHERE user_id = '20'");
        // The trip begins headed for the first stop, passed as "lat,lng" in the location extra.
        TripMapActivity trip = show(TripMapActivity.class, new Intent(app, TripMapActivity.class).putExtra("location", "25.2148,55.2808"));
        // The tracking service must run for fixes to reach the arrival logic; it is destroyed once
        // the last stop is done.
        ServiceController<SendLocationDataService> tracking = tracking();
        trip = arriveAndMark(25.2148, 55.2808);
        // After the first stop the trip map reopens aimed at the next stop, 0.01 degrees further
        // on each axis.
        assertEquals("25.2248,55.2908", trip.getIntent().getStringExtra("location"));
        Cursor c = db().rawQuery("SELECT In_Status FROM StudentLocationDetails WHERE user_id = '12'", null);
        c.moveToFirst();
        // In_Status "1" is what a present mark at pick-up stores.
        assertEquals("1", c.getString(0));

        // Sara's marker opens her card, whose go-to sends the trip back to her stop.
        GoogleMap map = map(trip.getSupportFragmentManager().findFragmentById(R.id.frame1));
        map.markerClickListener.onMarkerClick(marker(map, "Sara Ali"));
        StudentDetailActivity detail = next(StudentDetailActivity.class);
        RecyclerView card = detail.findViewById(R.id.student_recycler);
        assertEquals(View.VISIBLE, card.getChildAt(0).findViewById(R.id.goto_image).getVisibility());
        // The go-to icon is visible on a passed stop's card, and tapping it reopens the trip map
        // aimed back at that stop.
        click(card, R.id.goto_image);
        assertEquals("25.2148,55.2808", next(TripMapActivity.class).getIntent().getStringExtra("location"));

        // The revisited stop is marked again, then the two remaining located stops in order; the
        // last call's trip map is kept.
        arriveAndMark(25.2148, 55.2808);
        arriveAndMark(25.2248, 55.2908);
        trip = arriveAndMark(25.2348, 55.3008);
        tracking.destroy();
        // Only the school is left: the panel names it, and a tap on it opens the QR check.
        assertTrue(texts(trip.findViewById(R.id.frame2)).contains(trip.getString(R.string.school_name)));
        click(trip, R.id.nextstudent);
        QrCode qr = next(QrCode.class);
        ((QrFragment) qr.getSupportFragmentManager().findFragmentById(R.id.qrlayer)).handleResult(new Result(Config.QrCode, null, null, BarcodeFormat.QR_CODE));
        SchoolLocationPopUpActivity school = next(SchoolLocationPopUpActivity.class);
        click(school, R.id.Attendance_Submit_Btn);
        waitFor(school::isFinishing);
        // The server keys attendance as date, then "|1|3|", then the user id.
        String key = LocalDate.now() + "|1|3|";
        for (String id : new String[]{"12", "15", "18"}) {
            assertEquals(id, "1", server.attendance.get(key + id).get("in_status"));
        }
        // A finished trip leaves exactly one Completed row, and the server's trip has a pickup end
        // time other than "0".
        assertEquals(1, db().rawQuery("SELECT * FROM Trip_Status WHERE Status = 'Completed'", null).getCount());
        assertTrue(!server.trips.values().iterator().next().get("pickup_end_time").equals("0"));
    }

    @Test
    public void twoChildrenAtOneStopAreMarkedOnTheirOwnCards() throws Exception {
        routePicked("Pick Up");
        db().execSQL("UPDATE StudentLocationDetails SET Status = '3', In_Status = '2', Out_Status = '2' WHERE user_id = '20'");
        // Omar waits at Sara's stop.
        db().execSQL("UPDATE StudentLocationDetails SET latitude = '25.2148', langitude = '55.2808' WHERE user_id = '15'");
        // The pop-up is opened directly with the stop's coordinates as extras, not through the
        // tracking service.
        AttendancePopUpActivity arrival = show(AttendancePopUpActivity.class, new Intent(app, AttendancePopUpActivity.class)
                .putExtra("CurrLatitude", "25.2148").putExtra("CurLongitude", "55.2808"));
        // Submitted unmarked, both cards come back blinking.
        click(arrival, R.id.AttendanceSubmitBtn);
        View screen = arrival.getWindow().getDecorView();
        // Drawing the window once onto an offscreen bitmap runs drawing-time work, such as the
        // blink, before the cards are clicked.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        LinearLayout cards = arrival.findViewById(R.id.viewlayer);
        assertEquals(2, cards.getChildCount());
        // A second tap on the first card, whose blink is already gone, is taken as the first.
        click(cards.getChildAt(0), R.id.card_view);
        click(cards.getChildAt(0), R.id.card_view);
        // On the first card, present then absent leaves absent ("2"). On the second card, present
        // gives "1". Rows are read in user-id order, 12 then 15.
        click(cards.getChildAt(0), R.id.presentbutton);
        click(cards.getChildAt(0), R.id.absentbutton);
        click(cards.getChildAt(1), R.id.presentbutton);
        Cursor c = db().rawQuery("SELECT In_Status FROM StudentLocationDetails WHERE user_id IN ('12', '15') ORDER BY user_id", null);
        c.moveToFirst();
        assertEquals("2", c.getString(0));
        c.moveToNext();
        assertEquals("1", c.getString(0));
    }

    @Test
    public void aMapModeDropEndsAtTheLastStopAndAFailedEndIsOfferedAgain() throws Exception {
        routePicked("Drop");
        // A Drop_End of "0" is a drop that has not ended; a completed end removes the row.
        db().execSQL("INSERT INTO BusTimings(Pick_Start, Pick_End, Drop_Start, Drop_End) VALUES('07:00 AM', '07:45 AM', '02:30 PM', '0')");
        // Only Lina is still aboard.
        db().execSQL("UPDATE StudentLocationDetails SET Status = '2', In_Status = '1', Out_Status = '1' WHERE user_id != '18'");
        AttendancePopUpActivity arrival = show(AttendancePopUpActivity.class, new Intent(app, AttendancePopUpActivity.class)
                .putExtra("CurrLatitude", "25.2348").putExtra("CurLongitude", "55.3008"));
        click(((LinearLayout) arrival.findViewById(R.id.viewlayer)).getChildAt(0), R.id.presentbutton);
        // With the server stopped, the first submit fails. The test then takes the retry offered
        // in the dialog showing the Admin string.
        server.stop();
        click(arrival, R.id.AttendanceSubmitBtn);
        retry(arrival.getString(R.string.Admin));
        waitFor(arrival::isFinishing);
        // The drop start time is sent form-encoded: "02:30 PM" appears as 02%3A30+PM.
        assertTrue(received("POST /ArrivalDeparture_api/addArrivalDeparture").get(0).contains("&drop_start_time=02%3A30+PM&"));
        // A completed drop leaves BusTimings empty.
        assertEquals(0, db().rawQuery("SELECT * FROM BusTimings", null).getCount());
    }

    @Test
    public void aStopWithNoPositionHandsTheTripToTheGridAndTheDingStops() throws Exception {
        routePicked("Pick Up");
        // The three located stops are marked done, leaving only the stop with no position.
        db().execSQL("UPDATE StudentLocationDetails SET Status = '2' WHERE user_id IN ('12', '15', '18')");
        ActivityController<AttendancePopUpActivity> arrival = Robolectric.buildActivity(AttendancePopUpActivity.class,
                new Intent(app, AttendancePopUpActivity.class).putExtra("CurrLatitude", "25.2400").putExtra("CurLongitude", "55.3000")).setup();
        // With only an unlocated stop left, arrival hands over to the manual grid screen and the
        // pop-up finishes itself.
        assertEquals(TripManualActivtiy.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(arrival.get().isFinishing());
        // The full lifecycle runs so that teardown happens; the pop-up's media player mp must not
        // be playing afterwards.
        arrival.pause().stop().destroy();
        assertFalse(arrival.get().mp.isPlaying());
    }

    @Test
    public void navigateStartsTheBubbleAndTheNextStopLineOpensTheStudentCard() throws Exception {
        routePicked("Pick Up");
        // "null,0.00" gives no usable target, yet navigation still heads for the first stop at
        // 25.2148,55.2808.
        ActivityController<TripMapActivity> screen = Robolectric.buildActivity(TripMapActivity.class,
                new Intent(app, TripMapActivity.class).putExtra("location", "null,0.00")).setup();
        TripMapActivity trip = screen.get();
        // Overlay permission is granted so that navigate may start the bubble service.
        ShadowSettings.setCanDrawOverlays(true);
        click(trip, R.id.navigatelayer);
        assertEquals("com.driver.valuetech.oasisdriverapp.Service.FloatService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The navigation intent uses the google.navigation scheme with mode=d for driving.
        assertEquals("google.navigation:q=25.2148,55.2808&mode=d", shadowOf(app).getNextStartedActivity().getData().toString());
        assertTrue(trip.isFinishing());
        screen.pause().stop().destroy();
        // The screen type stays MapScreen after the trip map is destroyed; the bubble uses it to
        // return to the map.
        assertEquals("MapScreen", Config.ScreenType);
        // The bubble over the navigation app brings the driver back to the trip map.
        FloatService bubble = Robolectric.buildService(FloatService.class).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(bubble.getSystemService(Context.WINDOW_SERVICE));
        // Each window-manager view is searched, and only the one holding headApp is clicked.
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.headApp) != null) {
                window.findViewById(R.id.headApp).performClick();
            }
        }
        assertEquals("25.2148,55.2808", next(TripMapActivity.class).getIntent().getStringExtra("location"));
        // Config.GoogleMapScreen holds the string "false" once the driver is back on the trip map.
        assertEquals("false", Config.GoogleMapScreen);

        trip = show(TripMapActivity.class, new Intent(app, TripMapActivity.class).putExtra("location", "25.2148,55.2808"));
        // With a stop still pending, nextstudent opens the student card; at the end of the trip it
        // opens the QR check instead.
        click(trip, R.id.nextstudent);
        StudentDetailActivity detail = next(StudentDetailActivity.class);
        assertTrue(texts(detail.findViewById(R.id.student_recycler)).contains("Sara Ali"));
    }
}
