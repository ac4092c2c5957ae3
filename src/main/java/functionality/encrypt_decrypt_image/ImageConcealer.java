/*
 * Saves bitmaps as encrypted files and reads them back. Saving compresses to JPEG and encrypts
 * with CryptoUtils. Reading tries several formats in turn: Conceal streams under a custom key
 * chain, then under the library's default shared-preferences key chain, then CryptoUtils
 * decryption, and finally the raw bytes as an unencrypted image. The first stage that yields a
 * bitmap wins; if none does, an error toast is shown and null is returned.
 */
package functionality.encrypt_decrypt_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import support_classes.CryptoUtils;
import support_classes.ToastHelper;

import dalrato.conpds.R;
import dalrato.conpds.doc.EvLog;

public class ImageConcealer {
    private Context context;

    public static final String TAG_CRYPTO = "tg-cr";

    /**
     * Serves both as the password of the custom key chain and as the Conceal entity name, so both
     * must match what the file was written with.
     */
    private String keyPassword = "PLACEHOLDER_IMAGE_KEY_PASSWORD";
    /**
     * Used for CryptoUtils encrypt and decrypt, so files written by encodeAndSaveFile are read
     * back in the CryptoUtils stage.
     */
    private String filePassword = "PLACEHOLDER_KEY_";


    public ImageConcealer(Context context) {
        this.context = context;
    }

    /**
     * Returns false after logging if compression or encryption throws.
     */
    public boolean encodeAndSaveFile(Bitmap bmp, String path) {
        Log.d(TAG_CRYPTO, "Start encryption process. Path : " + path);
        File outFile = new File(path);

        try {
            byte[] data = bitmapToBytes(bmp);
            CryptoUtils.encrypt(filePassword, data, outFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            processException(e);
            return false;
        }
    }

    private void processException(Exception e) {
        EvLog.u("Error: " + e.getClass().getName() + " : " + e.getMessage());
        Log.d(TAG_CRYPTO, "Exception during encryption : " + e.getMessage());
    }

    private byte[] bitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 90 JPEG, so the stored image is lossy and any alpha channel is lost.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

        return outputStream.toByteArray();
    }

    private Bitmap bytesToBitmap(byte[] data) {
        // BitmapFactory returns null rather than throwing when the bytes are not a decodable
        // image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }


    public Bitmap decodeFile(String filePath) {
        Log.d(TAG_CRYPTO, "Start decryption of file by path : " + filePath);
        Bitmap bitmap = null;

        File file = new File(filePath);

        // Directories and missing paths return null without a toast.
        if (!file.isFile()) {
            Log.d(TAG_CRYPTO, filePath + " is not file");
            return null;
        }

        CustomSharedPrefsBackedKeyChain keyChain = new CustomSharedPrefsBackedKeyChain(context, keyPassword);

        // decodeFileWithKeyChain throws on any failure, a wrong key included, so the default key
        // chain is tried next. A null result (bytes that are no image) skips straight to CryptoUtils.
        try {
            bitmap = decodeFileWithKeyChain(filePath, keyChain);
        } catch (Exception e) {
            // Fall back to the default key chain
            try {
                SharedPrefsBackedKeyChain oldKeyChain = new SharedPrefsBackedKeyChain(context);
                bitmap = decodeFileWithKeyChain(filePath, oldKeyChain);
            } catch (Exception e2) {}
        }

        if (bitmap!= null) {
            return bitmap;
        }

        try {
            byte[] data = CryptoUtils.decrypt(filePassword, file);

            // A null from decrypt is treated as an unencrypted file, so its raw bytes are decoded
            // directly.
            if (data == null) {
               data = CryptoUtils.read(file);
            }

            bitmap = bytesToBitmap(data);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in this last stage shows an error toast and returns null.
            ToastHelper.doInUIThread(context.getString(R.string.msg_error_when_decr_photo), context);
            return null;
        }
    }

    private Bitmap decodeFileWithKeyChain(String filePath, KeyChain keyChain) throws Exception {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        InputStream is = null;

        Crypto crypto = new Crypto(keyChain, new SystemNativeCryptoLibrary());

        File file = new File(filePath);

        try {
            fis = new FileInputStream(file);

            is = crypto.getCipherInputStream(fis, new Entity(keyPassword));

            ByteArrayOutputStream originalBAOS = new ByteArrayOutputStream();

            int read;
            byte[] buffer = new byte[1024];

            // Reads the whole decrypted stream into memory in 1 KB chunks, since decoding needs
            // the complete byte array.
            do {
                read = is.read(buffer);

                if (read != -1) {
                    originalBAOS.write(buffer, 0, read);
                }
            } while (read != -1);

            is.close();

            bitmap = bytesToBitmap(originalBAOS.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, a wrong key included, goes to the caller, which tries the next key.
            throw ex;
        } finally {
            // Streams are closed in finally, so a thrown exception does not leave the file open.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    private boolean isOldFile(File file) {
        return true;
    }

}
