/*
 * Robolectric tests of the background services: the location tracker, which uploads positions and
 * drives the overspeed alarm, the attendance upload, which drains the StudentAttendance queue, and
 * the push handler, which changes a stop's status. Services are built through Robolectric
 * controllers. Positions are fed with fix, later advances time, and the server is stopped and
 * restarted mid-test to force failures. startedServices and stoppedServices drain Robolectric's
 * queues, so each call reports only what happened since the previous one.
 */
package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.driver.valuetech.oasisdriverapp.Service.AttendanceMarkingService;
import com.driver.valuetech.oasisdriverapp.Service.MyFirebaseMessagingService;
import com.driver.valuetech.oasisdriverapp.Service.OverSpeedMusicService;
import com.driver.valuetech.oasisdriverapp.Service.SendLocationDataService;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

public class ServiceJobsTest extends AppTest {

    private String stoppedServices() {
        StringBuilder sb = new StringBuilder();
        // Drains the stopped-service queue into space-separated short class names; the queue is
        // empty afterwards.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            sb.append(i.getComponent().getShortClassName()).append(' ');
        }
        return sb.toString();
    }

    private String startedServices() {
        StringBuilder sb = new StringBuilder();
        // Same draining for started services.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            sb.append(i.getComponent().getShortClassName()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void busPositionsAreUploadedAndFailedOnesResent() throws Exception {
        routePicked("Pick Up");
        ServiceController<SendLocationDataService> tracking = tracking();

        fix(25.3000, 55.4000, 10);
        later(5000);
        waitFor(() -> server.coordinates.size() == 1);
        // A speed of 10 m/s is uploaded as 36.00 km/h. Latitude 25.3000 is sent as "25.3",
        // followed by "1" and "3".
        assertArrayEquals(new String[]{"25.3", "55.4", "36.00", "1", "3"}, server.coordinates.get(0));

        // The server is down for one point west of Greenwich, which goes out whole with the next
        // batch, ahead of the point of that moment.
        server.stop();
        fix(25.3100, -55.4100, 10);
        later(5000);
        // The failed point is kept in the service's Arr_Loc list for resending; the restart waits
        // until it is there.
        waitFor(() -> !ReflectionHelpers.<List<String>>getField(tracking.get(), "Arr_Loc").isEmpty());
        restartServer();
        fix(25.3200, 55.4200, 10);
        later(5000);
        // The resent point goes first with its negative longitude intact, then the point of the
        // moment.
        waitFor(() -> server.coordinates.size() == 2);
        assertArrayEquals(new String[]{"25.31", "-55.41", "36.00", "1", "3"}, server.coordinates.get(0));
        assertEquals("25.32", server.coordinates.get(1)[0]);

        // A second start keeps one location listener, not two.
        int listeners = shadowOf(locationManager()).getLocationUpdateListeners().size();
        // A second start with start id 2 must leave the number of location listeners unchanged.
        tracking.startCommand(0, 2);
        later(0);
        assertEquals(listeners, shadowOf(locationManager()).getLocationUpdateListeners().size());
        tracking.destroy();
    }

    @Test
    public void theAlarmSoundsFromTheFirstReadingOverTheLimitAndTrackingGoesOnPastAStop() throws Exception {
        routePicked("Pick Up");
        // An earlier instance of the service had found its stop.
        SendLocationDataService.locationcheck = true;
        ServiceController<SendLocationDataService> tracking = tracking();
        fix(25.3000, 55.4000, 10);
        fix(25.3100, 55.4100, 10);
        // Both queues are drained so the next checks see only what the following fixes trigger.
        startedServices();
        stoppedServices();
        // Over the driver's limit of 60 km/h the alarm sounds, and goes on while the bus stays over it.
        fix(25.3200, 55.4200, 20);
        assertTrue(startedServices().contains("OverSpeedMusicService"));
        assertFalse(stoppedServices().contains("OverSpeedMusicService"));
        fix(25.3300, 55.4300, 20);
        assertFalse(stoppedServices().contains("OverSpeedMusicService"));
        // Past Sara's stop on the grid, slower, the alarm stops and the bus is still followed.
        fix(25.2148, 55.2808, 3);
        assertTrue(stoppedServices().contains("OverSpeedMusicService"));
        fix(25.2200, 55.2850, 5);
        // Tracking goes on past the stop: CurrentLat follows the newest fix as "25.22".
        assertEquals("25.22", Config.CurrentLat);
        tracking.destroy();
    }

    /** Yusuf's stop has no position; he is marked aboard where the bus stands. */
    private void yusufMarkedAboard() throws Exception {
        routePicked("Pick Up");
        // A queued aboard mark with the bus's position, which later becomes the stop's location.
        db().execSQL("INSERT INTO StudentAttendance(student_name, user_id, user_type, Status, In_Status, Out_Status, Latitude, Longitude)"
                + " VALUES('Yusuf Rahman', '20', '3', '2', '1', '0', '25.2555', '55.3222')");
        db().execSQL("UPDATE StudentLocationDetails SET Status = '2', In_Status = '1', Out_Status = '0' WHERE user_id = '20'");
    }

    @Test
    public void queuedMarksAreUploadedAndAMissingStopLocationIsSent() throws Exception {
        yusufMarkedAboard();
        // Maya, on leave, has no stop on this route; her accepted mark leaves the queue too.
        db().execSQL("INSERT INTO StudentAttendance(student_name, user_id, user_type, Status, In_Status, Out_Status, Latitude, Longitude)"
                + " VALUES('Maya Farid', '24', '3', '2', '1', '0', '25.2600', '55.3300')");
        ServiceController<AttendanceMarkingService> upload = Robolectric.buildService(AttendanceMarkingService.class).create();
        // An empty queue means every mark was accepted and removed, including the one for a user
        // with no stop on this route.
        waitFor(() -> db().rawQuery("SELECT * FROM StudentAttendance", null).getCount() == 0);
        assertEquals("1", server.attendance.get(LocalDate.now() + "|1|3|20").get("in_status"));
        Cursor stop = db().rawQuery("SELECT latitude, langitude FROM StudentLocationDetails WHERE user_id = '20'", null);
        stop.moveToFirst();
        assertEquals("25.2555", stop.getString(0));
        // The stop's location is taken from the queued mark, stored locally, and posted once.
        assertTrue(received("POST /Attendance_api/updateStudentLocation student_id=20&latitude=25.2555&longitude=55.3222").size() == 1);
        upload.destroy();
    }

    @Test
    public void afterAFailedLocationPostTheNextStartUploadsTheQueue() throws Exception {
        yusufMarkedAboard();
        ServiceController<AttendanceMarkingService> upload = Robolectric.buildService(AttendanceMarkingService.class).create();
        // The server goes away once the marks' reply is back, before the stop's location is posted.
        waitStill(() -> "1".equals(ReflectionHelpers.getField(upload.get(), "response")));
        assertEquals(1, received("POST /Attendance_api/insertAttendanceDriver").size());
        server.stop();
        // The failed location post makes the service stop itself.
        waitFor(() -> shadowOf(upload.get()).isStoppedBySelf());
        restartServer();
        // A fresh instance uploads the queue again; only its location post reaches the server.
        Robolectric.buildService(AttendanceMarkingService.class).create();
        waitFor(() -> db().rawQuery("SELECT * FROM StudentAttendance", null).getCount() == 0);
        assertEquals(1, received("POST /Attendance_api/updateStudentLocation").size());
    }

    @Test
    public void withTheServerDownOrNothingQueuedTheUploadStops() throws Exception {
        // With the server down the marks stay queued for the next start.
        yusufMarkedAboard();
        server.stop();
        ServiceController<AttendanceMarkingService> failed = Robolectric.buildService(AttendanceMarkingService.class).create();
        // Failed marks stay queued for the next start.
        waitFor(() -> shadowOf(failed.get()).isStoppedBySelf());
        assertEquals(1, db().rawQuery("SELECT * FROM StudentAttendance", null).getCount());
        restartServer();
        db().execSQL("DELETE FROM StudentAttendance");
        ServiceController<AttendanceMarkingService> upload = Robolectric.buildService(AttendanceMarkingService.class).create();
        waitFor(() -> shadowOf(upload.get()).isStoppedBySelf());
        // With nothing queued, the service stops without posting any marks.
        assertEquals(0, received("POST /Attendance_api/insertAttendanceDriver").size());
    }

    @Test
    public void aPushFromAParentMarksTheStudentAbsentOnTheManualScreen() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        click(home, R.id.startBtn);
        next(TripManualActivtiy.class);
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A bare id in text sets that stop to statuses 3, 2, 2 and starts the upload service.
        push.onMessageReceived(new RemoteMessage("school", Collections.singletonMap("message",
                "{\"text\":\"15\",\"image_url\":\"\",\"type\":\"1\"}"), null, null));
        assertArrayEquals(new String[]{"3", "2", "2"}, stop("15"));
        assertTrue(startedServices().contains("AttendanceMarkingService"));
        // "<id>-<name>": the parent sends the child after all, so the stop is pending again.
        push.onMessageReceived(new RemoteMessage("school", Collections.singletonMap("message",
                "{\"text\":\"15-Omar Hassan\",\"image_url\":\"\",\"type\":\"1\"}"), null, null));
        assertArrayEquals(new String[]{"1", "3", "3"}, stop("15"));
    }

    /**
     * Reads the stop's three status columns for a user; the row must exist, since moveToFirst is
     * not checked.
     */
    private String[] stop(String userId) {
        Cursor c = db().rawQuery("SELECT Status, In_Status, Out_Status FROM StudentLocationDetails WHERE user_id = ?", new String[]{userId});
        c.moveToFirst();
        return new String[]{c.getString(0), c.getString(1), c.getString(2)};
    }
}
