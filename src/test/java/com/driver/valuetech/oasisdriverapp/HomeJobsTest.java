/*
 * Drives Home's jobs through the UI against AppTest's server. It covers the breakdown alert, the
 * menu's language, reset, logout and help items, the update prompt, and the day's student list.
 * Each test logs in first, and each then checks the screens, the local database, and what the
 * server received or holds. The helpers open Home's popup menu, fill the password box and answer
 * whichever alert is showing.
 */
package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.driver.valuetech.oasisdriverapp.Service.AttendanceMarkingService;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class HomeJobsTest extends AppTest {

    /** Opens Home's menu and picks the item with the title. */
    private void menu(HomeActivity home, int title) {
        // The menu opens as a popup window whose content holds a ListView. Its items are matched
        // against the string resource, so the match follows the app's current language.
        click(home, R.id.lang_settings);
        ListView list = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(home.getString(title))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        later(0);
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void password(String text) {
        View box = dialog().getWindow().getDecorView();
        ((EditText) box.findViewById(R.id.codeEdit)).setText(text);
        click(box, R.id.codeSubmit);
    }

    private void answer(int button) {
        // Both the support and the framework AlertDialog appear, so the button is taken from
        // whichever type is showing.
        Dialog shown = dialog();
        (shown instanceof AlertDialog ? ((AlertDialog) shown).getButton(button)
                : ((android.app.AlertDialog) shown).getButton(button)).performClick();
        later(0);
    }

    @Test
    public void breakdownIsSentOnlyAfterTheDriverConfirms() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        click(home, R.id.breakdown);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer must send no recordBusBreakdown request.
        assertEquals(0, received("GET /BusCoordinates_api/recordBusBreakdown").size());
        click(home, R.id.breakdown);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> home.getString(R.string.breakdown_alert_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.alerts.contains("breakdown 7"));
    }

    @Test
    public void languageFromTheMenuIsStoredAndHomeRestartsInThatLanguage() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        menu(home, R.string.lang);
        click(dialog().getWindow().getDecorView(), R.id.hindCheck);
        // Picking a language finishes Home at once. The next Home must find 'hin' stored and show
        // the trip type in Hindi under the route name.
        assertTrue(home.isFinishing());
        HomeActivity hindi = next(HomeActivity.class);
        assertEquals(1, db().rawQuery("SELECT * FROM language WHERE selected_language = 'hin'", null).getCount());
        assertEquals("North Route\nपिक-अप", ((TextView) hindi.findViewById(R.id.trip_type_details)).getText().toString());
    }

    @Test
    public void resetNeedsThePasswordAndClearsTheServersAttendance() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        // An attendance entry is placed on the server so that the reset's emptying of it can be
        // seen.
        server.attendance.put(java.time.LocalDate.now() + "|1|3|12", new java.util.HashMap<String, String>());
        menu(home, R.string.reset);
        password("0000");
        assertEquals(home.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        menu(home, R.string.reset);
        password(Config.Password);
        // The right code restarts Home, and by then the server's attendance and the local
        // TRIP_TYPE table are empty.
        next(HomeActivity.class);
        assertTrue(server.attendance.isEmpty());
        assertEquals(0, db().rawQuery("SELECT * FROM TRIP_TYPE", null).getCount());
    }

    @Test
    public void logoutNeedsThePasswordAndForgetsTheDriver() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        menu(home, R.string.logout);
        password("0000");
        // With a wrong code Home stays open; the right code finishes it and deletes the stored
        // login.
        assertFalse(home.isFinishing());
        menu(home, R.string.logout);
        password(Config.Password);
        assertTrue(home.isFinishing());
        assertEquals(0, db().rawQuery("SELECT * FROM DRIVER_LOGIN", null).getCount());
    }

    @Test
    public void helpOpensTheHelpPageAndBackLeavesTheApp() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        menu(home, R.string.help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens an https page with a VIEW intent, and back on Home leaves the app and clears
        // TRIP_TYPE.
        assertTrue(help.getData().toString().startsWith("https://"));
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(0, db().rawQuery("SELECT * FROM TRIP_TYPE", null).getCount());
    }

    @Test
    public void anUpdateIsAskedForOnlyWhenTheServerHasANewerVersion() throws Exception {
        HomeActivity home = routePicked("Pick Up");
        Dialog shown = dialog();
        assertFalse(texts(shown).contains(home.getString(R.string.update_app)));
        server.driver.setProperty("version_code", "2");
        show(HomeActivity.class, new Intent(app, HomeActivity.class));
        // The check dialog() != shown makes sure the update text is on a new dialog from the Home
        // shown after version_code became "2", not on the first one.
        waitFor(() -> dialog() != shown && dialog().isShowing() && texts(dialog()).contains(home.getString(R.string.update_app)));
    }

    @Test
    public void todaysStudentListShowsWhoWasMarkedAndAsksForATripFirst() throws Exception {
        loggedIn();
        Dialog picker = dialog();
        // Before any route is picked, the list answers with the no_trip_details message.
        StudentList early = show(StudentList.class, new Intent(app, StudentList.class));
        waitFor(() -> texts(dialog()).contains(early.getString(R.string.no_trip_details)));

        clickText(picker.getWindow().getDecorView(), "North Route-Pick Up");
        waitFor(() -> db().rawQuery("SELECT * FROM StudentLocationDetails", null).getCount() > 0);
        // The marked student is written straight to the local table. In_Status '1' and Out_Status
        // '0' appear below as the present and absent icons.
        db().execSQL("INSERT INTO StudentAttendance(student_name, user_id, user_type, Status, In_Status, Out_Status, Latitude, Longitude)"
                + " VALUES('Sara Ali', '12', '3', '2', '1', '0', '25.2148', '55.2808')");
        // Creating the service is enough to send the stored row; the wait ends when the server
        // holds one attendance entry.
        Robolectric.buildService(AttendanceMarkingService.class).create();
        waitFor(() -> server.attendance.size() == 1);

        StudentList list = show(StudentList.class, new Intent(app, StudentList.class));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        later(0);
        View sara = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sara Ali", ((TextView) sara.findViewById(R.id.stud_name)).getText().toString());
        assertEquals(R.mipmap.present, shadowOf(((ImageView) sara.findViewById(R.id.in_status)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.absent, shadowOf(((ImageView) sara.findViewById(R.id.out_status)).getDrawable()).getCreatedFromResId());

        // Closed while its report still loads, the list leaves no dialog behind.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket takes connections into its backlog but never answers, so the list's
            // report request stays open while the screen closes. The next test's setup points
            // Config.ip back at the server.
            Config.ip = "http://localhost:" + silent.getLocalPort() + "/";
            ActivityController<StudentList> closed = Robolectric.buildActivity(StudentList.class, new Intent(app, StudentList.class)).setup();
            Dialog loading = dialog();
            // Pausing, stopping and destroying the screen must dismiss the loading dialog it
            // opened.
            closed.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }
}
