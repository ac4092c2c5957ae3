/*
 * Reacts to a broadcast by acquiring a wake lock that turns the screen on dimly, calling the
 * PowerCallback given at construction, then releasing the lock, so the callback runs with the
 * screen awake. It also holds a helper that schedules MainActivity through AlarmManager.
 */
package functionality.power_button_press_processing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import dalrato.conpds.MainActivity;

public class WakeReceiver extends BroadcastReceiver {

    private PowerCallback callback;
    /**
     * Replaced by a new lock on every broadcast.
     */
    private PowerManager.WakeLock wakeLock;

    public WakeReceiver(PowerCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; ON_AFTER_RELEASE restarts the
        // user-activity timer at release, so the screen stays lit a while after the callback.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TEST");
        wakeLock.acquire();

        this.callback.powerButtonWasPressed();
        // Released only after the callback returns.
        wakeLock.release();

    }

    /**
     * A trigger time of 1 ms elapsed since boot is already past, so the alarm fires at once and
     * starts MainActivity.
     */
    private void sendIntent(Context context) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, MainActivity.class);

        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1L, pi);
    }


    public interface PowerCallback {
        public void powerButtonWasPressed();
    }
}
