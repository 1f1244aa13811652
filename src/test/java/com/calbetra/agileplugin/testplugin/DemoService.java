package com.calbetra.agileplugin.testplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service of the test plug-in; it is declared only in the plug-in's manifest.
 */
public class DemoService extends Service {
    public static volatile Intent started;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = intent;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
