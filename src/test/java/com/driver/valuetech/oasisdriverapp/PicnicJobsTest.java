/*
 * Robolectric tests of picnic trips: choosing the picnic, marking who boards, the picnic map with
 * its SOS, navigation bubble and tracking, and the arrival pop-up at the picnic point. Each test
 * calls attendance() first, which waits for the spinner to select the picnic and for the list
 * adapter to exist. tick checks rows by student name, and rebind binds the rows again so that
 * marks must survive rebinding. Server-side picnic attendance is read by the key "picnic|trip
 * type|student id", which maps to a two-part status string.
 */
package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.driver.valuetech.oasisdriverapp.Service.PicknicFloatService;
import com.driver.valuetech.oasisdriverapp.Service.SendPicknicLocationDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PicnicJobsTest extends AppTest {

    /** Ticks the switch or check box of the listed students. */
    private void tick(RecyclerView list, int box, String... names) {
        // later(0) lets the list lay out first. findViewHolderForAdapterPosition returns null for
        // a row that is not laid out, so every row must be on screen.
        later(0);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = list.findViewHolderForAdapterPosition(p).itemView;
            for (String name : names) {
                // Rows are matched on the shown name; rows whose names are not given are not
                // touched.
                if (((TextView) row.findViewById(R.id.stud_name)).getText().toString().equals(name)) {
                    ((CompoundButton) row.findViewById(box)).setChecked(true);
                }
            }
        }
    }

    /** Binds every shown row again, as scrolling it away and back does. */
    @SuppressWarnings("unchecked")
    private void rebind(RecyclerView list) {
        // Each holder is bound again at its own position, so a tick kept only in the view, and not
        // in the adapter's data, would be lost.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(p), p);
        }
    }

    private PicknicAttendance attendance() throws Exception {
        PicknicSelectActivity select = show(PicknicSelectActivity.class, new Intent(app, PicknicSelectActivity.class));
        // The spinner fills asynchronously; marking is tapped only once the picnic is selected.
        waitFor(() -> "Zoo Trip".equals(((android.widget.Spinner) select.findViewById(R.id.spn_for_picnic)).getSelectedItem()));
        click(select, R.id.mark_attendance_btn);
        PicknicAttendance attendance = next(PicknicAttendance.class);
        waitFor(() -> ((RecyclerView) attendance.findViewById(R.id.my_recycler_view)).getAdapter() != null);
        return attendance;
    }

    @Test
    public void aPicnicPickUpIsMarkedTrackedWithSosAndCompletedAtThePicnicPoint() throws Exception {
        routePicked("Pick Up");
        PicknicAttendance attendance = attendance();
        // Two of three students are ticked. After submit, 12 is stored as "1/0" and the unticked
        // 18 as "2/2".
        tick(attendance.findViewById(R.id.my_recycler_view), R.id.item_attendance, "Sara Ali", "Omar Hassan");
        rebind(attendance.findViewById(R.id.my_recycler_view));
        click(attendance, R.id.submit_btn);
        PicknicMap map = next(PicknicMap.class);
        // The pick-up map heads for the picnic point at 25.1850,55.2500.
        assertEquals("25.1850,55.2500", map.getIntent().getStringExtra("location"));
        assertEquals("1/0", server.picnicAttendance.get("3|1|12"));
        assertEquals("2/2", server.picnicAttendance.get("3|1|18"));

        click(map, R.id.soslayer_picknic);
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> map.getString(R.string.sos_alerted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.alerts.contains("panic 2 7"));

        // Navigate shows the bubble over other apps.
        Intent tracking = shadowOf(app).getNextStartedService();
        ShadowSettings.setCanDrawOverlays(true);
        click(map.findViewById(R.id.frame2), R.id.navigatelayer);
        PicknicFloatService bubble = Robolectric.buildService(PicknicFloatService.class, shadowOf(app).getNextStartedService()).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(bubble.getSystemService(Context.WINDOW_SERVICE));
        View shown = windows.getViews().get(windows.getViews().size() - 1);
        // The newest window is the bubble, and it is added as an application overlay.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) shown.getLayoutParams()).type);

        // Tracking opens the arrival screen at the picnic point.
        assertEquals(SendPicknicLocationDataService.class.getName(), tracking.getComponent().getClassName());
        Robolectric.buildService(SendPicknicLocationDataService.class, tracking).create().startCommand(0, 1);
        // The first fix is away from the point. After 5 seconds one upload arrives, with the
        // latitude sent as 25.195.
        fix(25.1950, 55.2600, 12);
        later(5000);
        waitFor(() -> server.coordinates.size() == 1);
        assertEquals("25.195", server.coordinates.get(0)[0]);
        // About 0.0001 degrees from the picnic point at speed 2, the arrival pop-up opens.
        fix(25.1851, 55.2501, 2);
        PicknickLocationPopUp arrival = next(PicknickLocationPopUp.class);
        // A submit with nobody ticked is refused with the check_students dialog.
        click(arrival, R.id.Attendance_Submit_Btn);
        waitFor(() -> texts(dialog()).contains(arrival.getString(R.string.check_students)));
        tick(arrival.findViewById(R.id.recycler_view), R.id.attendance_status, "Sara Ali", "Omar Hassan");
        rebind(arrival.findViewById(R.id.recycler_view));
        click(arrival, R.id.Attendance_Submit_Btn);
        next(HomeActivity.class);
        // Student 15, unticked at boarding, reads "1/1" after the arrival marks.
        assertEquals("1/1", server.picnicAttendance.get("3|1|15"));
    }

    @Test
    public void aPicnicSubmitWithTheServerDownOrNobodyListedShowsTheFailure() throws Exception {
        routePicked("Pick Up");
        PicknicAttendance attendance = attendance();
        tick(attendance.findViewById(R.id.my_recycler_view), R.id.item_attendance, "Sara Ali");
        // With the server stopped, the submit must show mark_failed and the screen must stay open.
        server.stop();
        click(attendance, R.id.submit_btn);
        waitFor(() -> ShadowToast.showedToast(attendance.getString(R.string.mark_failed)));
        assertFalse(attendance.isFinishing());
        // With nobody listed there is nothing to mark.
        restartServer();
        // With no PicknicAttendance rows there is nothing to mark, so the same failure toast is
        // expected.
        db().execSQL("DELETE FROM PicknicAttendance");
        // The toast record is reset so the earlier mark_failed cannot satisfy the next wait.
        ShadowToast.reset();
        click(attendance, R.id.submit_btn);
        waitFor(() -> ShadowToast.showedToast(attendance.getString(R.string.mark_failed)));
        assertFalse(attendance.isFinishing());
    }

    @Test
    public void aPicnicDropBringsTheChildrenBackAndEndsThePicnic() throws Exception {
        routePicked("Drop");
        // Sara and Omar went on the picnic's pick-up.
        db().execSQL("INSERT INTO PicknicAttendance(picnic_id, student_id, student_name, photo, In_Status, Out_Status)"
                + " VALUES('3', '12', 'Sara Ali', 'student_12.png', '1', '1'), ('3', '15', 'Omar Hassan', 'student_15.png', '1', '1')");
        PicknicAttendance attendance = attendance();
        tick(attendance.findViewById(R.id.my_recycler_view), R.id.item_attendance, "Sara Ali", "Omar Hassan");
        click(attendance, R.id.submit_btn);
        PicknicMap map = next(PicknicMap.class);
        // The drop map heads for a different point, 25.2048,55.2708.
        assertEquals("25.2048,55.2708", map.getIntent().getStringExtra("location"));

        click(map.findViewById(R.id.frame2), R.id.trip_complete_layer);
        PicknickLocationPopUp arrival = next(PicknickLocationPopUp.class);
        tick(arrival.findViewById(R.id.recycler_view), R.id.attendance_status, "Sara Ali", "Omar Hassan");
        // A submit with the server away fails and keeps the marks for the next one.
        server.stop();
        click(arrival, R.id.Attendance_Submit_Btn);
        waitFor(() -> ShadowToast.showedToast(arrival.getString(R.string.mark_failed)));
        restartServer();
        click(arrival, R.id.Attendance_Submit_Btn);
        next(HomeActivity.class);
        // The drop's marks are keyed with trip type 2, as against 1 for pick-up.
        assertEquals("1/1", server.picnicAttendance.get("3|2|12"));
        assertTrue(server.picnicCompleted);
        // The completion is posted exactly once, carrying picnic_id 3.
        assertEquals(1, received("POST /GetRouteDetails_api/updatePicnicCompleted &picnic_id=3").size());
    }
}
