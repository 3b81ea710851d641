/*
 * Robolectric tests of the login screen, driven through helpers inherited from AppTest. Each test
 * opens LoginActivity, answers the first-run language dialog, then types credentials and taps
 * submit. They check what lands in the local database (the stored language, the driver row, the
 * routes), which requests the server records, and which dialog, toast or Home view the app shows.
 * The language dialog has to be answered before the login fields are used, so loginScreen runs
 * before submit.
 */
package com.driver.valuetech.oasisdriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends AppTest {

    /**
     * Returns the LoginActivity shown after the language choice restarts the screen, not the
     * instance first shown, so later view lookups reach the restarted screen.
     */
    private LoginActivity loginScreen() throws Exception {
        LoginActivity login = show(LoginActivity.class, new Intent(app, LoginActivity.class));
        // A new install asks for the language first; the choice restarts the screen.
        click(dialog().getWindow().getDecorView().getRootView(), R.id.engCheck);
        return next(LoginActivity.class);
    }

    /**
     * Fills both fields and taps submit once. Callers that need the tap that sends the credentials
     * issue it themselves, because the first tap after typing only fetches the push token.
     */
    private void submit(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.edtMobileInUsrLogin)).setText(mobile);
        ((EditText) login.findViewById(R.id.edtPasswordInUsrLogin)).setText(password);
        click(login, R.id.btnSubmitInUserLogin);
    }

    @Test
    public void firstRunLanguageChoiceIsStoredAndLoginSpeaksIt() throws Exception {
        show(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(dialog().getWindow().getDecorView().getRootView(), R.id.urdCheck);
        LoginActivity login = next(LoginActivity.class);
        // The Urdu choice must be stored as the code "ur"; moveToFirst is asserted so getString
        // never reads from an empty cursor.
        Cursor c = db().rawQuery("SELECT selected_language FROM language", null);
        assertTrue(c.moveToFirst());
        assertEquals("ur", c.getString(0));
        // An empty submit must show its prompt in Urdu, which shows that the stored choice drives
        // the login screen's text.
        click(login, R.id.btnSubmitInUserLogin);
        waitFor(() -> texts(dialog()).contains("براہ کرم موبائل نمبر اور پاس ورڈ درج کریں"));
    }

    @Test
    public void loginStoresDriverAndRoutesAndHomeShowsThem() throws Exception {
        LoginActivity login = loginScreen();
        submit(login, "0501234567", "bus2024");
        // The first tap fetches the push token only.
        assertEquals(login.getString(R.string.no_gcm), ShadowToast.getTextOfLatestToast());
        // This second tap sends the credentials, now that the token is held.
        click(login, R.id.btnSubmitInUserLogin);
        HomeActivity home = next(HomeActivity.class);

        // The body is matched only up to "Password=", so the check holds whatever form the
        // password takes in the request.
        assertEquals(1, received("POST /Driver_Login_Api/Login/ Mobile=0501234567&Password=").size());
        Cursor driver = db().rawQuery("SELECT PASSWORD FROM DRIVER_LOGIN", null);
        assertTrue(driver.moveToFirst());
        // The stored value is 64 characters long, not the 7 typed, so the typed password is not
        // what is kept.
        assertEquals(64, driver.getString(0).length());
        Cursor routes = db().rawQuery("SELECT route_id, trip_type FROM DriverRoute", null);
        // Two route rows (pick-up and drop) come from the login reply.
        assertEquals(2, routes.getCount());
        assertEquals("Ahmed Khan", ((TextView) home.findViewById(R.id.driverName)).getText().toString());
        // The driver photo loads asynchronously, so the test polls until exactly one request for
        // it has arrived.
        waitFor(() -> received("GET /uploads/driver/driver_15.png").size() == 1);
        // With no route chosen yet, Home opens the route picker.
        assertTrue(texts(dialog()).contains("North Route-Pick Up"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity login = loginScreen();
        // Empty fields are refused on the device; the wait first checks that a dialog exists
        // before reading its text.
        submit(login, "", "");
        waitFor(() -> dialog() != null && texts(dialog()).contains(login.getString(R.string.enter_usn_pass)));
        submit(login, "0501234567", "wrong");
        // As in the successful login, the second tap is what sends the credentials.
        click(login, R.id.btnSubmitInUserLogin);
        waitFor(() -> texts(dialog()).contains(login.getString(R.string.re_enter_credentials)));
        // A refused login leaves DRIVER_LOGIN with no rows.
        assertEquals(0, db().rawQuery("SELECT * FROM DRIVER_LOGIN", null).getCount());
    }
}
