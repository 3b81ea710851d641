package com.driver.valuetech.oasisdriverapp.libs;

import android.util.Log;

import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking calls to the transport server, made from worker threads. */
public class Jsonfunctions {

    public static final int GET = 1;

    /**
     * Requests the full url (method GET, the only one the app uses) and returns the body, or null
     * on any failure. It throws nothing.
     */
    public String makeServiceCall(String url, int method) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod("GET");
            if (con.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                return CommonClass.readAll(in);
            }
        } catch (Throwable e) {
            Log.e("ServiceHandler", "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
