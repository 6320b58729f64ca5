package app.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;

public class ServiceAlarmScheduler<T extends Service> {

    private static final int DEFAULT_INTERVAL_MS = 1000 * 60;

    private int alarmRequestCode = 99;

    public ServiceAlarmScheduler() {}

    public ServiceAlarmScheduler(int alarmRequestCode) {
        this.alarmRequestCode = alarmRequestCode;
    }

    private void scheduleAlarm(T service) {

        Intent alarmIntent = new Intent(service.getApplicationContext(), service.getClass());
        alarmIntent.setPackage(service.getPackageName());
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pi = PendingIntent.getService(service, alarmRequestCode, alarmIntent,
            PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) service.getSystemService(
            StringDecoder.decode("'3);7", '\u00c4', '\u0002'));

        int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
        alarmManager.set(alarmType, SystemClock.elapsedRealtime() + DEFAULT_INTERVAL_MS, pi);
    }

    public void start(T service) {
        scheduleAlarm(service);
    }

    public void restart(T service) {
        scheduleAlarm(service);
    }
}
