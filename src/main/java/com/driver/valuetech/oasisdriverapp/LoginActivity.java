/*
 * Lets a driver choose an interface language and sign in with a mobile number and password, then
 * loads that driver's routes before opening HomeActivity. In onCreate, a stored row in the
 * language table is applied with setLocale before the layout is inflated. If no row is stored, a
 * popup asks for a language, saves it and restarts the activity. On submit, the fields and
 * connectivity are checked and a Firebase token is required. Then send_login_details_to_server
 * runs postData, which fills DRIVER_LOGIN and sets response. On code "1", get_route_from_server
 * runs getRoutes, which reads DRIVER_ID from that table, so the two tasks must run in this order.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.commonclass.ApiCrypter;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.driver.valuetech.oasisdriverapp.libs.Jsonfunctions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authentication class
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Inputs for the mobile number and password; their text is copied into MOBILE_ENTERED and
     * PASSWORD_ENTERED when submit is pressed.
     */
    EditText edtMobileInUsrLogin,edtPasswordInUsrLogin;
    /**
     * The entered values are captured on the UI thread and read later by postData on a background
     * thread. response and response1 carry the login and route response codes from background work
     * to each task's onPostExecute. Both start as "", which falls through to the generic admin
     * alert.
     */
    String MOBILE_ENTERED,PASSWORD_ENTERED,response="",response1="";
    Button btnSubmitInUserLogin;
    CommonClass cc;
    /**
     * Opened once in onCreate and shared by the language, login and route code, including the
     * background tasks.
     */
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    Locale myLocale;
    /**
     * Holds the language popup so onRadioButtonClicked can dismiss it after a choice is saved.
     */
    AlertDialog dialog2;
    /**
     * Holds the same key text as the literal used to read the token from preferences in onCreate.
     */
    public static final String REG_ID = "regId";
    private static final String APP_VERSION = "appVersion";
    /**
     * Firebase registration token, read from preferences in onCreate or fetched from
     * FirebaseInstanceId while still null. The login request is only started once it is non-null.
     */
    String  DeviceID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must be open before the language query below, which runs before any layout
        // exists.
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc=new CommonClass(LoginActivity.this);
        // The stored language is applied before the layout is inflated, so its texts use it.
        final Cursor cursor=db.rawQuery("SELECT * FROM language",null);
        // A non-empty language table means a language was chosen earlier, and only its first row
        // is used. The popup appears only when the table is empty, so a first launch always asks
        // for a language.
        if(cursor.getCount()!=0) {
            cursor.moveToFirst();
            setLocale(cursor.getString(cursor.getColumnIndex("selected_language")));
            Log.e("val", cursor.getString(cursor.getColumnIndex("selected_language")));
        }else{
            showLangPopUp();
        }
        setContentView(R.layout.activity_login);
        edtMobileInUsrLogin=(EditText)findViewById(R.id.edtMobileInUsrLogin);
        edtPasswordInUsrLogin=(EditText)findViewById(R.id.edtPasswordInUsrLogin);
        btnSubmitInUserLogin=(Button)findViewById(R.id.btnSubmitInUserLogin);
        edtMobileInUsrLogin.requestFocus();

        /**
         * Get the stored Firebase registration id
         */
        try
        {
            if (TextUtils.isEmpty(""))
            {
                // Preferences file "ah_firebase" opened in mode 0. getString returns null when no
                // token has been saved, which leaves DeviceID null for the click handler to deal
                // with.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", 0);
                DeviceID = prefs.getString("regId", null);
                Log.e("RegisterActivity", "GCM RegId: " + DeviceID);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        /**
         * Check that the form fields are filled in before submitting to the server
         */

        btnSubmitInUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MOBILE_ENTERED=edtMobileInUsrLogin.getText().toString();
                PASSWORD_ENTERED=edtPasswordInUsrLogin.getText().toString();

                // Checks run in this order: connectivity, both fields blank, mobile blank,
                // password blank, token missing. The first failing check shows its message and
                // nothing is sent. For example, mobile "0501234567" with an empty password reaches
                // the third branch and shows enter_password.
                if (cc.isOnline()) {
                    if(MOBILE_ENTERED.equals("") && PASSWORD_ENTERED.equals("")) {
                        cc.showAlertWithTitle(getResources().getString(R.string.invalid_credentials), getResources().getString(R.string.enter_usn_pass));

                    }else if (MOBILE_ENTERED.equals("")) {
                        cc.showAlertWithTitle(getResources().getString(R.string.invalid_credentials), getResources().getString(R.string.enter_mobile_no));

                    }else if (PASSWORD_ENTERED.equals("")) {
                        cc.showAlertWithTitle(getResources().getString(R.string.invalid_credentials), getResources().getString(R.string.enter_password));

                    } else if(DeviceID == null){
                        Log.e("notyet","no");
                        DeviceID = FirebaseInstanceId.getInstance().getToken();
                        Log.e("No Devise id Yet",String.valueOf(DeviceID));
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_gcm), Toast.LENGTH_SHORT).show();
                    }else{
                        // A new task is created per valid click, because an AsyncTask instance can
                        // run only once. Its non-cancelable progress dialog covers the screen
                        // until the task ends.
                        new send_login_details_to_server().execute();
                    }

                } else {
                    cc.showAlertForInternet();
                }
            }
        });
    }

    /**
     * Call Api to check the login details entered so far
     */
    public void postData() throws JSONException {
        // Each attempt starts with no result, so a failed one is not read as the last one's.
        response = "";
        // Any exception in the request or digest steps is caught at the end. response then stays
        // "" unless it was already read.
        try{
            // A second attempt to get a token, for calls made while DeviceID is still null.
            if(DeviceID == null){
               DeviceID = FirebaseInstanceId.getInstance().getToken();
            }

            // The device's ANDROID_ID is sent alongside the token so the server receives both
            // identifiers with the login.
            String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
            ApiCrypter crypter = new ApiCrypter();
            Jsonfunctions jsonfunctions=new Jsonfunctions();
            // The logged text masks the password with asterisks and is used only for logging; the
            // real request is the form body on the next line.
            Log.e("url",Config.ip + "Driver_Login_Api/Login/Mobile/" + MOBILE_ENTERED + "/Password/***"+"/android_id/"+android_id+"/GCM_ID/"+DeviceID);
            // The password is encrypted with ApiCrypter and hex-encoded before it is placed in the
            // body, while the mobile number is sent as typed. A null result means no data came
            // back.
            String strJson=cc.sendPostData("Driver_Login_Api/Login/","Mobile=" + MOBILE_ENTERED + "&Password=" + ApiCrypter.bytesToHex(crypter.encrypt(PASSWORD_ENTERED))+"&android_id="+android_id+"&GCM_ID="+DeviceID);
            Log.e("xx",String.valueOf(strJson));
            if(strJson!=null) {
                try {
                    JSONObject dataObj = new JSONObject(strJson);
                    // The code is stored before branching so onPostExecute can choose its message.
                    // A missing "responsecode" key throws and is caught below, leaving response as
                    // "".
                    response = dataObj.getString("responsecode");
                    Log.e("res+", response);

                    if (dataObj.getString("responsecode").equals("1")) {
                        // Earlier driver and bus rows are removed first so that only this login's
                        // data remains. BUS is cleared here but not refilled.
                        db.delete("DRIVER_LOGIN", null, null);
                        db.delete("BUS", null, null);

                        JSONArray user_arr = dataObj.getJSONArray("result_arr");
                        // Each element of result_arr becomes one DRIVER_LOGIN row, while getRoutes
                        // later reads only the first row. If an element lacks a key, getString
                        // throws and the loop stops, keeping the rows already inserted.
                        for (int i = 0; i < user_arr.length(); i++) {

                            JSONObject c = user_arr.getJSONObject(i);


                            ContentValues cv = new ContentValues();
                            ContentValues cv1 = new ContentValues();

                            cv.put("USERNAME", MOBILE_ENTERED);
                            // Only a SHA-256 digest of the password is kept on the device.
                            cv.put("PASSWORD", ApiCrypter.bytesToHex(MessageDigest.getInstance("SHA-256").digest(PASSWORD_ENTERED.getBytes("UTF-8"))));
                            // Server fields are copied as strings under the column names that
                            // getRoutes and other screens query.
                            cv.put("DRIVER_NAME", c.getString("name"));
                            cv.put("DRIVER_ID", c.getString("driver_id"));
                            cv.put("SCHOOL", c.getString("school_location"));
                            cv.put("PHOTO", c.getString("photo"));
                            cv.put("SPEEDLIMIT", c.getString("speed_limit"));
                            cv.put("school_fence",c.getString("school_fence"));


                            Log.e("login test", "DRIVER_ID=" + cv.getAsString("DRIVER_ID"));
                            db.insert("DRIVER_LOGIN", null, cv);
                            Log.e("DriverDetails","Inserted");


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // With no body, response keeps the "" set at the start, so onPostExecute shows the
                // admin alert.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * AsyncTask for the above method execution
     */
    private class send_login_details_to_server extends AsyncTask<Void, Void, Void> {
        /**
         * Each task instance creates and dismisses its own progress dialog.
         */
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the form cannot be used again until
            // onPostExecute dismisses it.
            authProgressDialog=ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.Validating), true, false);
        }

        @Override
        protected Void doInBackground(Void... unused) {

            try{
                // postData does network I/O and database writes, so it runs off the UI thread. Its
                // result reaches onPostExecute only through the response field.
                postData();
            }catch(Exception e){e.printStackTrace();}
            return null;

        }
        @Override
        protected void onPostExecute(Void unused) {
            authProgressDialog.dismiss();

            try {
                // Routes are fetched only after a successful login, because getRoutes needs the
                // DRIVER_ID that postData just wrote. Code "2" asks the user to re-enter
                // credentials; any other value, such as "" after a network failure, shows the
                // admin alert.
                if (response.equals("1")) {

                    new get_route_from_server().execute();


                } else if (response.equals("2")) {
                    cc.showAlertWithTitle(getResources().getString(R.string.invalid_credentials), getResources().getString(R.string.re_enter_credentials));
                }else {
                    cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.Admin));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Function to set locale
     * */
    public void setLocale(String lang) {
        // The stored code is passed to Locale unchanged, for example "ar" becomes an Arabic
        // locale.
        myLocale = new Locale(lang);//Set Selected Locale
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Only views inflated after this call use the new locale. That is why onCreate calls this
        // before setContentView, and why a language change restarts the activity.
        res.updateConfiguration(conf, dm);//Update the config
    }


    /**
     * Pop Up Menu for Changing Language
     * */

    private void showLangPopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so the popup can only be closed by choosing a language.
        dialogBuilder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.language_popup, null);
        final RadioGroup radiogroup = (RadioGroup) dialogView.findViewById(R.id.radiogroup);
        final RadioButton english = (RadioButton) dialogView.findViewById(R.id.engCheck);
        final RadioButton arabic = (RadioButton) dialogView.findViewById(R.id.arabCheck);
        final RadioButton urdu = (RadioButton) dialogView.findViewById(R.id.urdCheck);
        final RadioButton hindi= (RadioButton) dialogView.findViewById(R.id.hindCheck);
        final RadioButton malayalam = (RadioButton) dialogView.findViewById(R.id.malCheck);
        final RadioButton tamil = (RadioButton) dialogView.findViewById(R.id.tamCheck);
        final RadioButton telugu = (RadioButton) dialogView.findViewById(R.id.telCheck);
        final RadioButton indonesian = (RadioButton) dialogView.findViewById(R.id.inCheck);

        // All eight buttons forward to onRadioButtonClicked, which picks a language by the clicked
        // view's id.
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);
            }
        });
        arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);

            }
        });
        urdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);

            }
        });
        hindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);

            }
        });
        malayalam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);

            }
        });
        tamil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);

            }
        });
        telugu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);

            }
        });
        indonesian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);

            }
        });
        dialogBuilder.setView(dialogView);

        // Kept in dialog2 so the click handler can dismiss it after saving the choice.
        dialog2 = dialogBuilder.create();
        dialog2.show();
    }



    public void onRadioButtonClicked(View view) {
        // A case acts only when its button reports checked after the click.
        boolean checked = ((RadioButton) view).isChecked();
        // Every case clears the language table so it holds a single row, then inserts the code,
        // applies it and dismisses the popup. It then starts a fresh LoginActivity and finishes
        // this one so the layout is inflated under the new locale. The new instance finds the row
        // and skips the popup.
        switch(view.getId()) {
            case R.id.engCheck:
                if (checked) {
                    db.delete("language", null, null);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("selected_language", "en");
                    db.insert("language", null, cv2);
                    Log.e("LanguageChanged","english");
                    setLocale("en");
                    dialog2.dismiss();
                    startActivity(new Intent(LoginActivity.this,LoginActivity.class));
                    finish();

                }
                break;
            case R.id.arabCheck:
                if (checked) {

                    db.delete("language", null, null);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("selected_language", "ar");
                    db.insert("language", null, cv2);

                    Log.e("LanguageChanged","arabic");
                    setLocale("ar");

                    dialog2.dismiss();
                    startActivity(new Intent(LoginActivity.this,LoginActivity.class));
                    finish();
                }
                break;
            case R.id.hindCheck:
                if (checked) {
                    db.delete("language", null, null);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("selected_language", "hin");
                    db.insert("language", null, cv2);
                    Log.e("LanguageChanged","hindi");
                    setLocale("hin");

                    dialog2.dismiss();
                    startActivity(new Intent(LoginActivity.this,LoginActivity.class));
                    finish();
                }
                break;
            case R.id.urdCheck:
                if(checked){
                    db.delete("language",null,null);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("selected_language","ur");
                    db.insert("language",null,cv2);
                    Log.e("LanguageChanged","urdu");
                    setLocale("urd");
                    dialog2.dismiss();
                    startActivity(new Intent(LoginActivity.this,LoginActivity.class));
                    finish();
                }
                break;
            case R.id.telCheck:
                if(checked){
                    db.delete("language",null,null);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("selected_language","tel");
                    db.insert("language",null,cv2);
                    Log.e("LanguageChanged","telugu");
                    setLocale("tel");
                    dialog2.dismiss();
                    startActivity(new Intent(LoginActivity.this,LoginActivity.class));
                    finish();
                }
                break;

            case R.id.malCheck:
                if(checked){
                    db.delete("language",null,null);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("selected_language","mal");
                    db.insert("language",null,cv2);
                    Log.e("LanguageChanged","malayalam");
                    setLocale("mal");
                    dialog2.dismiss();
                    startActivity(new Intent(LoginActivity.this,LoginActivity.class));
                    finish();
                }
                break;

            case R.id.tamCheck:
                if(checked){
                    db.delete("language",null,null);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("selected_language","tam");
                    db.insert("language",null,cv2);
                    Log.e("LanguageChanged","tamil");
                    setLocale("tam");
                    dialog2.dismiss();
                    startActivity(new Intent(LoginActivity.this,LoginActivity.class));
                    finish();
                }
                break;

            case R.id.inCheck:
                if(checked){
                    db.delete("language",null,null);
                    ContentValues cv2 = new ContentValues();
                    cv2.put("selected_language","in");
                    db.insert("language",null,cv2);
                    Log.e("LanguageChanged","in");
                    setLocale("in");
                    dialog2.dismiss();
                    startActivity(new Intent(LoginActivity.this,LoginActivity.class));
                    finish();
                }
                break;
        }
    }
    private void getRoutes()
    {
        // Stays "" when DRIVER_LOGIN is empty; the request path then ends in "driver_id/" with no
        // id.
        String driver_id="";
        Cursor cursor = db.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
        // Only the first driver row is used, matching the single login just stored by postData.
        if(cursor.getCount()!=0){
            cursor.moveToFirst();
            driver_id = cursor.getString(cursor.getColumnIndex("DRIVER_ID"));
        }

        try
        {
            Jsonfunctions jsonfunctions=new Jsonfunctions();
            Log.e("url",Config.ip + "GetRouteDetails_api/routeListForDriver/driver_id/"+driver_id);
            // GET request with the driver id placed in the URL path; a null result means no data
            // came back.
            String strJson=jsonfunctions.makeServiceCall(Config.ip + "GetRouteDetails_api/routeListForDriver/driver_id/"+driver_id, Jsonfunctions.GET);
            if(strJson!=null)
            {
                try {
                    JSONObject dataObj = new JSONObject(strJson);
                    // Old routes are deleted only after the body parses as JSON. If result_arr is
                    // then missing, the table is left empty and response1 keeps its previous
                    // value.
                    db.delete("DriverRoute",null,null);
                    JSONArray user_arr = dataObj.getJSONArray("result_arr");
                    // response1 is set before any rows are inserted. A key missing later in the
                    // loop still leaves this code in place, with only part of the routes stored.
                    response1 = dataObj.getString("responsecode");
                    for (int i = 0; i < user_arr.length(); i++)
                    {
                        JSONObject c = user_arr.getJSONObject(i);

                        ContentValues cv=new ContentValues();
                        // Each array element becomes one DriverRoute row, with values copied as
                        // strings under the same key names.
                        cv.put("route_id",c.getString("route_id"));
                        cv.put("route_name",c.getString("route_name"));
                        cv.put("trip_type",c.getString("trip_type"));
                        cv.put("start_time",c.getString("start_time"));
                        cv.put("end_time",c.getString("end_time"));
                        cv.put("bus_id",c.getString("bus_id"));
                        cv.put("plate_number",c.getString("plate_number"));
                        cv.put("name",c.getString("name"));

                        db.insert("DriverRoute", null, cv);
                        Log.e("DRIVER_ROUTE","Data Inserted");


                    }}
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slow_internet), getResources().getString(R.string.slow_internet));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Second step of sign-in, started only from send_login_details_to_server after a login code of
     * "1".
     */
    private class get_route_from_server extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            // Same blocking, non-cancelable dialog as the login step, shown while routes are
            // fetched.
            authProgressDialog=ProgressDialog.show(LoginActivity.this, "",
                    getResources().getString(R.string.Validating), true, false);
        }

        @Override
        protected Void doInBackground(Void... unused) {


            try{
                // getRoutes does network and database work, so it runs in the background. Its
                // outcome returns through response1.
                getRoutes();
            }catch(Exception e) {e.printStackTrace();}
            return null;

        }
        @Override
        protected void onPostExecute(Void unused) {
            authProgressDialog.dismiss();

            try {
                // On "1" the home screen opens and this activity is finished, so Back does not
                // return to the login form. The transition animation is applied after finish.
                if (response1.equals("1")) {
                    Intent loginAct = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(loginAct);
                    finish();
                    overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);

                } else if (response1.equals("2"))
                {
                    // Code "2" reuses the re-enter credentials message; any other value shows the
                    // admin alert.
                    cc.showAlertWithTitle(getResources().getString(R.string.invalid_credentials), getResources().getString(R.string.re_enter_credentials));
                }else {
                    cc.showAlertWithTitle(getResources().getString(R.string.Alert), getResources().getString(R.string.Admin));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
