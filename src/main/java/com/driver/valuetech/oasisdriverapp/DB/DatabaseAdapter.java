/*
 * Defines the app's local SQLite database, "emil.db" at schema version 8, through Android's
 * SQLiteOpenHelper, which calls onCreate or onUpgrade the first time a readable or writable
 * database is requested. onCreate builds every table with CREATE TABLE IF NOT EXISTS, so it can
 * run again on a database that already holds some of them. onUpgrade drops every table except
 * DRIVER_LOGIN, DriverRoute and sqlite_sequence, then reruns onCreate. Those three tables
 * therefore keep their rows across a version bump, while all the other tables come back empty.
 */
package com.driver.valuetech.oasisdriverapp.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter extends SQLiteOpenHelper {


    public DatabaseAdapter(Context context) {
        // The null argument selects the default cursor factory. Raising 8 makes a device that
        // holds a lower stored version run onUpgrade the next time the database is opened.
        super(context, "emil.db", null, 8);


    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // This table survives upgrades, and IF NOT EXISTS skips it when it already exists. A
        // column added to this statement therefore reaches new installs only, not devices that
        // upgrade. All fields are stored as TEXT, including ids and times.
        db.execSQL("CREATE TABLE IF NOT EXISTS DRIVER_LOGIN" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "USERNAME TEXT," +
                "PASSWORD TEXT," +
                "DRIVER_NAME TEXT," +
                "BUS_ID TEXT," +
                "DRIVER_ID TEXT," +
                "SCHOOL TEXT," +
                "PHOTO TEXT," +
                "PICKROUTE TEXT," +
                "DROPROUTE TEXT," +
                "BUS_NO TEXT," +
                "school_fence TEXT," +
                "PICK_UP_START TEXT," +
                "PICK_UP_END TEXT," +
                "DROP_START TEXT," +
                "DROP_END TEXT," +
                "SPEEDLIMIT TEXT" +
                ")");

        // The val column is shared in name with the language table but is a separate column.
        db.execSQL("CREATE TABLE IF NOT EXISTS TRIP_TYPE" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "TripType TEXT," +
                "RouteName TEXT," +
                "RouteId TEXT," +
                "val TEXT" +

                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS Picknic" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "picnic_id TEXT," +
                "title TEXT," +
                "from_date TEXT," +
                "to_date TEXT," +
                "pickup_time TEXT," +
                "drop_time TEXT," +
                "latitude TEXT," +
                "longitude TEXT," +
                "year TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS BUS" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pickup_bus_id TEXT," +
                "drop_bus_id TEXT," +
                "pickup_bus_number TEXT," +
                "drop_bus_number TEXT" +
                ")");

        // Each row holds a single student id.
        db.execSQL("CREATE TABLE IF NOT EXISTS ParentMarkedAbsent" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "StudentId TEXT" +
                ")");
        // This table has exactly the same columns as PicknicDropAttendance below. A change meant
        // for both must be made to both statements.
        db.execSQL("CREATE TABLE IF NOT EXISTS PicknicAttendance" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "picnic_id TEXT," +
                "student_id TEXT," +
                "class_id TEXT," +
                "section_id TEXT," +
                "teacher_id TEXT," +
                "status TEXT," +
                "student_name TEXT," +
                "class_name TEXT," +
                "photo TEXT," +
                "In_Status TEXT," +
                "Out_Status TEXT," +
                "section_name TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS PicknicDropAttendance" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "picnic_id TEXT," +
                "student_id TEXT," +
                "class_id TEXT," +
                "section_id TEXT," +
                "teacher_id TEXT," +
                "status TEXT," +
                "student_name TEXT," +
                "class_name TEXT," +
                "photo TEXT," +
                "In_Status TEXT," +
                "Out_Status TEXT," +
                "section_name TEXT" +
                ")");

        // The same fields appear in StudentOnLeaveDetail, but contact_num sits at a different
        // position there. Only name-based column access treats the two tables alike. stop_number
        // is the only INTEGER data column. cluster gets 0 when an insert omits it; with TEXT
        // affinity that is stored as the text "0".
        db.execSQL("CREATE TABLE IF NOT EXISTS StudentLocationDetails" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "student_name TEXT," +
                "stope_time TEXT," +
                "user_id TEXT," +
                "user_type TEXT," +
                "latitude TEXT," +
                "langitude TEXT," +
                "pickup_eta TEXT," +
                "Status TEXT," +
                "In_Status TEXT," +
                "Out_Status TEXT," +
                "photo TEXT," +
                "door_number TEXT," +
                "Street_Name TEXT," +
                "Area TEXT," +
                "Landmark TEXT," +
                "CurrentLat TEXT," +
                "contact_num TEXT," +
                "CurrentLong TEXT," +
                "AttendanceLat TEXT," +
                "AttendnceLong TEXT," +
                "stop_number INTEGER," +
                "leave_status TEXT," +
                "cluster TEXT DEFAULT 0," +
                "first_name TEXT," +
                "middle_name TEXT," +
                "last_name TEXT," +
                "drop_eta TEXT" +
                ")");

        // This table holds the same fields as StudentLocationDetails, with contact_num placed
        // after AttendnceLong instead of after CurrentLat.
        db.execSQL("CREATE TABLE IF NOT EXISTS StudentOnLeaveDetail" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "student_name TEXT," +
                "stope_time TEXT," +
                "user_id TEXT," +
                "user_type TEXT," +
                "latitude TEXT," +
                "langitude TEXT," +
                "pickup_eta TEXT," +
                "Status TEXT," +
                "In_Status TEXT," +
                "Out_Status TEXT," +
                "photo TEXT," +
                "door_number TEXT," +
                "Street_Name TEXT," +
                "Area TEXT," +
                "Landmark TEXT," +
                "CurrentLat TEXT," +
                "CurrentLong TEXT," +
                "AttendanceLat TEXT," +
                "AttendnceLong TEXT," +
                "contact_num TEXT," +
                "stop_number INTEGER," +
                "leave_status TEXT," +
                "cluster TEXT DEFAULT 0," +
                "first_name TEXT," +
                "middle_name TEXT," +
                "last_name TEXT," +
                "drop_eta TEXT" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS StudentInOutStatus" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "student_id TEXT," +
                "student_name TEXT," +
                "trip_type TEXT," +
                "in_status TEXT," +
                "out_status TEXT," +
                "photo TEXT," +
                "user_type TEXT" +
                ")");

        // An insert that omits AttendanceMarked and AttChanged gets the defaults written here,
        // not_sent and 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS StudentAttendance" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "student_name TEXT," +
                "user_id TEXT," +
                "user_type TEXT," +
                "Bus_id TEXT," +
                "Driver_id TEXT," +
                "Status TEXT," +
                "photo TEXT," +
                "In_Status TEXT," +
                "Out_Status TEXT," +
                "Latitude TEXT," +
                "Longitude TEXT," +
                "first_name TEXT," +
                "middle_name TEXT," +
                "last_name TEXT," +
                "AttendanceMarked TEXT DEFAULT not_sent," +
                "AttChanged TEXT DEFAULT 0," +
                "Trip_Type TEXT" +
                ")");
        // FuelHistory has an identical column list. id is its own text column, separate from the
        // autoincrement _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS FuelDetails(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "date TEXT," +
                "driver_id TEXT," +
                "amount_given TEXT," +
                "amount_spend TEXT," +
                "balance TEXT," +
                "invoice_doc TEXT," +
                "amount_for TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS AbsentStudents" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "student_id TEXT," +
                "student_name TEXT," +
                "in_status TEXT," +
                "out_status TEXT," +
                "status TEXT" +
                ")");
        // This table is kept by dropAllTables, so the same rule about new columns applies here as
        // for DRIVER_LOGIN.
        db.execSQL("CREATE TABLE IF NOT EXISTS DriverRoute" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "route_id TEXT," +
                "route_name TEXT," +
                "trip_type TEXT," +
                "start_time TEXT," +
                "end_time TEXT," +
                "bus_id TEXT," +
                "plate_number TEXT," +
                "name TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS FuelHistory(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "date TEXT," +
                "driver_id TEXT," +
                "amount_given TEXT," +
                "amount_spend TEXT," +
                "balance TEXT," +
                "invoice_doc TEXT," +
                "amount_for TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS language" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "selected_language TEXT," +
                "val TEXT" +
                ")");
        // This table holds four text columns for the pick and drop start and end times.
        db.execSQL("CREATE TABLE IF NOT EXISTS BusTimings" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Pick_Start TEXT," +
                "Pick_End TEXT," +
                "Drop_Start TEXT," +
                "Drop_End TEXT" +
                ")");
        // ArrivalStatus below has the same shape but spells its route column route_id, not
        // RouteId.
        db.execSQL("CREATE TABLE IF NOT EXISTS Trip_Status" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Date TEXT," +
                "Trip_type TEXT," +
                "RouteId TEXT," +
                "Status TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS ArrivalStatus" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Date TEXT," +
                "Trip_type TEXT," +
                "route_id TEXT," +
                "Status TEXT" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS DriverAttendance" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Date TEXT," +
                "DriverId TEXT," +
                "InTime TEXT," +
                "Status TEXT" +
                ")");

        // Each row pairs a time text with a Locationdetails text, whose format is not constrained
        // here.
        db.execSQL("CREATE TABLE IF NOT EXISTS BusLocationData" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "time TEXT," +
                "Locationdetails TEXT" +
                ")");
        // Each row pairs a StudId with a Status.
        db.execSQL("CREATE TABLE IF NOT EXISTS StutsChanged" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "StudId TEXT," +
                "Status TEXT" +
                ")");
    }

    /**
     * oldVersion and newVersion are not read, so an upgrade from any earlier version takes the
     * same path. Rows in every dropped table are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the tables (keeping login and route data) and recreate them
        dropAllTables(db);
        // After the drop, the IF NOT EXISTS clauses leave DRIVER_LOGIN and DriverRoute untouched
        // and recreate only the tables that were removed.
        onCreate(db);
    }

    /**
     * Removes every table listed in sqlite_master except three names, including tables that
     * onCreate does not define.
     */
    private void dropAllTables(SQLiteDatabase db) {
        // sqlite_master lists every schema object. Filtering on type='table' excludes indexes,
        // views and triggers.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        // All names are collected before any table is dropped, so the cursor over sqlite_master is
        // not being read while the schema changes.
        List<String> tableNames = new ArrayList<>();

        while (cursor.moveToNext()) {
            tableNames.add(cursor.getString(0));
        }

        for (String tableName : tableNames) {
            // sqlite_sequence is SQLite's internal store of AUTOINCREMENT counters and cannot be
            // dropped directly, so it is skipped. This keeps the saved counters of the two
            // retained tables. For example, the list [DRIVER_LOGIN, TRIP_TYPE, sqlite_sequence,
            // DriverRoute] drops only TRIP_TYPE. The comparisons are case-sensitive, so a table
            // stored as "driver_login" would be dropped.
            if (!tableName.equals("sqlite_sequence") && !tableName.equals("DRIVER_LOGIN")&&  !tableName.equals("DriverRoute")) {
                // The name is appended unquoted. This works for the names defined in onCreate,
                // none of which contain spaces or keywords.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }

        // The cursor is closed only after the loop finishes. From the end of collection until this
        // point it stays open but is no longer read.
        cursor.close();
    }
}
