package separated;

import android.os.Environment;

/**
 * Per-build paths and server address. Plain constants, so static initialisers of other classes can
 * read them without a Context.
 */
public class SeparatedConstants {

    /**
     * Photo root ("ConPDS directory"): absolute, one level under external storage, ends in exactly
     * one "/". Holds only case folders and the OCR folders; its plain files are deleted after
     * uploads and the folder itself once it is empty.
     */
    public static final String STR_DEFAULT_ROOTDIRECTORY =
            Environment.getExternalStorageDirectory().getPath() + "/ConPDS/";

    /**
     * User data (user.info, config.json, JSON holders, device id file, logs/): absolute, ends in
     * "/", outside the photo root, on shared storage so it survives a reinstall.
     */
    public static final String STR_DEFAULT_USERDIRECTORY =
            Environment.getExternalStorageDirectory().getPath() + "/ConPDS_user/";

    /**
     * Camera scratch folder, relative to external storage. Owned by the app and deleted
     * recursively when a session ends.
     */
    public static final String PATH_TO_PHOTO = "/ConPDS_camera";

    /**
     * Bare name of the encrypted device id file inside the user directory.
     */
    public static final String FILE_NAME_WITH_DEVICE_ID = "device_id.txt";

    /**
     * Server base URL (no trailing slash, no path) used until the user saves one in Settings.
     */
    public static final String STR_DEFAULT_SERVERURL = "http://127.0.0.1:8090";
}
