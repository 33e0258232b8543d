package com.zenlalio.game;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The counterpart service SmtServService binds after start, starts every hour and restarts when it
 * is destroyed; it keeps running (sticky) and answers binds.
 */
public class SmtCntService extends Service {
    private final IBinder binder = new ISmtCntComp.Stub() {
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
