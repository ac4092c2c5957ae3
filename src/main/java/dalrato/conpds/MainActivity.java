/*
 * Runs the home screen and the flows that start from it. onCreate logs the start, routes the six
 * buttons to onClick, asks for the permissions, sets up the application documents and loads the
 * server config. The camera button clears the previous case and waits for HCameraActivity's photo
 * path, then hands the decoded bitmap to RecognizeAT, whose beforeRecognize and afterRecognize
 * calls show and dismiss the progress dialog and pick the next screen. Dialogs and the settings
 * screen report back through the callback methods this class implements. Case code, torch flag,
 * config, location and upload thread are shared through static MyApplication fields.
 */
package dalrato.conpds;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import quavetec.RecognizeAT;
import quavetec.RecognizeCallBack;

import com.j256.ormlite.stmt.QueryBuilder;

import database.ContainerInfoTable;
import database.DatabaseHelper;
import database.LogFileItem;
import database.LogFilesRepository;
import database.LogFilesRepositoryImpl;

import functionality.cases_list_building.CasesListBuilder;
import functionality.visual_indication_for_upload_status.PhotoNumberChecker;
import functionality.visual_indication_for_upload_status.UploadPhotosOnServerCallback;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import separated.SeparatedConstants;

import server.Config;
import server.ConfigRepository;
import server.MixedRepository;

import support_classes.DialogCallback;
import support_classes.DialogHelper;
import support_classes.IntentHelper;
import support_classes.LastFiveContainersItemCallback;
import support_classes.LogHelper;
import support_classes.MemoryHelper;
import support_classes.MenuDialogCallback;
import support_classes.ToastHelper;

import dalrato.conpds.callbacks.SettingsDlgCallback;
import dalrato.conpds.camera.HCameraActivity;
import dalrato.conpds.cases_list.ContainerListActivity;
import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.LogConstants;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.CrushFtpUtility;
import dalrato.conpds.view.CProgressDlg;
import dalrato.conpds.view.CSettingDlg;

