/*
 * Writes capture metadata into a photo's EXIF header through the support ExifInterface.
 * getExifInfoItem builds an ExifInfoItem holding the OCR flag and, when the application has a
 * current location, GPS values converted by dec2DMS. The caller can then add the container,
 * confidence and comments. writeExifDataFromInfoItem opens the image at imagePath, sets the model,
 * Make and GPS tags, and packs device id, app version, IPv4 address and recognition results into
 * one user-comment string. The only instance state is versionName, which is refreshed on each
 * write.
 */
package functionality.exif_helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import functionality.cache_device_id_functionality.CacheDeviceIdProcessor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

import support_classes.StringHelper;

import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;

public class ExifWriter {

    /**
     * Set in the Make tag only for OCR photos; other photos keep whatever Make they already had.
     */
    private static final String EXIF_MAKE_TAG_VALUE_FOR_IMAGES_USED_OCR = "OCR";
    private String versionName;

    public ExifInfoItem getExifInfoItem(boolean isOCR) throws IOException {
        ExifInfoItem item = new ExifInfoItem();
        if (isOCR) {
            item.setIsTagMakeNeed(true);
        }
        if (MyApplication.currentLocation != null) {
            Location loc = MyApplication.currentLocation;
            item.setAttributeGPSLatitude(dec2DMS(loc.getLatitude()));
            item.setAttributeGPSLongitude(dec2DMS(loc.getLongitude()));
            // A coordinate of exactly zero gets S or W. dec2DMS drops the sign, so the hemisphere
            // letter alone carries it.
            if (loc.getLatitude() > 0) {
                item.setAttributeGPSLatitudeRef("N");
            } else {
                item.setAttributeGPSLatitudeRef("S");
            }
            if (loc.getLongitude() > 0) {
                item.setAttributeGPSLongitudeRef("E");
            } else {
                item.setAttributeGPSLongitudeRef("W");
            }
        }
        return item;
    }

