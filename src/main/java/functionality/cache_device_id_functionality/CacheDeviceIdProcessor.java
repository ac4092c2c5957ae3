package functionality.cache_device_id_functionality;

import android.content.Context;

import com.splunk.mint.Mint;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import separated.SeparatedConstants;

import support_classes.FileUtils;
import support_classes.LogHelper;
import support_classes.SharedPreferencesHelper;
import support_classes.ToastHelper;

import dalrato.conpds.R;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.RegexUtility;

/* class : CacheDeviceIdProcessor
 * -----------------------------------------------------------------
 * This class is incharge of caching of generated device id
 * We use it to:
 * generate deviceId and then save it in shared prefs and as an
 * encrypted file with name ${FILE_NAME_WITH_DEVICE_ID}. Then if the prefs
 * value is missing, in this class we restore our deviceId from file.
 *
 * Our main device id generation logic is written next way:
 * In this class we decide what method to use for generation of
 * device id. It is decided based on whether the database already
 * holds app info records (see DataBaseHistoryChecker).
 * Further all device id generation logic is stored in class
 * "CUtility".
 */
public class CacheDeviceIdProcessor {

    private static String FILE_WITH_CACHED_DEVICE_ID_PATH =
            SeparatedConstants.STR_DEFAULT_USERDIRECTORY + SeparatedConstants.FILE_NAME_WITH_DEVICE_ID;

    private Context context;
    private static Logger logger;

    public CacheDeviceIdProcessor(Context context) {
        this.context = context;
        logger = MyApplication.get().logger();
    }

    // Method: generateAndSetDeviceId
    // -----------------------------------------------------------------
    // It is better to wrap CacheDeviceIdProcessor in a method with
    // try/catch. Synchronized: the app start asks for the id on the main
    // thread and on the logger's thread, and only one may generate it.
    public static synchronized String generateAndSetDeviceId(Context context) {
        try {
            CacheDeviceIdProcessor deviceIdCacher = new CacheDeviceIdProcessor(context);
            return deviceIdCacher.getDeviceID();
        } catch (Exception e) {
            Mint.logException(e);
            logger.info("Error in generateAndSetDeviceId");
            EvLog.d("Error in generateAndSetDeviceId");
            ToastHelper.useLongToast(context, context.getString(R.string.t_tst_process_dev_id_exception_occurred));
        }
        return "";
    }

    // Method: getDeviceID
    // -----------------------------------------------------------------
    // We start with checking if deviceId is stored in shared prefs if no
    // then we try to get one from file. If the file can't be read an
    // empty string is returned; if its content is invalid the file is
    // deleted and a new device id is generated.
    public String getDeviceID() {
        logger.info("Getting deviceId");

        String deviceId = SharedPreferencesHelper.getDeviceId(context);

        if (deviceId != null) {
            logger.info("Device id from prefs is not empty: " + deviceId);
            cacheGeneratedDeviceId(deviceId);
            return deviceId;
        }

        if (isDeviceIdHolderFilePresent()) {

            String deviceIdFromFile = readDeviceIDFromFileAndDecrypt();
            if (deviceIdFromFile == null) {
                logger.info("Device id NOT retrieved correctly from existing file");
                LogHelper.appendDeviceIDCreationLog("device id NOT retrieved correctly from existing file.");
                return "";
            } else {
                logger.info("Device id retrieved correctly from existing file");
                LogHelper.appendDeviceIDCreationLog("device id retrieved correctly from existing file.");

                if(isValid(deviceIdFromFile)) {
                    SharedPreferencesHelper.putDeviceId(context, deviceIdFromFile);
                    return deviceIdFromFile;
                } else {
                    String deviceIDHolderPath = SeparatedConstants.STR_DEFAULT_USERDIRECTORY + SeparatedConstants.FILE_NAME_WITH_DEVICE_ID;
                    File deviceIDHolderFile = new File(deviceIDHolderPath);
                    deviceIDHolderFile.delete();
                    return generateDeviceIdAndCache();
                }
            }
        } else {
            return generateDeviceIdAndCache();
        }
    }

    private boolean isValid(String deviceIdFromFile) {
        return RegexUtility.isDigitsAndLettersOnly(deviceIdFromFile);
    }

