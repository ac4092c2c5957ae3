/*
 * Formats "<location> exception : <message>" or "<location> error : <message>". For example,
 * ("Upload", new IOException("timeout")) gives "Upload exception : timeout", and a null message
 * appears as "null". The toastAndLog methods show that text through ToastHelper.doInUIThread and
 * append it to the log with a source prefix.
 */
package support_classes;

import android.content.Context;

public class MessageBuilder {
    public static String exceptMessage(String locMsg, Exception exc) {
        return locMsg + " exception : " + exc.getMessage();

    }

    public static String errorMessage(String locMsg, Error err) {
        return locMsg + " error : " + err.getMessage();

    }

    public static void toastAndLogExc(String locMsg, Exception e, Context from_context) {
        String msgText = MessageBuilder.exceptMessage(locMsg, e);
        ToastHelper.doInUIThread(msgText, from_context);
        LogHelper.appendLog("From message builder (exception) : " + msgText);
    }

    public static void toastAndLogError(String locMsg, Error err, Context from_context) {
        String msgText = MessageBuilder.errorMessage(locMsg, err);
        ToastHelper.doInUIThread(msgText, from_context);
        LogHelper.appendLog("From message builder (error) : " + msgText);
    }
}
