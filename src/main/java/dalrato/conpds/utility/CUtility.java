/*
 * Static helpers that build device identifiers from ANDROID_ID, MAC and random text, lay out
 * folders for success, failure and per-container results, copy images through ImageConcealer with
 * a drawn label and an EXIF record, store a server URL, and check recognition codes of at least 13
 * characters against a weighted check digit. The folder helpers create the folders they name as a
 * side effect. isOcr depends on getFailedPath and getSuccessPath returning exactly the string it
 * rebuilds from a file's parent. copyFile calls drawOnCanvas before encoding, and isValidOcrCode
 * reads letters through GetAlphaBet and the parallel characters and arrIndex tables.
 */
package dalrato.conpds.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import functionality.encrypt_decrypt_image.ImageConcealer;
import functionality.exif_helper.ExifInfoItem;
import functionality.exif_helper.ExifWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import separated.SeparatedConstants;

import support_classes.FileUtils;
import support_classes.LogHelper;
import support_classes.MemoryHelper;

import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.MyApplication;

public class CUtility {
    public static String[] characters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Parallel to characters: GetAlphaBet maps the letter at index i of characters to arrIndex[i],
     * so "A" gives 10 and "Z" gives 38.
     */
    public static int[] arrIndex = new int[]{10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 34, 35, 36, 37, 38};
    private static Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    /**
     * Builds the id from characters 5 to 9 of ANDROID_ID, plus the first and last MAC groups when
     * a MAC string exists. An ANDROID_ID shorter than 10 characters makes substring throw. On API
     * 23 and above the MAC comes from the wlan0 network interface, and below that from
     * WifiManager.
     */
    public static String generateDeviceIdByOldLogicWithUsingMacAddress(Context context) {
        logger.info("Generating device id by old logic + mac");
        logger.info("Android version is " + Build.VERSION.SDK_INT);
        String mac;

        if (Build.VERSION.SDK_INT >= 23) {
            //since api version 23 and upper it is not allowed to get MAC address from system settings
            mac = getMacAddress();
        } else {
            //for api version below 23
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                mac = wifiMan.getConnectionInfo().getMacAddress();
            } else {
                mac = null;
            }
        }

        String deviceUniqueIdentifier = null;
        deviceUniqueIdentifier = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        logger.info("Android ID: " + deviceUniqueIdentifier);

        String shortSuffixOfUniqueDeviceId = deviceUniqueIdentifier.substring(5, 10);
        logger.info("Cutoff device ID: " + shortSuffixOfUniqueDeviceId);

        //adding mac part (first 2 + last 2 parts of string-address)
        if (mac != null) {
            // With getMacAddress's fallback "02:00:00:00:00:00" this appends "0200". An empty MAC
            // string appends nothing, because it splits into a single group.
            shortSuffixOfUniqueDeviceId = shortSuffixOfUniqueDeviceId + getMacPartOfId(mac);
            logger.info("Prepared device ID: " + shortSuffixOfUniqueDeviceId);
        }

