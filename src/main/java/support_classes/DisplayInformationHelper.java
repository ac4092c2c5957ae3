/*
 * Writes the device's screen size class, pixel dimensions and density bucket to the app log
 * through LogHelper.appendLog, one line each. The context must be an Activity, because its window
 * manager supplies the display metrics.
 */
package support_classes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DisplayInformationHelper {

    public static void logDisplayInformation(Context c){
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits, so the other
        // layout flags in the field do not affect the comparisons.
        if ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            LogHelper.appendLog("Large screen");
        } else if ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            LogHelper.appendLog("Normal sized screen");
        } else if ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL) {
            LogHelper.appendLog("Small sized screen");
        } else if ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            LogHelper.appendLog("XLarge sized screen");
        } else {
            // Reached for SCREENLAYOUT_SIZE_UNDEFINED or any size value not matched above.
            LogHelper.appendLog("Screen size is neither large, normal or small");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // Throws ClassCastException for a context that is not an Activity, such as the application
        // context.
        Activity activity = (Activity) c;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        LogHelper.appendLog("height : " + Integer.toString(height) + " and width " + Integer.toString(width));

        // Density is compared with the framework buckets low 120, medium 160 and high 240 dpi. For
        // example, 320 logs as bigger than high, 213 falls between medium and high, and 100
        // reaches the final else.
        if (density == DisplayMetrics.DENSITY_HIGH) {
            LogHelper.appendLog("DENSITY_HIGH... Density is " + String.valueOf(density));
        } else if (density > DisplayMetrics.DENSITY_HIGH) {
            LogHelper.appendLog("DENSITY IS BIGGER THAN HIGH... Density is " + String.valueOf(density));
        } else if (density < DisplayMetrics.DENSITY_HIGH && density > DisplayMetrics.DENSITY_MEDIUM){
            LogHelper.appendLog("DENSITY IS NEITHER HIGH AND MEDIUM... Density is " + String.valueOf(density));
        } else if(density == DisplayMetrics.DENSITY_MEDIUM){
            LogHelper.appendLog("DENSITY_MEDIUM... Density is " + String.valueOf(density));
        } else if(density < DisplayMetrics.DENSITY_MEDIUM && density > DisplayMetrics.DENSITY_LOW){
            LogHelper.appendLog("DENSITY IS NEITHER MEDIUM AND LOW... Density is " + String.valueOf(density));
        } else if(density == DisplayMetrics.DENSITY_LOW){
            LogHelper.appendLog("DENSITY_LOW... Density is " + String.valueOf(density));
        } else {
            // Only densities below DENSITY_LOW reach here, since every value from 120 up is
            // handled above.
            LogHelper.appendLog("Density is neither HIGH, MEDIUM OR LOW.  Density is " + String.valueOf(density));
        }

    }
}