/**
 * Home screen. It starts the application's documents (device id, engine, uploads), loads the
 * server config and offers: photograph a container, the menu (manual entry, last containers),
 * the case history, the photos waiting for upload with Sync, the settings and Exit.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, UploadPhotosOnServerCallback,
        RecognizeCallBack, MenuDialogCallback, LastFiveContainersItemCallback, DialogCallback, SettingsDlgCallback,
        LocationListener {

    /**
     * Requested together with request code 0; onRequestPermissionsResult does not look at which
     * ones were granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Row limit of the last-containers query.
     */
    private static final int LAST_CONTAINERS_NUMBER = 5;
    /**
     * The slash-prefixed form is the upload target; makeDirectory gets it without the slash, as
     * "logs".
     */
    private static final String LOGS_SERVER_DIRECTORY = "/logs";

    private MyApplication myApp;
    /**
     * Used by both recognition and log upload; in sendLogsClicked it is dismissed from the worker
     * thread.
     */
    private CProgressDlg progressDlg;
    /**
     * Shows the count from PhotoNumberChecker; refreshed on resume and after each uploaded-photo
     * callback.
     */
    private TextView tvPhotosToUploadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LogHelper.appendLog(LogConstants.appStart);
        myApp = (MyApplication) getApplicationContext();
        progressDlg = new CProgressDlg(this);
        tvPhotosToUploadCount = (TextView) findViewById(R.id.tvPhotosToUploadCount);
        // Each id here is dispatched in onClick by view id, so a new button needs an entry in both
        // places.
        for (int id : new int[]{R.id.btnCamera, R.id.btnMenu, R.id.btnHistory, R.id.btnPhotosToUpload,
                R.id.btnSettings, R.id.btnExit}) {
            findViewById(id).setOnClickListener(this);
        }

        // The answer, granted before or now, starts the location updates.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
        myApp.initDocuments(this, true);
        loadServerConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume so the shared field names this activity whenever it is in front.
        MyApplication.g_curAct = this;
        // Recounted here because photos may have been added or uploaded while another screen was
        // in front.
        refreshPhotosToUploadCount();
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called whatever the user answered; startLocationUpdates returns early unless fine
        // location is granted.
        startLocationUpdates();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCamera) {
            startNewCase();
            LogHelper.appendLog(LogConstants.openCamFromMainAct);
            // MENU_CAMERA is the only request code onActivityResult acts on.
            startActivityForResult(new Intent(this, HCameraActivity.class), ActivityRecogBase.MENU_CAMERA);
        } else if (id == R.id.btnMenu) {
            DialogHelper.openMenuDialog(this, this);
        } else if (id == R.id.btnHistory) {
            startActivity(ContainerListActivity.newIntent(this));
        } else if (id == R.id.btnPhotosToUpload) {
            // The activity is passed for both listener parameters; Sync in that dialog arrives in
            // caseHistorySyncClicked.
            DialogHelper.openDirectoryListDialog(new CasesListBuilder().getFilesFromDirectory(), this, this);
        } else if (id == R.id.btnSettings) {
            new CSettingDlg(this, this, this).show();
        } else if (id == R.id.btnExit) {
            LogHelper.appendLog(LogConstants.pressExit);
            finish();
        }
    }

    /**
     * A new case starts without the previous case's code and with the torch off.
     */
    private void startNewCase() {
        MyApplication.gRecogResultCode = null;
        MyApplication.gRecogResultConfidence = null;
        myApp.gRecogResultLength = 0;
        MyApplication.isFlashActiveForCurrentCase = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; leaving the camera with back gives no OK
        // result and nothing happens.
        if (requestCode != ActivityRecogBase.MENU_CAMERA || resultCode != RESULT_OK) return;
        // The key must match the extra that HCameraActivity.savePhotoAndFinish sets.
        String imagePath = data.getStringExtra("strPath");
        LogHelper.appendLog(LogConstants.mActGetPath);
        // RecognizeAT recycles the bitmap when it is done, so it is not shown here.
        Bitmap bitmap = MemoryHelper.decodeBitmapAndCatchErrors(imagePath, this);
        // If decoding fails the bitmap is null and recognition is skipped.
        if (bitmap != null) {
            new RecognizeAT(this, bitmap, imagePath, this).execute();
        }
    }

    @Override
    public void beforeRecognize() {
        // Whatever is shown here is dismissed in afterRecognize.
        progressDlg.show(CProgressDlg.RECOG_VIEW);
        LogHelper.appendLog(LogConstants.recogStart);
    }

    @Override
    public void afterRecognize(String recogResCode, Integer recogResLength, String imgPath) {
        progressDlg.dismiss();
        // The helper picks the next screen from the recognised code and its length.
        IntentHelper.checkRecogResAndOpenActivity(recogResCode, recogResLength, imgPath, this);
    }

    @Override
    public void onManEntryBtnPress() {
        // Manual entry also starts without the previous code, confidence, length or torch state.
        startNewCase();
        startActivity(new Intent(this, ActivityManInput.class).putExtra(CConstant.INTENT_FLAG, 1));
    }

    @Override
    public void onLastFiveContainersBtnPress() {
        List<ContainerInfoTable> containers;
        try {
            QueryBuilder<ContainerInfoTable, Integer> qb = DatabaseHelper.get(this).getSimpleDataDao().queryBuilder();
            // Descending id with a limit of five gives the five rows with the highest ids, highest
            // first.
            containers = qb.orderBy("id", false).limit((long) LAST_CONTAINERS_NUMBER).query();
        } catch (SQLException e) {
            // On a query error no dialog opens; only the debug log records it.
            EvLog.d("Last containers: " + e.getMessage());
            return;
        }
        DialogHelper.openLastContainersDialog(containers, this, this);
    }

    @Override
    public void onContainerItemClickListener(int position, long id, ContainerInfoTable container) {
        String code = container.getContCode();
        // The next screen reads the code as "ABCD 123456 7" from the static field.
        MyApplication.gRecogResultCode = code.substring(0, 4) + " " + code.substring(4, 10) + " " + code.substring(10);
        Intent intent = new Intent(this, ActivityTakeMoreImages.class);
        intent.putExtra(CConstant.INTENT_PATH, CConstant.ADD_MORE_IMAGES);
        intent.putExtra(CConstant.DATE_OF_CASE, container.getContDate());
        startActivity(intent);
    }

    @Override
    public void caseHistorySyncClicked() {
        // When no upload thread is prepared, Sync does nothing.
        if (MyApplication.uploadThread != null) {
            MyApplication.uploadThread.start();
        }
    }

    /**
     * Called from the upload thread for each file.
     */
    @Override
    public void photoWasUploaded(boolean operationWasSuccessful) {
        // The flag is not consulted; the count is recomputed from the folder after success and
        // failure alike.
        refreshPhotosToUploadCount();
    }

    private void refreshPhotosToUploadCount() {
        // The checker counts under the default root directory and reports the number through the
        // callback, which updates the label.
        new PhotoNumberChecker(this, SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY).check(new PhotoNumberChecker.Callback() {
            @Override
            public void checked(int number) {
                tvPhotosToUploadCount.setText(String.valueOf(number));
            }
        });
    }

    /**
     * Receives the settings dialog's login check result, on the dialog's worker thread. A server
     * that accepts the device gives the config of that server.
     */
    @Override
    public void processOkButton(int loginResult) {
        // Any other login result keeps the config that is already loaded.
        if (loginResult == CrushFtpUtility.LOGIN_SUCCESS) {
            loadServerConfig();
        }
    }

    @Override
    public void sendLogsClicked() {
        progressDlg.show(CProgressDlg.UPLOAD_LOGS);
        // Login and uploads run on this separate thread, off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isUploaded = uploadLogs();
                progressDlg.dismiss();
                ToastHelper.doInUIThread(getString(isUploaded ? R.string.t_tst_logs_uploaded
                        : R.string.t_tst_logs_not_uploaded), MainActivity.this);
                // The next records go to a new log file.
                MyApplication.get().setupLogger(true);
            }
        }).start();
    }

    /**
     * Uploads every tracked log file to the server's logs folder and marks it uploaded.
     */
    private boolean uploadLogs() {
        String url = CUtility.loadURL();
        // Uses the saved server URL and the global credentials; a null token or the failure tag
        // means login failed and nothing is uploaded.
        String token = CrushFtpUtility.login(MyApplication.g_strUserName, MyApplication.g_strUserPass, url, this);
        if (token == null || token.equals(CConstant.RESPONSE_TAG_FAILURE_VALUE)) {
            return false;
        }
        // Starts true and turns false once any file is missing or fails, while the remaining files
        // are still tried. Example: three rows, second file missing: two rows are marked uploaded
        // and the method returns false.
        boolean isUploaded = true;
        // The result is not checked, so a folder that already exists does not stop the uploads.
        CrushFtpUtility.makeDirectory(LOGS_SERVER_DIRECTORY.substring(1), token, url);
        LogFilesRepository repository = new LogFilesRepositoryImpl(this);
        for (LogFileItem item : repository.getAll()) {
            File logFile = new File(item.getPath());
            // A missing file counts as a failure and its row stays not uploaded.
            if (logFile.exists() && CrushFtpUtility.uploadFileToWebDAV(LOGS_SERVER_DIRECTORY, logFile, false, token, url, this, null)) {
                item.setUploaded(true);
                item.setUploadingDate(new Date());
                // Each success is written to the repository at once, so progress made before a
                // later failure is kept.
                repository.update(item);
            } else {
                isUploaded = false;
            }
        }
        // Reached after every row was tried, whatever the outcome; not reached when login failed.
        CrushFtpUtility.logout(MyApplication.g_strUserName, MyApplication.g_strUserPass, token, url);
        return isUploaded;
    }

    private void loadServerConfig() {
        new MixedRepository(this).get(new ConfigRepository.Callback() {
            @Override
            public void error(String errorMsg) {
                EvLog.d("Config is not loaded: " + errorMsg);
            }

            @Override
            public void success(Config configResponse) {
                // On error this field keeps whatever it held before.
                MyApplication.extraActionsConfigFile = configResponse;
            }
        });
    }

    /**
     * Keeps MyApplication.currentLocation, which goes into the photos' EXIF.
     */
    private void startLocationUpdates() {
        // Checked here because onRequestPermissionsResult calls this whatever the answer was.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // May be null until GPS has a fix; onLocationChanged fills it in later.
            MyApplication.currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Minimum interval 60000 ms and minimum distance 10 m between updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
        } catch (IllegalArgumentException e) {
            // getLastKnownLocation or requestLocationUpdates throws this when the device has no
            // GPS provider; no updates are then registered.
            EvLog.d("No GPS provider: " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix replaces the shared location.
        MyApplication.currentLocation = location;
    }

    /**
     * Only location fixes matter; provider status changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
