package functionality.cache_device_id_functionality;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import support_classes.LogHelper;

/* class : DeviceIdEncryptor
 * -----------------------------------------------------------------
 * This class is responsible for encryption of device id
 */
public class DeviceIdEncryptor {

    // Fields
    private String deviceId;
    private String androidDeviceId;

    // Constructor
    public DeviceIdEncryptor(Context context, String uuid) {
        // Distinct device can have distinct device id(android id) length,
        // so it is padded or cut to 16 chars.
        androidDeviceId = processAndroidDeviceIDLengthChecking(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));

        deviceId = uuid;
    }

    // Method: processAndroidDeviceIDLengthChecking
    // -----------------------------------------------------------------
    // Main purpose here is to make sure that android id has 16 symbols.
    // The simplest way is to fill with '1' if it is less than 16,
    // and cut it if it is longer.
    // -----------------------------------------------------------------
    public static String processAndroidDeviceIDLengthChecking(String androidDevID) {

        if (androidDevID.length() < 16) {
            int loop = 16 - androidDevID.length();
            StringBuffer sb = new StringBuffer(androidDevID);
            for (int i = 0; i < loop; i++) {
                sb.append("1");
            }
            androidDevID = sb.toString();
        } else if (androidDevID.length() > 16) {
            int maxLength = 16;
            androidDevID = androidDevID.substring(0, Math.min(androidDevID.length(), maxLength));
        }
        // The value is used as the encryption key, so only its length is logged
        LogHelper.appendDeviceIDCreationLog("Settings.Secure.ANDROID_ID after checking, length : "
                + androidDevID.length());
        return androidDevID;
    }

    // Method: getEncryptedDeviceIdBytes
    // -----------------------------------------------------------------
    // Returns null if any exception occurs during encryption.
    // -----------------------------------------------------------------
    public byte[] getEncryptedDeviceIdBytes() {
        try {
            SecretKey sKey = generateKey(androidDeviceId);
            if (sKey == null) {
                LogHelper.appendDeviceIDCreationLog("secret key is null");
            }
            return encryptMsg(deviceId, sKey);
        } catch (NoSuchAlgorithmException exc) {
            processExceptionDuringEncryption(exc);
        } catch (InvalidKeySpecException exc) {
            processExceptionDuringEncryption(exc);
        } catch (NoSuchPaddingException exc) {
            processExceptionDuringEncryption(exc);
        } catch (UnsupportedEncodingException exc) {
            processExceptionDuringEncryption(exc);
        } catch (IllegalBlockSizeException exc) {
            processExceptionDuringEncryption(exc);
        } catch (BadPaddingException exc) {
            processExceptionDuringEncryption(exc);
        } catch (InvalidKeyException exc) {
            processExceptionDuringEncryption(exc);
        } catch (InvalidParameterSpecException exc) {
            processExceptionDuringEncryption(exc);
        } catch (Exception exc) {
            processExceptionDuringEncryption(exc);
        }
        return null;
    }

    public void processExceptionDuringEncryption(Exception exc) {
        LogHelper.appendDeviceIDCreationLog("exception during encryption : " + exc.toString());
        exc.printStackTrace();
    }

    // Method: generateKey
    // -----------------------------------------------------------------
    // Builds an AES key from the bytes of the Android device id.
    // -----------------------------------------------------------------
    public static SecretKey generateKey(String decodedAndroidDeviceId) throws NoSuchAlgorithmException, InvalidKeySpecException {

        SecretKey key = new SecretKeySpec(decodedAndroidDeviceId.getBytes(), "AES");

        return key;
    }


    // Method: encryptMsg
    // -----------------------------------------------------------------
    // Encrypts the UTF-8 bytes of the message with AES/ECB.
    // -----------------------------------------------------------------
    public static byte[] encryptMsg(String message, SecretKey secret) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        if (cipher == null) {
            LogHelper.appendDeviceIDCreationLog("cipher is null after getInstance()");
        }
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        return cipherText;
    }
}
