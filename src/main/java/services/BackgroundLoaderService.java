package services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import support_classes.SharedPreferencesHelper;

/**
 * Keeps a repeating alarm that fires RepeatingAlarmReceiver, which runs the upload pass. Stopping
 * the service cancels the alarm.
 */
public class BackgroundLoaderService extends Service {
    /**
     * Int extra with a new uploading interval in ms.
     */
    public static String ACTION = "uploading-interval-action";
    /**
     * Default-preferences int: uploading interval in ms.
     */
    public static String PREFERENCE_UPLOADING_INTERVAL = "pref-uploading-interval";
    /**
     * Default-preferences int: consecutive failed logins.
     */
    public static String PREFERENCE_FAILED_UPLOADS_NUMBER = "pref-failed-uploads-number";

    /**
     * Stores a new interval if the intent carries one, then (re)schedules the alarm with the stored
     * interval; the first alarm fires one interval from now.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(ACTION)) {
            SharedPreferencesHelper.setFailedUploadsInterval(intent.getIntExtra(ACTION, 0), this);
        }
        long interval = SharedPreferencesHelper.getUploadingAlarmManagerInterval(this);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, alarmIntent());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private PendingIntent alarmIntent() {
        return PendingIntent.getBroadcast(this, 0, new Intent(this, RepeatingAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
