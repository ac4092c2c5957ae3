/*
 * Builds a comma-separated User-Agent value from an app flavor name, the version name, the fixed
 * text 'Android', the OS release, a tablet or phone type, a device name from ExifWriter, and the
 * GPS provider state. Each part except the OS release and the device name falls back to fixed text
 * when its lookup fails.
 */
package dalrato.conpds.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;

import enums.Flavor;

import functionality.exif_helper.ExifWriter;

import dalrato.conpds.R;

public class UserAgentUtility {

    private Context context;

    public UserAgentUtility(Context context) {
        this.context = context;
    }

    /**
     * User-Agent: technologyApp + version + OSType (Android)
     * + OSVersion + DeviceType (Phone) + phone type
     * + status of geolocalization for this application
     */

    public String getUserAgentValue() {
        // The parts are joined by ', ' in a fixed order, and the value ends with 'GPS ON' or 'GPS
        // OFF'.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getAppVersionName()).append(", ")
                .append(getVersionNumber()).append(", ")
                .append("Android").append(", ")
                .append(getOSVersion()).append(", ")
                .append(getDeviceType()).append(", ")
                .append(ExifWriter.getDeviceName()).append(", ")
                .append(getGPSStatus());

        return stringBuffer.toString();
    }

    private static String getAppVersionName() {
        String appVersionName = "Unknown app version";

        // Compares the literal 'conpds' with each Flavor constant in turn; the first equal one
        // picks the name, and if none is equal the unknown text stays.
        if ("conpds".equals(Flavor.CONPDS)) {
            appVersionName = "ConPDS Core";
        } else if ("conpds".equals(Flavor.APMTERMINALS)) {
            appVersionName = "ConPDS APMT";
        } else if ("conpds".equals(Flavor.MAERSK)) {
            appVersionName = "ConPDS Maersk Line";
        }

        return appVersionName;
    }

    private String getVersionNumber() {
        String nVersionNumber;
        try {
            // Reads the versionName of this app's own package; a failed lookup returns fixed text
            // instead.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            nVersionNumber = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown version number";
        }

        return nVersionNumber;
    }

    private String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getDeviceType() {

        String nDeviceName = "Unspecified device type";

        try {
            // A missing isTablet resource throws NotFoundException and keeps the unspecified text.
            boolean bIsTabletDevice = context.getResources().getBoolean(R.bool.isTablet);
            if (bIsTabletDevice) {
                nDeviceName = "Tablet";
            } else {
                nDeviceName = "Phone";
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return nDeviceName;
        }

        return nDeviceName;
    }

    private String getGPSStatus() {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // Only GPS_PROVIDER counts, so network-only location reports GPS OFF; any exception,
            // such as one from a null LocationManager, also gives GPS OFF.
            if (locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return "GPS ON";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "GPS OFF";
    }
}
