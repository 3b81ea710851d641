/*
 * Checks that upgrading the database from version 7 to 8 keeps the driver's login and routes but
 * empties the student tables. It fills rows on a fresh database and calls onUpgrade on it
 * directly.
 */
package com.driver.valuetech.oasisdriverapp.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    /**
     * rawQuery throws on a missing table, so the first loop also proves that all eight tables
     * exist.
     */
    private static long count(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void upgradeKeepsLoginAndRoutesAndEmptiesTheRest() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DatabaseAdapter(context).getWritableDatabase();
        for (String table : new String[]{"DRIVER_LOGIN", "DriverRoute", "StudentLocationDetails",
                "StudentAttendance", "Picknic", "PicknicDropAttendance", "Trip_Status", "StutsChanged"}) {
            assertEquals(table, 0, count(db, table));
        }
        db.execSQL("INSERT INTO DRIVER_LOGIN(USERNAME, DRIVER_ID) VALUES('0500000001', '15')");
        db.execSQL("INSERT INTO DriverRoute(route_id, route_name) VALUES('3', 'North')");
        db.execSQL("INSERT INTO StudentLocationDetails(student_name, stop_number) VALUES('Sara', 1)");
        db.execSQL("INSERT INTO StudentAttendance(student_name) VALUES('Sara')");

        // onUpgrade runs on the connection that is already open, so the same db shows the result
        // without reopening.
        new DatabaseAdapter(context).onUpgrade(db, 7, 8);

        assertEquals(1, count(db, "DRIVER_LOGIN"));
        assertEquals(1, count(db, "DriverRoute"));
        assertEquals(0, count(db, "StudentLocationDetails"));
        assertEquals(0, count(db, "StudentAttendance"));
        // The value is checked as well as the count, so an upgrade that recreated the row with
        // other data would fail.
        Cursor c = db.rawQuery("SELECT DRIVER_ID FROM DRIVER_LOGIN", null);
        assertTrue(c.moveToFirst());
        assertEquals("15", c.getString(0));
        c.close();
        db.close();
    }
}
