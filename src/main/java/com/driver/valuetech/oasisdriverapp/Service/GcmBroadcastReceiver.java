package com.driver.valuetech.oasisdriverapp.Service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Passes every received push intent to MyFirebaseMessagingService, holding a wake lock so the
 * device stays awake until the service starts.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        // Explicitly specify that MyFirebaseMessagingService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                MyFirebaseMessagingService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success to the sender of the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
