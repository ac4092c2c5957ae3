/*
 * Sends a message to LogHelper's log with a fixed prefix, writing "null value" in place of a null
 * message.
 */
package dalrato.conpds.utility;

import support_classes.LogHelper;

public class CLog {
    public static void log(String message) {
        LogHelper.appendLog("from CLOG" + (message != null ? message : "null value"));
    }
}
