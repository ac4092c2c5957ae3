package com.splunk.mint;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Splunk MINT crash-reporting SDK, which no registry serves. It keeps the two
 * static calls the app makes and writes them to the Android log instead of a remote service.
 */
public class Mint {
    private static final String TAG = "Mint";

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i(TAG, "Session started for " + application.getPackageName());
    }

    public static void logException(Exception e) {
        Log.e(TAG, "Exception reported", e);
    }
}
