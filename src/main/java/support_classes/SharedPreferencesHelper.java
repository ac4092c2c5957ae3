/*
 * Reads and writes settings in two separate stores. The default shared preferences hold zoom
 * values, generic text and numbers, the upload interval, the failed-upload count and
 * string-encoded settings. The private store named MyApplication.SHARED_NAME holds the session
 * image set, the device id and the log name. A key written in one store cannot be read from the
 * other. Most writes use commit, which is synchronous; the device id and log name use apply, which
 * is asynchronous.
 */
package support_classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import services.BackgroundLoaderService;

import dalrato.conpds.doc.MyApplication;

public class SharedPreferencesHelper {
    /**
     * Default for loadNumberFromPreferences, so a missing key reads as 1, not 0.
     */
    private static final int EMPTY_NUMBER = 1;
    private static final String EMPTY_VALUE = "";
    private static final String LOG_NAME = "pref-log-name";
    private static final String PREF_DEVICE_ID = "pref-device-id";
    public static final String ZOOM_FLOAT_VALUE_FOR_FRONT_CAMERA = "zoom-float-front-val";
    public static final String ZOOM_FLOAT_VALUE_FOR_BACK_CAMERA  = "zoom-float-back-val";
    public static final String ZOOM_VALUE_FOR_FRONT_CAMERA = "zoom-front-val";
    public static final String ZOOM_VALUE_FOR_BACK_CAMERA  = "zoom-back-val";

    /**
     * Saved float zoom values are read back by the getters below, which default to 0.0f when
     * nothing was stored.
     */
    public static void saveZoomFloatValueForForFrontCamera(float val, Context context) {
        SharedPreferencesHelper.saveFloatInPreferences(val, context, SharedPreferencesHelper.ZOOM_FLOAT_VALUE_FOR_FRONT_CAMERA);
    }
    public static void saveZoomFloatValueForForBackCamera(float val, Context context) {
        SharedPreferencesHelper.saveFloatInPreferences(val, context, SharedPreferencesHelper.ZOOM_FLOAT_VALUE_FOR_BACK_CAMERA);
    }
    public static float getZoomFloatValueForFrontCamera(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(SharedPreferencesHelper.ZOOM_FLOAT_VALUE_FOR_FRONT_CAMERA, 0.0f);
    }
    public static float getZoomFloatValueForBackCamera(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(SharedPreferencesHelper.ZOOM_FLOAT_VALUE_FOR_BACK_CAMERA, 0.0f);
    }

    /**
     * Integer zoom values use their own keys, separate from the float keys, and default to 0.
     */
    public static void saveZoomValueForForFrontCamera(int val, Context context) {
        SharedPreferencesHelper.saveIntegerInPreferences(val, context, SharedPreferencesHelper.ZOOM_VALUE_FOR_FRONT_CAMERA);
    }

    public static void saveZoomValueForForBackCamera(int val, Context context) {
        SharedPreferencesHelper.saveIntegerInPreferences(val, context, SharedPreferencesHelper.ZOOM_VALUE_FOR_BACK_CAMERA);
    }

