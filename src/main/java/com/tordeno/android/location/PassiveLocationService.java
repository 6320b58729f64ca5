package com.tordeno.android.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Before Android 8, the zone check run as a started service: it checks the last known fix
 * against the club's zones and stops.
 */
public class PassiveLocationService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager.getInstance().checkLastKnownLocation(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
