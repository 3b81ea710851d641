package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.driver.valuetech.oasisdriverapp.Service.AttendanceMarkingService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.LocalDate;

public class TripJobsTest extends AppTest {

    private TripManualActivtiy pickUpStarted() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        click(home, R.id.startBtn);
        return next(TripManualActivtiy.class);
    }

    @Test
    public void pickingTheRouteStoresStopsAndPhotosAndShowsTheRoute() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        assertEquals("North Route\nPick Up", ((TextView) home.findViewById(R.id.trip_type_details)).getText().toString());
        // Four stops and the school last; the student on leave is kept apart.
        Cursor stops = db().rawQuery("SELECT user_id FROM StudentLocationDetails ORDER BY stop_number", null);
        assertEquals(5, stops.getCount());
        stops.moveToLast();
        assertEquals("0", stops.getString(0));
        assertEquals(1, db().rawQuery("SELECT * FROM StudentOnLeaveDetail WHERE user_id = '24'", null).getCount());
        assertTrue(new File(Config.ImgPath + "student_12.png").exists());
    }

    @Test
    public void startingAPickUpPostsTheStartAndOpensTheGridWithTracking() throws Exception {
        TripManualActivtiy trip = pickUpStarted();
        assertEquals(1, received("POST /ArrivalDeparture_api/addArrivalDeparture bus_id=7&driver_id=15").size());
        assertEquals(1, received("GET /BusCoordinates_api/triggerNearAlert/bus_id/7/route_id/3/trip_type/1").size());
        assertEquals(1, received("POST /Attendance_api/staffAttendance").size());
        assertEquals(SendLocationDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RecyclerView grid = trip.findViewById(R.id.recycler_view_stdent);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("Manual", Config.ScreenType);
    }

    private String[] status(String userId) {
        Cursor c = db().rawQuery("SELECT Status, In_Status, Out_Status FROM StudentLocationDetails WHERE user_id = ?", new String[]{userId});
        c.moveToFirst();
        return new String[]{c.getString(0), c.getString(1), c.getString(2)};
    }

    private View card(TripManualActivtiy trip, int position) {
        RecyclerView grid = trip.findViewById(R.id.recycler_view_stdent);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.toplayer);
    }

    @Test
    public void tapDoubleTapAndLongPressMarkTheGridAndTheMarksAreUploaded() throws Exception {
        TripManualActivtiy trip = pickUpStarted();
        card(trip, 0).performClick();
        later(600);
        assertArrayEquals(new String[]{"2", "1", "0"}, status("12"));
        card(trip, 1).performClick();
        card(trip, 1).performClick();
        later(600);
        assertArrayEquals(new String[]{"3", "2", "2"}, status("15"));
        assertTrue(texts(trip.findViewById(R.id.activtiyframe2)).contains("2 / 4"));
        card(trip, 1).performLongClick();
        assertArrayEquals(new String[]{"1", "3", "3"}, status("15"));
        assertTrue(texts(trip.findViewById(R.id.activtiyframe2)).contains("1 / 4"));

        // Twenty seconds after a mark the upload service starts.
        later(20000);
        Intent upload = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(AttendanceMarkingService.class.getName())) {
                upload = started;
            }
        }
        Robolectric.buildService(AttendanceMarkingService.class, upload).create().startCommand(0, 1);
        waitFor(() -> db().rawQuery("SELECT * FROM StudentAttendance", null).getCount() == 0);
        String key = LocalDate.now() + "|1|3|";
        assertEquals("1", server.attendance.get(key + "12").get("in_status"));
        // The reset student goes back to unmarked on the server.
        assertNull(server.attendance.get(key + "15"));
        assertTrue(received("POST /Attendance_api/insertAttendanceDriver").get(0).contains("reset_status=0,1"));
    }
}
