/*
 * Checks the device date at day precision and, when the date is invalid, asks the user to open the
 * system date settings. checkDate trims the current time to local midnight; if the controller
 * accepts it, checkDate stores it and notifies the callback, and otherwise it shows
 * DeviceTimeDialog with itself as the callback. onPositive starts the date settings for a result,
 * and the hosting activity must pass the request code to handleActivityResult so the check runs
 * again.
 */
package dalrato.conpds.utility;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.util.Calendar;

/**
 * DeviceTimeInteractor that interacting with DeviceTimeController to work with device time stored in database
 * and DeviceTimeDialog to show the user Device time settings screen.
 */
public class DeviceTimeInteractorImpl implements DeviceTimeInteractor, DeviceTimeDialog.Callback {

    private static final int REQUEST_CODE = 42;

    private final Activity activity;
    private final Callback callback;
    private DeviceTimeController controller;

    public DeviceTimeInteractorImpl(Activity activity, Callback callback) {
        this.controller = new DeviceTimeControllerImpl(activity);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void checkDate() {
        long now = extractTime(System.currentTimeMillis());
        if (controller.isTimeValid(now)) {
            controller.update(now);
            callback.timeHasUpdated();
        } else {
            new DeviceTimeDialog(activity).show(this);
        }
    }

    @Override
    public void handleActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE) {
            checkDate();
        }
    }

    @Override
    public void onPositive() {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Keeps only the local calendar day in the default time zone, so 15:42:07.123 becomes
     * 00:00:00.000 of the same day.
     */
    private long extractTime(long full) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(full);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
