package functionality.cache_device_id_functionality;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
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

import dalrato.conpds.doc.EvLog;

/* class : DeviceIdDecryptor
 * -----------------------------------------------------------------
 * This class is responsible for decryption of device id
 */
public class DeviceIdDecryptor {
    // Fields
    private String androidDeviceId;
    private byte[] bytesEncrypted;

    /* Constructor */
    public DeviceIdDecryptor(Context context, byte[] bytesEncrypted) {
        this.bytesEncrypted = bytesEncrypted;
        // Distinct device can have distinct device id(android id) length,
        // so it is padded or cut to 16 chars.
        androidDeviceId = DeviceIdEncryptor.processAndroidDeviceIDLengthChecking(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    // Method: getDecryptedTextFromBytes
    // -----------------------------------------------------------------
    // Returns null if any exception occurs during decryption.
    // -----------------------------------------------------------------
    public String getDecryptedTextFromBytes() {
        try {
            SecretKey sKey = generateKey(androidDeviceId);
            return decryptMsg(bytesEncrypted, sKey);
        } catch (Throwable e) {
            e.printStackTrace();
            EvLog.d("getDecryptedTextFromBytes: " + e.getClass().getName() + ": " + e.getMessage());
            return null;
        }
    }

    // Method: generateKey
    // -----------------------------------------------------------------
    // Builds an AES key from the bytes of the Android device id.
    // -----------------------------------------------------------------
    private static SecretKey generateKey(String decodedAndroidDeviceId) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKey key = new SecretKeySpec(decodedAndroidDeviceId.getBytes(), "AES");
        return key;
    }

    // Method: decryptMsg
    // -----------------------------------------------------------------
    // Decrypts the bytes with AES/ECB and returns them as UTF-8 text.
    // -----------------------------------------------------------------
    private static String decryptMsg(byte[] cipherText, SecretKey secret) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidParameterSpecException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        String decryptString = new String(cipher.doFinal(cipherText), "UTF-8");
        return decryptString;
    }
}
