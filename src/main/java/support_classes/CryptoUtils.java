/*
 * Static helpers for file bytes. encrypt writes AES-encrypted bytes to a file, decrypt reads a
 * whole file and returns its decrypted bytes, and read and write copy raw bytes without
 * encryption. Both crypto paths build the key from the key string's bytes in the same way, so
 * decrypt needs the exact string that was given to encrypt.
 */
package support_classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static final String ALGORITHM = "AES";
    private static final String ALGORITHM2 = "RC4";
    private static final String TRANSFORMATION = "AES";
    private static final String TRANSFORMATION2 = "RC4";


    /**
     * Encrypts the given bytes in memory and writes only the ciphertext to outputFile, replacing
     * its contents.
     */
    public static void encrypt(String key, byte[] fileData
            , File outputFile) throws Exception {
        doCrypto(Cipher.ENCRYPT_MODE, key, fileData,
                outputFile);
    }

    public static void write(byte[] fileData
            , File outputFile) throws Exception {
        FileOutputStream os = new FileOutputStream(outputFile);
        os.write(fileData);
        os.close();
    }

    public static byte[] read(File file)
            throws Exception {
        FileInputStream is = new FileInputStream(file);
        // Sizes the buffer from file.length() cast to int and fills it with a single read call.
        byte[] fileData = new byte[(int) file.length()];
        is.read(fileData);
        is.close();

        return fileData;
    }

    /**
     * Returns null instead of throwing when doCrypto hits one of its caught exceptions, such as a
     * bad key length or bad padding, so callers must check for null.
     */
    public static byte[] decrypt(String key, File encryptedFile
    ) throws Exception {
        return doCrypto(Cipher.DECRYPT_MODE, key,  encryptedFile
        );
    }

    private static void doCrypto(int cipherMode, String key,  byte[] fileData,
                                 File outputFile
    ) throws Exception {
        try {
            // For AES, the key string's bytes must number 16, 24 or 32, or init throws
            // InvalidKeyException; for example, a 16-character ASCII string gives a 128-bit key.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(),
                    ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(cipherMode, secretKey);



            // doFinal processes the whole array in one call, so the entire file must fit in
            // memory.
            byte[] outputBytes = cipher.doFinal(fileData);

            FileOutputStream outputStream = new FileOutputStream(
                    outputFile);
            try {
                outputStream.write(outputBytes);
            } finally {
                outputStream.close();
            }

        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
           // The exception is printed and then rethrown, so encrypt's caller still sees it, unlike
           // decrypt's.
           ex.printStackTrace();
           throw ex;
        }

    }

    private static byte[] doCrypto(int cipherMode, String key, File inputFile
    ) throws Exception {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(),
                    ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(cipherMode, secretKey);


            FileInputStream inputStream = new FileInputStream(inputFile);
            byte[] inputBytes = new byte[(int) inputFile.length()];
            inputStream.read(inputBytes);
            inputStream.close();

            return cipher.doFinal(inputBytes);

        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
