package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.driver.valuetech.oasisdriverapp.Service.FloatService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class MapJobsTest extends AppTest {

    /** The map that the fragment's map stand-in hands to its callers. */
    private GoogleMap map(Fragment holder) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) holder.getChildFragmentManager().findFragmentById(R.id.map1)).getMapAsync(m -> map[0] = m);
        later(0);
        return map[0];
    }

    private Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title + " among " + map.markers.size());
    }

    @Test
    public void theRouteMapShowsTheStopsAndTheStudentsThereAndTheSwipeStartsTheMapTrip() throws Exception {
        routePicked("Pick Up");
        RouteMapActivtiy route = show(RouteMapActivtiy.class, new Intent(app, RouteMapActivtiy.class));
        GoogleMap map = map(route.getSupportFragmentManager().findFragmentById(R.id.mapframe));
        // Five stops (one on leave, one not located) and the school give five legs of directions.
        waitFor(() -> map.polylines.size() == 5);
        assertTrue(map.polylines.get(0).getPoints().size() > 2);
        map.markerClickListener.onMarkerClick(marker(map, "25.2248,55.2908"));
        later(0);
        assertTrue(texts(dialog()).contains("Omar Hassan"));

        click(route, R.id.swipemebtn);
        TripMapActivity trip = next(TripMapActivity.class);
        assertEquals(1, received("POST /ArrivalDeparture_api/addArrivalDeparture").size());
        assertEquals("MapScreen", Config.ScreenType);
        assertTrue(texts(trip.findViewById(R.id.frame2)).contains("Sara Ali"));
        marker(map(trip.getSupportFragmentManager().findFragmentById(R.id.frame1)), "25.2148,55.2808");
    }

    @Test
    public void reachingAStopOpensTheArrivalPopUpAndMarkingThereReturnsToTheMap() throws Exception {
        routePicked("Pick Up");
        Intent open = new Intent(app, TripMapActivity.class).putExtra("location", "25.2148,55.2808");
        TripMapActivity trip = show(TripMapActivity.class, open);
        ServiceController<SendLocationDataService> tracking = Robolectric.buildService(SendLocationDataService.class,
                new Intent(app, SendLocationDataService.class)).create().startCommand(0, 1);
        later(0);
        fix(25.2100, 55.2700, 8);
        GoogleMap map = map(trip.getSupportFragmentManager().findFragmentById(R.id.frame1));
        later(2000);
        marker(map, trip.getString(R.string.bus_no));
        fix(25.2147, 55.2807, 3);
        Intent popUp;
        do {
            popUp = shadowOf(app).getNextStartedActivity();
        } while (!popUp.getComponent().getClassName().equals(AttendancePopUpActivity.class.getName()));
        // One arrival opens one pop-up.
        assertNull(shadowOf(app).getNextStartedActivity());
        AttendancePopUpActivity arrival = show(AttendancePopUpActivity.class, popUp);
        tracking.destroy();
        LinearLayout cards = arrival.findViewById(R.id.viewlayer);
        assertTrue(texts(cards).contains("Sara Ali"));
        click(cards.getChildAt(0), R.id.presentbutton);
        click(arrival, R.id.AttendanceSubmitBtn);
        TripMapActivity back = next(TripMapActivity.class);
        assertEquals("25.2248,55.2908", back.getIntent().getStringExtra("location"));
        Cursor c = db().rawQuery("SELECT In_Status FROM StudentLocationDetails WHERE user_id = '12'", null);
        c.moveToFirst();
        assertEquals("1", c.getString(0));
    }

    @Test
    public void aStopWithNoPositionHandsTheTripToTheGridAndTheDingStops() throws Exception {
        routePicked("Pick Up");
        db().execSQL("UPDATE StudentLocationDetails SET Status = '2' WHERE user_id IN ('12', '15', '18')");
        ActivityController<AttendancePopUpActivity> arrival = Robolectric.buildActivity(AttendancePopUpActivity.class,
                new Intent(app, AttendancePopUpActivity.class).putExtra("CurrLatitude", "25.2400").putExtra("CurLongitude", "55.3000")).setup();
        assertEquals(TripManualActivtiy.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(arrival.get().isFinishing());
        arrival.pause().stop().destroy();
        assertFalse(arrival.get().mp.isPlaying());
    }

    @Test
    public void navigateStartsTheBubbleAndTheStudentDetailGoesToThatStop() throws Exception {
        routePicked("Pick Up");
        ActivityController<TripMapActivity> screen = Robolectric.buildActivity(TripMapActivity.class,
                new Intent(app, TripMapActivity.class).putExtra("location", "null,0.00")).setup();
        TripMapActivity trip = screen.get();
        ShadowSettings.setCanDrawOverlays(true);
        click(trip, R.id.navigatelayer);
        assertEquals("com.driver.valuetech.oasisdriverapp.Service.FloatService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("google.navigation:q=25.2148,55.2808&mode=d", shadowOf(app).getNextStartedActivity().getData().toString());
        assertTrue(trip.isFinishing());
        screen.pause().stop().destroy();
        assertEquals("MapScreen", Config.ScreenType);
        // The bubble over the navigation app brings the driver back to the trip map.
        FloatService bubble = Robolectric.buildService(FloatService.class).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(bubble.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.headApp) != null) {
                window.findViewById(R.id.headApp).performClick();
            }
        }
        assertEquals("25.2148,55.2808", next(TripMapActivity.class).getIntent().getStringExtra("location"));
        assertEquals("false", Config.GoogleMapScreen);

        trip = show(TripMapActivity.class, new Intent(app, TripMapActivity.class).putExtra("location", "25.2148,55.2808"));
        click(trip, R.id.nextstudent);
        StudentDetailActivity detail = next(StudentDetailActivity.class);
        assertTrue(texts(detail.findViewById(R.id.student_recycler)).contains("Sara Ali"));
        click(detail.findViewById(R.id.student_recycler), R.id.goto_image);
        assertEquals("25.2148,55.2808", next(TripMapActivity.class).getIntent().getStringExtra("location"));
    }
}
