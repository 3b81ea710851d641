package com.driver.valuetech.oasisdriverapp.commonclass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.driver.valuetech.oasisdriverapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by the screens and services: connectivity, alerts, the GPS prompt, posts to the
 * transport server and photo resizing.
 */
public class CommonClass {

    private static Context appContext;
    private final Context context;

    public CommonClass(Context context) {
        this.context = context;
        appContext = context.getApplicationContext();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** May be called from a worker thread: the dialog is shown on the main thread. */
    public void showAlertWithTitle(final String title, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                            .setIcon(R.mipmap.alert)
                            .setPositiveButton(R.string.ok, null).show();
                }
            }
        });
    }

    /** An alert that only its OK closes, and OK runs the retry: each new attempt is the driver's. */
    public void showRetryAlert(String message, final Runnable retry) {
        new AlertDialog.Builder(context).setTitle(R.string.Alert).setMessage(message)
                .setIcon(R.mipmap.alert).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retry.run();
                    }
                }).show();
    }

    public void showAlertForInternet() {
        showAlertWithTitle(context.getString(R.string.Alert), context.getString(R.string.no_internet));
    }

    public void showGPSSettingsAlert() {
        new AlertDialog.Builder(context).setTitle(R.string.Alert).setMessage(R.string.on_gps)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Form POST of the already encoded body to Config.ip + path; the reply, or null on any failure. */
    public String sendPostData(String path, String body) {
        return request(Config.ip + path, "application/x-www-form-urlencoded", body);
    }

    /** JSON POST to Config.ip + path; the reply, or null on any failure. */
    public String oKHttpPost(String path, String json) {
        return request(Config.ip + path, "application/json; charset=utf-8", json);
    }

    /**
     * One blocking exchange with the server: a POST of the body when there is one, else a GET.
     * Returns the reply, or null on any failure; it throws nothing.
     */
    public static String request(String url, String type, String body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            if (body != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", type);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            if (con.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e("CommonClass", url + " failed: " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /** Path of a width x height copy of the image, made once in the cache; the given path when it can't be made. */
    public String resizeImage(String path, int width, int height) {
        File source = new File(path);
        File copy = new File(context.getCacheDir(), width + "x" + height + "_" + source.getName());
        if (copy.exists() && copy.lastModified() >= source.lastModified()) {
            return copy.getPath();
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            return path;
        }
        try (OutputStream out = new FileOutputStream(copy)) {
            Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            return copy.getPath();
        } catch (Exception e) {
            return path;
        }
    }
}
