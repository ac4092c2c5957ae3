/*
 * Keeps one stored LocalTime record through an ORMLite DAO and uses it to judge whether the device
 * date has moved backwards. isTimeValid accepts any time when the network is up and automatic time
 * is on. Otherwise it accepts a time no earlier than the stored one. update writes the given time
 * into the first record and creates that record when none exists.
 */
package dalrato.conpds.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import database.DatabaseHelper;
import database.LocalTime;

import support_classes.NetworkHelper;

class DeviceTimeControllerImpl implements DeviceTimeController {

    private Context c;
    private RuntimeExceptionDao<LocalTime, Integer> localTimeDao;

    DeviceTimeControllerImpl(Context c) {
        this.c = c;
        localTimeDao = DatabaseHelper.get(c).getLocalTimeDao();
    }

    /**
     * Reads AUTO_TIME from Settings.System before API 17 and from Settings.Global after that; a
     * missing setting counts as off.
     */
    public static boolean isTimeAutomatic(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return android.provider.Settings.System.getInt(c.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0) == 1;
        } else {
            return android.provider.Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        }
    }

    @Override
    public void update(final long now) {
        LocalTime time;
        try {
            // With an empty table, queryForFirst returns null, so setTime throws and the catch
            // creates the record.
            time = localTimeDao.queryForFirst(localTimeDao.queryBuilder().prepare());
            time.setTime(now);
        } catch (Exception e) {
            // no stored time yet, create a new record
            time = new LocalTime(now);
        }
        localTimeDao.createOrUpdate(time);
    }

    @Override
    public boolean isTimeValid(long now) {
        try {
            if (NetworkHelper.isNetworkConnected(c) && isTimeAutomatic(c))
                return true;

            LocalTime time = localTimeDao.queryForFirst(localTimeDao.queryBuilder().prepare());

            // No stored time counts as valid. With a stored midnight D, a check for D or later
            // passes and one for the day before fails; any exception also gives false.
            return time == null || time.time() <= now;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
