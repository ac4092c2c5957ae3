/*
 * String keys and names shared between screens: intent extra keys, proxy preference tags, folder
 * and file names, and server response tag values. LENGTH_OF_CORRECT_CODE (11) matches the length
 * at which ContainerListActivity inserts spaces, and DEFAULT_CONTAINER_CODE shows that spaced
 * 4-6-1 form. Most fields are not final, so any class can reassign them at runtime, and every
 * later reader then sees the new value.
 */
package dalrato.conpds.doc;

public class CConstant {

    public static String INTENT_FLAG = "man_input";
    public static String INTENT_OPEN_DIALOG = "open_for_dialog";
    public static String INTENT_PATH = "path";

    public static String TAG_HOME_BUTTON_PRESS = "l-home";
    public static String ADD_MORE_IMAGES = "add_more_images";
    public static final String TAG_PROXY_CHECKED = "tagproxychecked";
    public static final String TAG_PROXY_SERVER = "tagproxyserver";
    public static final String TAG_PROXY_LOGIN = "tagproxylogin";
    public static final String TAG_PROXY_PASS = "tagproxypass";
    public static final String TG_EX = "tg-ex";
    public static final String DATE_OF_CASE = "date-of-case";
    public static String PATH_TO_DIRECTORY_WITH_IMAGES = "path_to_dir_with_images";
    public static String OCR_SUCCESS_DIR = "ocr-success";
    public static String FAILURE_FOLDER_NAME = "ocr-failure";
    public static String EXIF_INFO_HOLDER_FILE = "exif_info_holder.txt";
    public static String CONTAINER_INFO_HOLDER_FILE = "container_info_holder.txt";
    public static String DEFAULT_CONTAINER_CODE = "ABCD 111111 1";
    public static int LENGTH_OF_CORRECT_CODE = 11;

    public static String RESPONSE_TAG_NAME = "response";
    public static String RESPONSE_TAG_SUCCESS_VALUE = "success";
    public static String RESPONSE_TAG_FAILURE_VALUE = "failure";
}