    public static int getZoomValueForFrontCamera(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SharedPreferencesHelper.ZOOM_VALUE_FOR_FRONT_CAMERA, 0);
    }

    public static int getZoomValueForBackCamera(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SharedPreferencesHelper.ZOOM_VALUE_FOR_BACK_CAMERA, 0);
    }


    public static void saveTextInPreferences(String text_to_save, Context context, String key) {
        SharedPreferences.Editor oEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        oEditor.putString(key, text_to_save);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        oEditor.commit();
    }

    public static void saveIntegerInPreferences(Integer text_to_save, Context context, String key) {
        SharedPreferences.Editor oEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The Integer is unboxed here, so a null value throws NullPointerException.
        oEditor.putInt(key, text_to_save);
        oEditor.commit();
    }

    public static void saveFloatInPreferences(Float text_to_save, Context context, String key) {
        SharedPreferences.Editor oEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        oEditor.putFloat(key, text_to_save);
        oEditor.commit();
    }

    public static String loadTextFromPreferences(String key, Context context) {
        SharedPreferences oPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return oPrefs.getString(key, SharedPreferencesHelper.EMPTY_VALUE);
    }

    public static Integer loadNumberFromPreferences(String key, Context context) {
        SharedPreferences oPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // getInt throws ClassCastException if this key was stored as another type, such as a
        // String.
        return oPrefs.getInt(key, SharedPreferencesHelper.EMPTY_NUMBER);
    }


    public static Integer getUploadingAlarmManagerInterval(Context context) {
        SharedPreferences oPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 60,000 ms (1000 * 60), that is one minute, until setFailedUploadsInterval
        // stores a value.
        return oPrefs.getInt(BackgroundLoaderService.PREFERENCE_UPLOADING_INTERVAL, 1000 * 60);
    }

    public static Integer getFailedUploadsNumber(Context context) {
        SharedPreferences oPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return oPrefs.getInt(BackgroundLoaderService.PREFERENCE_FAILED_UPLOADS_NUMBER, 0);
    }

    public static void setFailedUploadsNumber(int failedNum, Context context) {
        saveIntegerInPreferences(failedNum, context, BackgroundLoaderService.PREFERENCE_FAILED_UPLOADS_NUMBER);
        Log.d("tagUpload", "failed uploads saved : " + failedNum);
    }

    public static void setFailedUploadsInterval(int interValInMillisecond, Context context) {
        saveIntegerInPreferences(interValInMillisecond, context, BackgroundLoaderService.PREFERENCE_UPLOADING_INTERVAL);
        Log.d("tagUpload", "failed uploads interval saved : " + interValInMillisecond);
    }

    /**
     * The setting is stored as text and parsed. For example, "3" gives 3, and "" (stored or as
     * default) gives 0. Non-numeric text throws NumberFormatException, as does a missing key with
     * a null default, because parseInt(null) is reached.
     */
    public static int getPreferenceByName(String nameOfPref, String defaultValue, Context context) {
        SharedPreferences oPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedServerLocale = oPrefs.getString(nameOfPref, defaultValue);

        if ("".equals(selectedServerLocale)) return 0;
        return Integer.parseInt(selectedServerLocale);
    }

    public static void saveSetString(Context ctx, Set<String> value) {
        SharedPreferences.Editor oEditor = SharedPreferencesHelper.getSharedPrefs(ctx).edit();
        // Stored under MyApplication.LAST_SESSION_IMAGES in the private store. Android requires
        // that the Set returned by getStringSet not be modified, so callers should copy it before
        // changing it.
        oEditor.putStringSet(MyApplication.LAST_SESSION_IMAGES, value).commit();
    }

    public static Set<String> getSetString(Context ctx) {
        return SharedPreferencesHelper.getSharedPrefs(ctx).getStringSet(MyApplication.LAST_SESSION_IMAGES, new HashSet<String>());
    }

    public static void deleteSetString(Context ctx, String key_setString) {
        SharedPreferences.Editor oEditor = SharedPreferencesHelper.getSharedPrefs(ctx).edit();
        // Removes whatever key is given from the private store, not only the session image set.
        oEditor.remove(key_setString).commit();
    }

    private static SharedPreferences getSharedPrefs(Context context){
        return context.getSharedPreferences(MyApplication.SHARED_NAME , Context.MODE_PRIVATE);
    }

    public static void putDeviceId(Context context, String device_id) {
        // apply persists asynchronously. getDeviceId returns null until a value has been stored.
        SharedPreferencesHelper.getSharedPrefs(context).edit().putString(PREF_DEVICE_ID, device_id).apply();
    }

    public static String getDeviceId(Context context) {
        return SharedPreferencesHelper.getSharedPrefs(context).getString(PREF_DEVICE_ID, null);
    }

    /**
     * Unlike the other members, the log-name accessors are instance methods, so they need a
     * SharedPreferencesHelper object.
     */
    public String getLogName(Context context) {
        return SharedPreferencesHelper.getSharedPrefs(context).getString(LOG_NAME, null);
    }

    public void setLogName(Context context, String logName) {
        SharedPreferencesHelper.getSharedPrefs(context).edit().putString(LOG_NAME, logName).apply();
    }


}
