package com.milelia.musicplayer.streamplayer.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by HDApplication below API 26, so the app process counts as running a service while
 * it lives. It does no work and is not restarted if the process is killed.
 */
public final class AppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
