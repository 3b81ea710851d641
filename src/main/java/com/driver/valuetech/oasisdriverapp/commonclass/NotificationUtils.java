/*
 * Posts the app's notifications on a single low-importance channel and reports whether the app has
 * a foreground activity. Both showNotificationMessage overloads end in the private show, which
 * registers the channel itself, so callers need not call createChannel first. The five-argument
 * overload downloads its picture on the calling thread before posting, so that thread waits for
 * the download. isAppIsInBackground is static and uses only the context passed to it.
 */
package com.driver.valuetech.oasisdriverapp.commonclass;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.driver.valuetech.oasisdriverapp.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Notifications of the app and whether it is in the foreground. */
public class NotificationUtils {

    /**
     * Id of the channel that every notification here is posted on; createChannel registers it
     * under the app's name.
     */
    public static final String CHANNEL_ID = "DriverServiceChannel";
    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /** Registers the app's notification channel; repeating it changes nothing. */
    public static void createChannel(Context context) {
        // Channels exist only from Android O; on older versions nothing is registered and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** True when no process of the app shows an activity in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; then no foreground process is found and the app
        // counts as in the background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process whose name equals the package name counts, so a separate process
                // named with a ":suffix" never makes the app foreground.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void showNotificationMessage(String title, String message, Intent intent, String imageUrl) {
        show(title, message, intent, null);
    }

    /** As above, with the picture at imageUrl (or the second address) when it can be loaded. */
    public void showNotificationMessage(String title, String message, Intent intent, String imageUrl, String imageUrl2) {
        Bitmap picture = null;
        // Tries imageUrl first, then imageUrl2. Once a picture has loaded, the second address is
        // skipped. Addresses that are null or don't start with "http" are never fetched.
        for (String url : new String[]{imageUrl, imageUrl2}) {
            if (picture == null && url != null && url.startsWith("http")) {
                // Any failure leaves picture null, including a stream that doesn't decode, for
                // which decodeStream returns null. The next address is then tried, or the
                // notification goes out without a picture.
                try (InputStream in = new URL(url).openStream()) {
                    picture = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    picture = null;
                }
            }
        }
        show(title, message, intent, picture);
    }

    /**
     * The notification id is the clock's millisecond count cut to an int, so a new notification
     * sits beside earlier ones rather than replacing them, unless two are posted in the same
     * millisecond.
     */
    private void show(String title, String message, Intent intent, Bitmap picture) {
        createChannel(context);
        // With request code 0 and FLAG_UPDATE_CURRENT, a new post overwrites the extras of the
        // pending intent that earlier notifications hold, whenever the intents match by filter.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(message)
                .setAutoCancel(true).setContentIntent(pending);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify((int) System.currentTimeMillis(), builder.build());
    }
}
