/*
 * Process-wide application object. Loading the class loads the native "containerengine" library.
 * onCreate enlarges the CursorWindow size by reflection, starts a crash-reporting session, seeds
 * the database from files when its tables are empty, builds the exif repository and asks for the
 * external IP before setting up the file logger. Many public static fields carry state between
 * screens, such as gRecogResultCode, which ContainerListActivity sets. initDocuments runs once,
 * guarded by bIsInit, and starts the recognition engine, the upload thread and the background
 * service. freeDocuments and onTerminate release the engine and close the log handlers.
 */
package dalrato.conpds.doc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.CursorWindow;
import android.location.Location;

import com.splunk.mint.Mint;

import database.DatabaseHelper;
import database.ExifRepository;
import database.ExifRepositoryImpl;
import database.UploadingStatusInPathExifRepo;

import functionality.cache_device_id_functionality.CacheDeviceIdProcessor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Logger;

import separated.SeparatedConstants;

import server.Config;
import server.ExternalIpChecker;
import server.IpCheckerCallback;

import services.BackgroundLoaderService;

import dalrato.conpds.MainActivity;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.UploadFunctionality;
import dalrato.containerrecog.CRecogEngine;

public class MyApplication extends Application {

    public static final String DEV_TAG = "DEVELOPER_TAG";
    private static ExifRepository exifRepository;
    public static Set<String> currentPhotoSessionImages = new HashSet<>();
    private static MyApplication instance;
    public static String LAST_SESSION_IMAGES = "lastsessionimages";
    public static Location currentLocation;
    public static Config extraActionsConfigFile;
    public static boolean isGpsDialogWasShown;

    static {
        // The static block runs once, when the class is first loaded and before onCreate; if the
        // library cannot be loaded, the class fails to load.
        System.loadLibrary("containerengine");
    }

    /**
     * Returns null until initDataFromFiles has run.
     */
    public static ExifRepository exifRepository() {
        return exifRepository;
    }

    /**
     * instance is set only after the crash-reporting session starts; if that call throws, get()
     * keeps returning null, including inside setupLogger's callback.
     */
    public static MyApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // 100 * 1024 * 1024 = 104,857,600 bytes; if the private field cannot be found or set,
            // the error is only logged and the platform default stays.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
        } catch (Exception e) {
            e.printStackTrace();
            EvLog.d("sCursorWindowSize ex: " + e.getMessage());
        }

        try {
            Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

            EvLog.d("after starting of onCreate");
            bIsInit = false;
            instance = this;
            initDataFromFiles();
            // The file handler is attached only when the IP check calls success, so earlier EvLog
            // lines reach logcat but not the file.
            setupLogger(false);
        } catch (Exception e) {
            EvLog.d("Exception in onCreate method of Application: " + e.getMessage());
        }
    }

    public void initDataFromFiles() {
        EvLog.d("initDataFromFiles");
        DatabaseHelper helper = DatabaseHelper.get(this);
        // Each table is seeded only when it holds no rows, so later launches do not add the file
        // data again.
        if (helper.getSimpleDataDao().countOf() == 0) {
            helper.initContainers();
        }
        EvLog.d("after init containers");
        if (helper.getExifDao().countOf() == 0) {
            EvLog.d("init exif from file");
            helper.initExifFromFile();
        }
        // A new repository replaces the previous one on every call; the uploading-status wrapper
        // sits in front of the database-backed one.
        exifRepository = new UploadingStatusInPathExifRepo(new ExifRepositoryImpl(this, true));
        EvLog.d("after init exif");
    }

    @Override
    public void onTerminate() {
        // The engine is freed before the log handlers close, so those steps still go to the file
        // through open handlers.
        freeDocuments();
        CUtility.deletePhotosFromGallery();

        Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
        for (Handler handler : logger.getHandlers()) {
            // Closing flushes each FileHandler and releases its file.
            handler.close();
        }
        super.onTerminate();
    }

    public String g_strRootDirector = null;
    public static String g_strServerURL = null;
    public static String g_strUserName = null;
    public static String g_strUserPass = null;
    public static String g_strDeviceID = null;
    public static String g_strSavePath = null;
    public static UploadFunctionality uploadThread = null;
    public static String gRecogResultCode = null;
    public static String gRecogResultConfidence = null;
    public static Activity g_curAct = null;

    public CRecogEngine recogEngine = null;
    public MainActivity g_mainAct = null;

    public static int activeScreenSize = -1;
    public static int currentCameraID = -1;
    public static int degreesValue = 0;
    public static int previewWidthCalculated = -1;
    public static int previewHeightCalculated = -1;
    public static boolean isFlashActiveForCurrentCase = false;
    public int gRecogResultLength = 0;
    public boolean bIsInit = false;
    private Logger logger;

    public static String SHARED_NAME = "pathsOfImages";

    public void initDocuments(MainActivity mainActivity, boolean checkIfInternetIsAvailable) {

        // Any call after the first returns at once, because nothing after onCreate sets bIsInit
        // back to false.
        if (bIsInit) return;

        bIsInit = true;
        g_mainAct = mainActivity;

        g_strDeviceID = CacheDeviceIdProcessor.generateAndSetDeviceId(mainActivity);
        g_strRootDirector = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY;
        g_strSavePath = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY;
        g_strServerURL = CUtility.loadURL();
        // The device id serves as the user name and the password.
        g_strUserName = g_strDeviceID;
        g_strUserPass = g_strDeviceID;

        recogEngine = new CRecogEngine(mainActivity);
        // The engine is created and initialised before the upload thread and the background
        // service start.
        recogEngine.initEngineInApp();

        uploadThread = new UploadFunctionality(checkIfInternetIsAvailable, mainActivity, mainActivity);

        Intent backgroundServiceIntent = new Intent(this, BackgroundLoaderService.class);
        startService(backgroundServiceIntent);
    }

    /**
     * reinit true goes through CustomLogger.reinit, forcing a new log file; an IOException is only
     * printed, leaving logging as it was before.
     */
    public void setupLogger(final boolean reinit) {
        ExternalIpChecker.check(new IpCheckerCallback() {
            @Override
            public void success(String ipAddress) {
                try {
                    if (reinit) {
                        CustomLogger.reinit(MyApplication.get(), ipAddress);
                    } else {
                        CustomLogger.setup(MyApplication.get(), ipAddress);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void freeDocuments() {
        if (recogEngine != null) {
            recogEngine.freeEngineInApp();
        }
        // Setting the field to null makes a second call skip freeEngineInApp.
        recogEngine = null;

    }

    public void onError() {
        freeDocuments();
        // System.exit ends the process right after the engine is freed, without closing the log
        // handlers as onTerminate does.
        System.exit(0);
    }

    /**
     * Returns the same global logger that EvLog writes to and CustomLogger configures, looked up
     * on first use.
     */
    public Logger logger() {
        if (logger == null) {
            logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
        }
        return logger;
    }

}
