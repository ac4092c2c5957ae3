package functionality.encrypt_decrypt_image;

import android.content.Context;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Conceal key chain (KEY_128) whose keys are derived from a password instead of being generated
 * and stored, so files written with the same password stay readable after a reinstall. Only used
 * to read photos in Conceal's format.
 */
public class CustomSharedPrefsBackedKeyChain extends SharedPrefsBackedKeyChain {

    /**
     * Cipher key: first 16 bytes of SHA-256(password). MAC key: the 64 bytes of SHA-512(password).
     * Marking both as set keeps the parent from generating random keys.
     */
    public CustomSharedPrefsBackedKeyChain(Context context, String password) {
        super(context);
        try {
            byte[] bytes = password.getBytes("UTF-8");
            mCipherKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(bytes), 16);
            mMacKey = MessageDigest.getInstance("SHA-512").digest(bytes);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        mSetCipherKey = true;
        mSetMacKey = true;
    }
}