    public void writeExifDataFromInfoItem(File file, ExifInfoItem item, String imagePath, Context context) throws IOException {
        try {
            PackageInfo pInfo;
            // If the package lookup fails, versionName keeps its value from an earlier call on
            // this instance, or null the first time, and that value is written as text.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String deviceId = new CacheDeviceIdProcessor(context).getDeviceID();
        String deviceName = getDeviceName();
        String ipField = getIPAddress(true);
        File imageFile = new File(imagePath);
        ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
        exifInterface.setAttribute(ExifInterface.TAG_MODEL, deviceName);
        String deviceIdField = "Device id : " + deviceId;
        String versionNameField = "Version name : " + versionName;
        // getIPAddress returns an empty string when no address is found or an error occurs, so
        // that case is written as undefined.
        if (ipField == null || ipField.equals("")) ipField = "IpV4 : " + "undefined";
        else ipField = "IpV4 : " + ipField;

        String useOcr = "";
        if (item.isTagMakeNeed()) {
            useOcr = "OCR";
        } else {
            useOcr = "Additional";
        }

        String containerField =  "RecogContainer : " + item.getRecognizedContainer();
        String confidenceField = "Confidence : " + item.getConfidence();

        StringBuilder builder = new StringBuilder();
        // Fields are joined with " | ". An OCR photo gives, for example, "Device id : D | Version
        // name : V | OCR Version : … | IpV4 : A | RecogContainer : C | Confidence : 0.9 |
        // PhotoType : OCR". A null container or confidence shows as the text null.
        builder.append(deviceIdField)
                .append(" | ")
                .append(versionNameField)
                .append(" | ")
                .append("OCR Version : 2020.3")
                .append(" | ")
                .append(ipField)
                .append(" | ").append(containerField);
        // Confidence appears only for OCR photos and Comments only when non-empty; PhotoType is
        // always the last field.
        if (item.isTagMakeNeed()) {
            builder.append(" | ").append(confidenceField);
        }
        if (!TextUtils.isEmpty(item.getComments())) {
            builder.append(" | ").append("Comments : ").append(item.getComments());
        }
        builder.append(" | ").append("PhotoType : ").append(useOcr);

        if (item.isTagMakeNeed()) {
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, EXIF_MAKE_TAG_VALUE_FOR_IMAGES_USED_OCR);
        }
        exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, builder.toString());
        // Each GPS tag is set only when present, so an item built without a location leaves the
        // file's existing GPS tags untouched.
        if (item.getAttributeGPSLatitude() != null) {
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, item.getAttributeGPSLatitude());
        }
        if (item.getAttributeGPSLongitude() != null) {
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, item.getAttributeGPSLongitude());
        }
        if (item.getAttributeGPSLatitudeRef() != null) {
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, item.getAttributeGPSLatitudeRef());
        }
        if (item.getAttributeGPSLongitudeRef() != null) {
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, item.getAttributeGPSLongitudeRef());
        }
        // Nothing reaches the file until this call, which writes all staged attributes at once and
        // throws IOException on failure.
        exifInterface.saveAttributes();
    }

    /**
     * Writes GPS tags straight from a Location in one pass, and logs instead of throwing when the
     * file cannot be read or saved.
     */
    private void loc2Exif(String filename, Location loc) {
        try {
            ExifInterface exifInterface = new ExifInterface(filename);
            // Set lattitude
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dec2DMS(loc.getLatitude()));
            // Set longitude
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dec2DMS(loc.getLongitude()));

            if (loc.getLatitude() > 0) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            } else {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
            }

            if (loc.getLongitude() > 0) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            } else {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
            }
            exifInterface.saveAttributes();
        } catch (IOException e) {
            EvLog.d("Can't convert location to exif");
        }
    }

    /**
     * Convert decimal value for latitude and longitude to DMS (Degree Minute Second) format.
     * For instance:
     * DecimalDegrees = 121.5, or
     * DecimalDegrees = -121.5
     * <p/>
     * will return :
     * 121/1,30/1,0/1000
     *
     * @param coord the lat or longt value in DecimalDegrees, as double
     * @returns the latitude or longitude in DMS format, as a string
     */
    private String dec2DMS(double coord) {
        // Works on the absolute value and truncates at every step. For 10.2578125 this gives 10
        // degrees. The fraction 0.2578125 times 60 is 15.46875, so 15 minutes. The leftover
        // 0.46875 of a minute times 60000 is 28125, or 28.125 seconds, so the result is
        // "10/1,15/1,28125/1000".
        coord = coord > 0 ? coord : -coord;
        String degrees = "", minutes = "", seconds = "";

        String sdegrees;
        String sminutes;
        String sseconds;
        int val = (int) coord;
        sdegrees = Integer.toString(val);
        degrees = sdegrees + "/1";

        coord = coord - val;
        val = (int) (coord * 60);
        sminutes = Integer.toString(val);
        minutes = sminutes + "/1";

        coord = coord * 60;
        coord = coord - val;
        // Multiplying by 60000 turns the remaining minutes into thousandths of a second, matching
        // the /1000 denominator.
        val = (int) (coord * 60000);
        sseconds = Integer.toString(val);
        seconds = sseconds + "/1000";
        return degrees + "," + minutes + "," + seconds;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. A model that already starts with the manufacturer is
        // used alone; otherwise manufacturer and model are joined with a space.
        if (model.startsWith(manufacturer)) {
            return StringHelper.capitalize(model);
        } else {
            return StringHelper.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Get IP address from first non-localhost interface
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return address or empty string
     */
    private static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and addresses are scanned in the order the platform reports them, and the
            // first non-loopback match is returned in upper case.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        try {
                            boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                            if (useIPv4) {
                                if (isIPv4) {
                                    return sAddr;
                                }
                            } else {
                                if (!isIPv4) {
                                    // For example, FE80::1%WLAN0 becomes FE80::1.
                                    int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                    return delim < 0 ? sAddr : sAddr.substring(0, delim);
                                }
                            }
                        } catch (Exception ex) {
                        } // for now eat exceptions
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces ends the search and falls through to the empty
            // string.
            EvLog.d("Can't get ip address");
        } // for now eat exceptions
        return "";
    }
}