        return shortSuffixOfUniqueDeviceId;
    }//end of generateDeviceIdByOldLogicWithUsingMacAddress(...) method



    /**
     * Takes the first and last colon-separated groups, so "a4:5e:60:e1:2b:0f" gives "a40f". Fewer
     * than two groups gives an empty part.
     */
    private static String getMacPartOfId(String mac) {
        String[] macElements = mac.split(":");
        String firstMacPart, lastMacPart;
        if (macElements.length < 2) {
            return "";
        }

        firstMacPart = macElements[0];
        lastMacPart = macElements[macElements.length - 1];

        //normalization
        if(firstMacPart != null && firstMacPart.length() == 1)
        {
            // getMacAddress writes bytes without zero padding, so 0x0f becomes "f". A random
            // character pads such a group to two characters, so the id differs between calls for
            // these addresses.
            firstMacPart = generateRandomStringByLength(1) + firstMacPart;
        }

        if(lastMacPart != null && lastMacPart.length() == 1)
        {
            lastMacPart = generateRandomStringByLength(1) + lastMacPart;
        }

        return firstMacPart + lastMacPart;
    }//end of getMacPartOfId(...) method



    private static String getMacAddress() {
        try {
            // Only the first interface named wlan0, compared without case, is used. If none exists
            // or enumeration throws, the fixed fallback at the end is returned.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            logger.info("Got network interfaces: " + all.size());
            for (NetworkInterface nif : all) {
                logger.info("Netw interface name: " + nif.getName());
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    logger.info("Hardware address is null");
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                logger.info("Address size: " + macBytes.length);
                for (byte b : macBytes) {
                    // Each byte is masked to 0..255 and written in hex without a leading zero, so
                    // bytes 0x0A and 0xFF give "a:ff".
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // Drops the colon added after the last byte. An empty hardware address skips this
                // and returns an empty string.
                if (res1.length() > 0) {
                    logger.info("Removed the last char");
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            logger.info("Couldn't get mac address");
        }
        return "02:00:00:00:00:00";
    }//end of getMacAddress(...) method



    public static String generateDeviceIdByNewLogic()
    {
        // Uses no device data, so each call gives a new 9-character id.
        return generateRandomStringByLength(9);
    }



    public static String generateRandomStringByLength(int lengthOfResultString)
    {
        final String CHAR_LIST = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

        // A new java.util.Random is made for each call. A length of 0 gives an empty string, and a
        // negative length throws NegativeArraySizeException.
        Random random = new Random();
        char[] buffer = new char[lengthOfResultString];

        for (int i = 0; i < lengthOfResultString; i++)
        {
            buffer[i] = CHAR_LIST.charAt(random.nextInt(CHAR_LIST.length()));
        }

        return new String(buffer);
    }//end of generateRandomStringByLength(...) method






    /**
     * Creates the root and then the failure folder below it with single-level mkdir, ignoring the
     * results. Returns the joined path with a trailing slash, which isOcrFailureFile compares
     * against.
     */
    public static String getFailedPath() {
        String strDir = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY;

        File fileDir = new File(strDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        strDir += CConstant.FAILURE_FOLDER_NAME;
        fileDir = new File(strDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        return SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY + CConstant.FAILURE_FOLDER_NAME + "/";
    }

    /**
     * Same steps as getFailedPath, for the success folder; isOcrSuccessFile relies on the trailing
     * slash here.
     */
    public static String getSuccessPath() {
        String strDir = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY;

        File fileDir = new File(strDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        strDir += CConstant.OCR_SUCCESS_DIR;
        fileDir = new File(strDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        return SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY + CConstant.OCR_SUCCESS_DIR + "/";
    }

    /**
     * True when the file's parent directory is exactly the failure or the success folder. A null
     * file or a file without a parent gives false. Both checks create those folders as a side
     * effect.
     */
    public static boolean isOcr(File file) {
        if (!isOcrFailureFile(file)) {
            return isOcrSuccessFile(file);
        }

        return true;
    }

    private static boolean isOcrFailureFile(File file) {

        if (file == null) {
            return false;
        }

        File parentDir = file.getParentFile();

        if (parentDir == null) {
            return false;
        }

        // Plain string equality, so a parent path written differently from the root constant, for
        // example relative or with doubled slashes, does not match.
        String path = parentDir.getPath() + "/";
        if (CUtility.getFailedPath().equals(path)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isOcrSuccessFile(File file) {

        if (file == null) {
            return false;
        }

        File parentDir = file.getParentFile();

        if (parentDir == null) {
            return false;
        }

        String path = parentDir.getPath() + "/";
        if (CUtility.getSuccessPath().equals(path)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getFilePathFromRecogResult(String strResult) {
        return getFilePathFromRecogResult(null, strResult);
    }

    /**
     * Reads letters at 0 to 3, digits at 5 to 10 and a check character at 12, skipping positions 4
     * and 11, so "ABCU 123456 7" gives "ABCU", "123456" and "7". Shorter input throws
     * StringIndexOutOfBoundsException, and null or empty returns null.
     */
    public static String getFilePathFromRecogResult(String strDate, String strResult) {
        if (strResult == null || strResult.equals("")) {
            return null;
        }

        String c1 = strResult.substring(0, 4);
        String c2 = strResult.substring(5, 5 + 6);
        String c3 = strResult.substring(12, 12 + 1);

        if (strDate == null) {
            // Without a date, the current day in yyyy-MM-dd form in the device's default time zone
            // is used.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
            strDate = ft.format(new Date());
        }

        String strDir = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY;

        File fileDir = new File(strDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        // The root and then root plus the four-letter prefix are created one level at a time,
        // before PathUtility adds the container and date levels below them.
        strDir = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY + c1;
        fileDir = new File(strDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        String fullContNumber = c1 + c2 + c3;
        PathUtility.makeDirForContainerNumberFull(c1, fullContNumber);
        strDir = PathUtility.makeDirForContainerNumberFullAndDate(c1, fullContNumber, strDate);
        strDir += "/";

        return strDir;
    }

    /**
     * The result of delete is ignored, so a file that cannot be deleted is left without notice.
     */
    public static void deleteFile(String path) {
        File f = new File(path);

        f.delete();
    }

    public static void deletePhotosFromGallery() {
        String dir_path = Environment.getExternalStorageDirectory().getPath() + SeparatedConstants.PATH_TO_PHOTO;

        FileUtils.deleteDirectoryRecursively(new File(dir_path));
    }

    /**
     * Uses the global recognition code as the label text drawn on the image.
     */
    public static boolean copyFile(String pathFrom, String pathTo,boolean wasTransfer, Context context) {
        return copyFile(pathFrom, pathTo, wasTransfer, context, MyApplication.gRecogResultCode);
    }

    /**
     * Decodes the source through ImageConcealer, copies it to a mutable ARGB_8888 bitmap, draws
     * the label, encodes the result to pathTo and then records EXIF data. Returns false when
     * decoding, copying or encoding fails. EXIF errors are only logged, and the method still
     * returns true.
     */
    public static boolean copyFile(String pathFrom, String pathTo,boolean wasTransfer,Context context, String filename)
    {
        File fileFrom = new File(pathFrom);

        ImageConcealer concealer = new ImageConcealer(context);
        Bitmap bitmapInput = null;
        Bitmap bitmapWritable = null;
        try {
            bitmapInput = concealer.decodeFile(pathFrom);
            if (bitmapInput == null) {
                return false;
            }

            // Canvas needs a mutable bitmap, so the decoded one is copied and then recycled to
            // free its memory before drawing.
            bitmapWritable = bitmapInput.copy(Bitmap.Config.ARGB_8888, true);
            bitmapInput.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LogHelper.appendLog("copy file error : " + e.toString());
            System.gc();
            MemoryHelper.recycleBitmap(bitmapWritable);
            return false;
        }

        // Exceptions other than OutOfMemoryError leave this null after being printed, and are
        // turned into false here.
        if (bitmapWritable == null) {
            return false;
        }

        try {
            // Drawing failures, such as a source name without '.' or '_', are only printed, and
            // the image is then saved possibly without its label.
            drawOnCanvas(bitmapWritable, fileFrom, context, filename);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        File file = new File(pathTo);
        // Creates every missing parent directory of the target, unlike the single-level mkdir
        // calls elsewhere.
        file.getParentFile().mkdirs();

        boolean encoded = concealer.encodeAndSaveFile(bitmapWritable, pathTo);
        bitmapWritable.recycle();
        if (!encoded) {
            return false;
        }


        try {

            ExifWriter exifWriter = new ExifWriter();
            ExifInfoItem itemCaptureDate = exifWriter.getExifInfoItem(wasTransfer);

            //remove from file name date part (_15:32:01)
            int indexOfDateSeparator = file.getName().indexOf('_');
            // The container id is the destination name up to the first '_'. A name without '_'
            // gives index -1, substring throws, and the catch below only logs it.
            String trimmedContId = file.getName().substring(0, indexOfDateSeparator);

            itemCaptureDate.setRecognizedContainer(trimmedContId);
            itemCaptureDate.setConfidence(MyApplication.gRecogResultConfidence);
            MyApplication.exifRepository().add(itemCaptureDate, file.getPath());

        } catch (Exception e) {
            Log.d(CConstant.TG_EX,"Exception during exif data saving: " + e.getMessage());
        }



        return true;
    }//end of copyFile(...) method




    /**
     * Parses a time from the source file name: the extension is cut at the last '.', then the part
     * after the last '_' is split into two digits, two digits and the rest, so "X_153201.jpg"
     * becomes "X_15:32:01". Spaces are removed from the label text first.
     */
    private static void drawOnCanvas(Bitmap mutableBitmap, File file, Context context, String text) {

        text = text.replace(" ", "");
        int offset = file.getName().lastIndexOf(".");
        String fileName = file.getName().substring(0, offset);

        offset = fileName.lastIndexOf("_");
        String strDate = fileName.substring(0, offset + 1);
        String strTime = fileName.substring(offset + 1);
        strDate = strDate + strTime.substring(0, 2) + ":" +
                strTime.substring(2, 4) + ":" +
                strTime.substring(4);

        Canvas canvas = new Canvas(mutableBitmap);
        int borderStrokeWidth = 5;
        int offsetX = borderStrokeWidth;
        int offsetY = borderStrokeWidth;
        // The box spans from (5, 5) to (rectTotalWidth, 60). Its right edge is the wider text
        // width plus 20, measured from x = 0 rather than from the 5 px offset.
        int height = 60;
        int widthSeparator = 2;

        Paint fillRect = new Paint();
        {
            fillRect.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            fillRect.setColor(Color.BLACK);
            fillRect.setAntiAlias(true);
            fillRect.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/FreeSans.ttf"));
            fillRect.setTextSize(24);
        }

        // Copies fillRect's font and settings, then switches to 18 px white for the time line,
        // while fillRect keeps 24 px.
        Paint tp = new Paint(fillRect);
        tp.setTextSize(18);
        tp.setColor(Color.WHITE);
        float widthOfContNumber = fillRect.measureText(text);

        float widthOfDate = tp.measureText(strDate);

        //width of rectangle depends on max of the string width of container number or date
        float rectTotalWidth = widthOfContNumber > widthOfDate ? widthOfContNumber : widthOfDate;
        rectTotalWidth += 20;

        canvas.drawRect(offsetX, offsetY, rectTotalWidth, height, fillRect);

        // fillRect is reused: black for the box drawn above, white for the container text below.
        fillRect.setColor(Color.WHITE);

        //center the text horizontally inside the rectangle
        float xStartPositionOfContNumberText = offsetX + (rectTotalWidth - widthOfContNumber)/2;
        // widthSeparator / 2 is integer division giving 1, so this baseline is 5 + 30 - 1 - 2 =
        // 32. The date line below lands at 5 + 30 - 1 + 17 = 51, inside the 60 px box.
        float yStartPositionOfContNumberText = offsetY + height * 0.5f - widthSeparator / 2 - 2;
        canvas.drawText(text, xStartPositionOfContNumberText, yStartPositionOfContNumberText, fillRect);

        float xStartPositionOfDateText = offsetX + (rectTotalWidth - widthOfDate)/2;
        float yStartPositionOfDate = offsetY + height * 0.5f - widthSeparator / 2 + 17;
        canvas.drawText(strDate, xStartPositionOfDateText, yStartPositionOfDate, tp);

    }


    /**
     * Writes the URL with writeUTF, a two-byte length followed by modified UTF-8, which loadURL
     * reads back with readUTF. Any exception returns false.
     */
    public static boolean saveURL(String strURL) {
        File dirFile = new File(SeparatedConstants.STR_DEFAULT_USERDIRECTORY);
        try {
            if (dirFile.exists() == false) {
                dirFile.mkdir();
            }
            String strFileName = SeparatedConstants.STR_DEFAULT_USERDIRECTORY + "/user.info";
            File file = new File(strFileName);
            if (file.exists() == false) {
                file.createNewFile();
            }

            OutputStream os = new FileOutputStream(file);
            DataOutputStream dos = new DataOutputStream(os);
            dos.writeUTF(strURL);

            dos.close();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Falls back to the default server URL when the file is missing or cannot be read.
     */
    public static String loadURL() {
        String strURL = SeparatedConstants.STR_DEFAULT_SERVERURL;
        String strFileName = SeparatedConstants.STR_DEFAULT_USERDIRECTORY + "/user.info";
        File file = new File(strFileName);
        if (file.exists() == false) {
            return strURL;
        }

        try (InputStream is = new FileInputStream(file)) {
            DataInputStream dis = new DataInputStream(is);
            strURL = dis.readUTF();
        } catch (Exception e) {
            return strURL;
        }

        return strURL;
    }



    /**
     * If the resolver gives no cursor or no row, the URI's own path is returned.
     */
    public static String getRealPathFromURI(Activity act, Uri contentUri)
    {
        Cursor cursor = act.getContentResolver().query(contentUri, null, null, null, null);
        if(cursor == null)
        {
            return contentUri.getPath();
        }

        if (!cursor.moveToFirst())
        {
            cursor.close();
            return contentUri.getPath();
        }
        // Only the DATA column of the first row is read.
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }//end of getRealPathFromURI(...) method



    /**
     * Returns one byte per pixel in row-major order, at index j * width + i, weighting red, green
     * and blue by 0.2989, 0.5870 and 0.1140. Values above 127 wrap when cast: a white pixel gives
     * 254.97, truncated to 254 and stored as byte -2, so readers must mask with 0xFF to get
     * 0..255.
     */
    public static byte[] bitmapToGrayArray(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        byte data[] = new byte[width * height];
        /**
         * compute grayscale luminance of every pixel
         */
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = bmp.getPixel(i, j);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                data[j * width + i] = (byte) (r * 0.2989 + g * 0.5870 + b * 0.1140);
            }
        }
        return data;
    }


    /**
     * Checks the length argument, not the string's own length, against the minimum. Letters at 0
     * to 3 are mapped through GetAlphaBet and weighted 1, 2, 4 and 8, and digits at 5 to 10 are
     * weighted 16 to 512. The sum modulo 11, with 10 folded to 0, must equal the digit at 12. A
     * non-digit in those places makes Integer.valueOf throw NumberFormatException.
     */
    public static boolean isValidOcrCode(String strResult, int length)
    {
        if (strResult == null || length < CConstant.LENGTH_OF_CORRECT_CODE)
            return false;

        int result = 0;
        int[] arrIns = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
        for (int i = 0; i < 4; ++i)
        {
            String cpstr = strResult.substring(i, i + 1);
            result += arrIns[i] * GetAlphaBet(cpstr);
        }
        for (int i = 5; i < 6 + 5; ++i)
        {
            String cpstr = strResult.substring(i, i + 1);
            result += Integer.valueOf(cpstr)
                    * arrIns[i - 1];
        }
        // Remainder by subtraction: a sum of 98 gives 98 - 88 = 10, which becomes 0, and a sum of
        // 100 gives 1.
        int nRes = result
                - (int) (Math.floor(result / 11d) * 11);
        if (nRes > 9)
            nRes = 0;
        if (nRes != Integer.valueOf(strResult.substring(12, 12 + 1))
                .intValue())
            return false;

        return true;
    }

    public static int GetAlphaBet(String cpstr)
    {
        return arrIndex[GetIndex(cpstr)];
    }

    /**
     * Any string that is not a single uppercase letter returns 0, so it is weighted like "A".
     */
    public static int GetIndex(String cpstr) {
        for (int i = 0; i < 26; ++i)
            if (cpstr.equals(characters[i]))
                return i;

        return 0;
    }

}
