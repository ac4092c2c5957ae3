package functionality.cache_device_id_functionality;

import android.content.Context;

import database.DatabaseHelper;

import java.sql.SQLException;

/* class : DataBaseHistoryChecker
* -----------------------------------------------------------------
* This class is used to check whether data base was previously used.
* It is decided based on the number of app info records.
 */
public class DataBaseHistoryChecker {
    /* Fields */

    // This is a context of activity, which will use CacheDeviceIdProcessor
    private Context context;

    /* Constructor */
    public DataBaseHistoryChecker(Context context) {
        this.context = context;
    }
    // method isDataBaseWasUsed
    // -----------------------------------------------------------------
    // Returns true if the app info table holds any records.
    // Returns false if it is empty or the query fails.
    // -----------------------------------------------------------------
    public boolean isDataBaseWasUsed() {
        DatabaseHelper databaseHelper = DatabaseHelper.get(context);
        long v = 0;
        try {
            v = databaseHelper.getAppInfoDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return v != 0;
    }
}
