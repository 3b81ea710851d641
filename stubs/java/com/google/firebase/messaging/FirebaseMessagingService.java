/*
 * Stand-in for Firebase Messaging (FirebaseMessagingService): the push service can't be had here,
 * so this is a plain Service; whoever delivers a message calls onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
