package com.driver.valuetech.oasisdriverapp.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.driver.valuetech.oasisdriverapp.R;

/**
 * Over-speed alarm: started by the location service when the bus passes the driver's speed
 * limit, it plays the beep in a loop until it is stopped.
 */
public class OverSpeedMusicService extends Service {

    MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.beep);
            player.setLooping(true);
            player.start();
        }
        // A killed alarm is not replayed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
