package support_classes;

import dalrato.conpds.doc.EvLog;

/**
 * Appends lines to the app log through EvLog. Called from any thread; a logging failure is
 * swallowed so it never reaches the caller.
 */
public class LogHelper {

    public static void appendLog(String message) {
        try {
            EvLog.d(message);
        } catch (Exception ignored) {
        }
    }

    public static void appendCameraLog(String message) {
        try {
            EvLog.camera(message);
        } catch (Exception ignored) {
        }
    }

    public static void appendDeviceIDCreationLog(String message) {
        try {
            EvLog.d(message);
        } catch (Exception ignored) {
        }
    }
}
