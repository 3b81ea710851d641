package com.driver.valuetech.oasisdriverapp.commonclass;

import android.os.Environment;

/**
 * The app's settings and the state its screens and services share. Strings that the code
 * compares with equals start as "", never null.
 */
public class Config {

    /** Base URL of the school's transport server; ends with "/". */
    public static String ip = "http://localhost:8080/";
    public static String driver_image_ip = ip + "uploads/driver/";
    public static String student_image_ip = ip + "uploads/student/";
    /** Directions web service that libs.DirectionFinder asks. */
    public static String directions_ip = ip + "maps/api/directions/json";

    /** Folder of the downloaded student photos; its parent exists, HomeActivity makes the folder. */
    public static String ImgPath = Environment.getExternalStorageDirectory() + "/DriverStudentImages/";

    /** Password that guards reset and logout. */
    public static String Password = "4321";
    /** Text of the school's QR code. */
    public static String QrCode = "SCHOOL-BUS-ARRIVAL";
    /** Metres: a stop counts as reached within this distance. */
    public static int checkdistance = 100;
    /** Metres: the school counts as reached within this distance. */
    public static int checkSchoolDistance = 200;

    public static String CurrentLat = "";
    public static String CurrentLong = "";
    public static String PreviousLat = "";
    public static String PreviousLong = "";
    /** One-based stop_number of the current stop. */
    public static int Current_Student = 0;
    public static boolean firstAlertFlag = false;
    /** "Manual" on the manual trip screen, "MapScreen" on the trip map, "" elsewhere. */
    public static String ScreenType = "";
    public static String GoogleMapScreen = "false";
    public static String School_Location = "false";
    public static String Matrix = "";
    public static int Morning_Student = 0;
    public static int TotalStudents = 0;
}