    // Method: readDeviceIDFromFileAndDecrypt
    // -----------------------------------------------------------------
    // Two steps in this method:
    // Read bytes of a file into byte[] and then decrypt this byte data
    // in String.
    private String readDeviceIDFromFileAndDecrypt() {
        byte[] bytesRead = null;
        try {
            bytesRead = FileUtils.readFile(FILE_WITH_CACHED_DEVICE_ID_PATH);
        } catch (IOException e) {
            logger.info("Couldn't read device ID holder file. " + e.getMessage());
        }
        if (bytesRead == null) {
            LogHelper.appendDeviceIDCreationLog("problem during reading of device id from file. bytes array is null");
            return null;
        }
        DeviceIdDecryptor deviceIdDecryptor = new DeviceIdDecryptor(context, bytesRead);
        String msg = deviceIdDecryptor.getDecryptedTextFromBytes();
        if (msg == null) {
            logger.info("Couldn't read deviceId from file");
            LogHelper.appendDeviceIDCreationLog("problem during decryption of device id");
            return null;
        } else {
            return msg;
        }
    }


    // Method: generateDeviceIdAndCache
    // -----------------------------------------------------------------
    // In this method two scenarios are possible here:
    // 1. If database was previously used (has app info records) - we use old
    // logic, by this i mean if it is some old installation we will generate
    // device id from android device id and mac address if available.
    // 2. If data base was not previously used we go new way of generating
    // device id.
    // Any char that is not a letter or digit is replaced by a random one.
    private String generateDeviceIdAndCache() {
        String deviceId;
        if (new DataBaseHistoryChecker(context).isDataBaseWasUsed()) {

            deviceId = getDeviceIdBasedOnAndroidDeviceIdAndMacAddress();
            logger.info("Generated deviceId based on deviceId and mac: " + deviceId);
            LogHelper.appendDeviceIDCreationLog("device id generated for case when application was used");

        } else {
            deviceId = CUtility.generateDeviceIdByNewLogic();
            logger.info("Generated deviceId based on new logic: " + deviceId);
            LogHelper.appendDeviceIDCreationLog("device id generated for case when application was not used before this");
        }
        StringBuilder sb = new StringBuilder(deviceId);
        for (int i = 0; i < deviceId.length(); i++) {
            if (!Character.isLetterOrDigit(deviceId.charAt(i))) {
                sb.replace(i, i + 1, CUtility.generateRandomStringByLength(1));
            }
        }
        deviceId = sb.toString();
        SharedPreferencesHelper.putDeviceId(context, deviceId);
        logger.info("Saved device ID in local storage: " + deviceId);
        return cacheGeneratedDeviceId(deviceId);
    }

    // Method: getDeviceIdBasedOnAndroidDeviceIdAndMacAddress
    // -----------------------------------------------------------------
    // Device id is generated by the old logic using the mac address.
    // If the result has only 5 chars, 4 random chars are appended.
    private String getDeviceIdBasedOnAndroidDeviceIdAndMacAddress() {
        String deviceId = CUtility.generateDeviceIdByOldLogicWithUsingMacAddress(context);
        logger.info("Got deviceId by mac: " + deviceId);
        if (deviceId.length() == 5) {
            deviceId += CUtility.generateRandomStringByLength(4);
            logger.info("DeviceId is short, added 4 random chars: " + deviceId);
        }
        return deviceId;
    }

    // Method: cacheGeneratedDeviceId
    // -----------------------------------------------------------------
    // Here we encrypt deviceId and save it to a file.
    private String cacheGeneratedDeviceId(String deviceId) {
        DeviceIdEncryptor encriptor = new DeviceIdEncryptor(context, deviceId);
        byte[] deviceIdEncripted = encriptor.getEncryptedDeviceIdBytes();

        if (deviceIdEncripted == null) {
            logger.info("Encrypted deviceId is null");
            LogHelper.appendDeviceIDCreationLog("exception during device id encryption occured");

            return "";
        } else {
            logger.info("Encrypted deviceId isn't null");
            LogHelper.appendDeviceIDCreationLog("device id encrypted correctly");

        }

        File file = new File(SeparatedConstants.STR_DEFAULT_USERDIRECTORY);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            FileUtils.saveByteArrayInFileByPath(deviceIdEncripted, FILE_WITH_CACHED_DEVICE_ID_PATH);
            logger.info("Saved device ID to a file");
        } catch (IOException e) {
            logger.info("Couldn't save device ID to a file");
        }

        return deviceId;
    }

    private boolean isDeviceIdHolderFilePresent() {
        String deviceIDHolderPath = SeparatedConstants.STR_DEFAULT_USERDIRECTORY + SeparatedConstants.FILE_NAME_WITH_DEVICE_ID;
        File deviceIDHolderFile = new File(deviceIDHolderPath);
        if (deviceIDHolderFile.exists()) {
            return true;
        }
        return false;
    }
}
