/*
 * Sends each message both to logcat and, at INFO level, to the java.util.logging global logger,
 * which CustomLogger points at the log file. Until CustomLogger.setup has run, a message reaches
 * only logcat and whatever handlers the logger already has. d, s, crash and camera behave
 * identically under the "evlog" tag. u uses the upload tag in logcat and prefixes the file line
 * with "tg-upl: ".
 */
package dalrato.conpds.doc;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class EvLog {

    public static final String TAG = "evlog";
    public static final String TAG_UPLOAD_FAILURES = "tg-upl";
    private static final Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    public static void d(String message) {
        Log.d(TAG, message);
        appendLogByFileName(message);
    }

    public static void s(String message) {
        Log.d(TAG, message);
        appendLogByFileName(message);
    }

    public static void crash(String message) {
        Log.d(TAG, message);
        appendLogByFileName(message);
    }

    public static void camera(String message) {
        Log.d(TAG, message);
        appendLogByFileName(message);
    }

    public static void appendLogByFileName(String text) {
        logger.info(text);
    }

    private static String getTimeStamp() {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd_HH:mm:ss");
        final Date currentDate = new Date();
        return formatter.format(currentDate);
    }

    public static void u(String message) {
        Log.d(TAG_UPLOAD_FAILURES, message);
        appendLogByFileName("tg-upl: " + message);
    }

    /**
     * Formats with String.format, so params must match the format's specifiers or formatting
     * throws before anything is logged.
     */
    public static void u(String format, Object... params) {
        u(String.format(format, params));
    }
}
