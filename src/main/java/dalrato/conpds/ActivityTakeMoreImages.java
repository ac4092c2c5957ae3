/*
 * Screen for adding extra photos to one case, keyed by the global recognition result code and a
 * case date. onCreate works out the case folder from these. It then either asks for photos or
 * previews the image passed in, and stores an in-progress work record. Each camera result is
 * copied into the case folder, added to the shared session image list, previewed and recorded in
 * the database. Finish registers the container when its code and date pair is not yet stored,
 * unless adding to the last set. It then stores a finished record, clears session state and
 * returns to MainActivity. The preview and count are rebuilt from the folder listing at start and
 * after the gallery returns.
 */
package dalrato.conpds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.splunk.mint.Mint;

import database.AppWorkInformation;
import database.ContainerInfoTable;
import database.DatabaseHelper;

import enums.ActivityIdEnum;
import enums.SessionMode;
import enums.SessionStatus;
import enums.ShutdownCauseEnum;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import services.BackgroundLoaderService;

import support_classes.DialogHelper;
import support_classes.FileUtils;
import support_classes.LogHelper;
import support_classes.MemoryHelper;
import support_classes.OkCancelButtonCallback;
import support_classes.SharedPreferencesHelper;
import support_classes.StringHelper;
import support_classes.ToastHelper;

import dalrato.conpds.camera.HCameraActivity;
import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.LogConstants;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.ui.activities.BaseFlashLiteActivity;
import dalrato.conpds.ui.activities.ShowGalleryFragmentActivity;
import dalrato.conpds.utility.CUtility;

import sytefen.UploadStatusInPathEncoder;

/**
 * Acts as its own click listener for the three buttons and the preview image, and as the callback
 * for the back-confirmation dialog.
 */
public class ActivityTakeMoreImages extends BaseFlashLiteActivity implements View.OnClickListener, OkCancelButtonCallback {
    // =============================================================================================
    public static final int MENU_CAMERA = 2;
    /**
     * Request code used for both gallery launches; its result only triggers a preview refresh,
     * whatever the result code.
     */
    public static final int MY_GALLARY = 3;
    /**
     * Starts as the path extra from the intent and is replaced by each copied camera photo, so the
     * finish record points at the latest one.
     */
    private String img_path;
    private DatabaseHelper dbHelper;
    private RuntimeExceptionDao<AppWorkInformation, Integer> appInfoRuntimeDao;
    private String folderOfCase;
    private String dateOfCase;
    private TextView tvDateOfCase;
    /**
     * Image shown in the preview; null when the case folder has no upload files.
     */
    private String lastImagePath;
    public Button m_btnFinish;
    public Button m_btnCamera;
    public MyApplication myApp = null;
    boolean isNoRecogMode = false;
    /**
     * When set, Finish skips the container lookup and registration.
     */
    boolean isAddToLastFiveMode = false;
    public ImageView ivAdditional = null;
    public TextView m_tvImageCount = null;
    public TextView m_tvResult = null;
    /**
     * Incremented per accepted camera photo, but the displayed count always comes from the folder
     * listing instead.
     */
    public int m_nImageCount = 0;
    public LinearLayout parentLay;
    public Button btnReview;
    public String[] allFiles;

    // =============================================================================================
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The background loader is stopped while this screen is open and started again in
        // onDestroy.
        stopService(new Intent(this, BackgroundLoaderService.class));
        setContentView(R.layout.layout_take_more_image);

        try {

            // добавляем Флаг, чтобы экран не гас
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            myApp = (MyApplication) getApplicationContext();
            MyApplication.g_curAct = this;
            // создаем ImageView c кастомным масштабированием - FIT_XY
            ivAdditional = (ImageView) findViewById(R.id.imageView_finish);
            ivAdditional.setPadding(0, 0, 0, 0);
            ivAdditional.setScaleType(ImageView.ScaleType.FIT_XY);
            ivAdditional.setOnClickListener(this);

            Intent intent = getIntent();
            dateOfCase = intent.getStringExtra(CConstant.DATE_OF_CASE);
            // Every file listing on this screen reads this folder, derived from the date extra and
            // the global recognition code.
            folderOfCase = CUtility.getFilePathFromRecogResult(dateOfCase, MyApplication.gRecogResultCode);

            if(dateOfCase == null) {
                // The fallback date only reaches the label and the database records; folderOfCase
                // was already computed from the raw extra above.
                dateOfCase = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            }

            img_path = intent.getStringExtra(CConstant.INTENT_PATH);
            // A missing path extra makes this throw, which the outer catch logs, skipping the rest
            // of the setup.
            if (img_path.equals(CConstant.INTENT_OPEN_DIALOG)) {
                isNoRecogMode = true;
                DialogHelper.openMessageDialog(this.getString(
                        R.string.t_dlg_add_one_or_more_photos), this);
            } else if (img_path.equals(CConstant.ADD_MORE_IMAGES)) {
                isAddToLastFiveMode = true;
                DialogHelper.openMessageDialog(this.getString(
                        R.string.t_dlg_add_one_or_more_photos), this);
            } else {
                // Any other value is treated as an image file to preview and becomes the last
                // shown path.
                MemoryHelper.setImgByPathImgPath(ivAdditional, img_path, this);
                lastImagePath = img_path;
            }

            m_btnFinish = (Button) findViewById(R.id.btn_finish);
            m_btnFinish.setOnClickListener(this);

            m_btnCamera = (Button) findViewById(R.id.btn_add_photo);
            m_btnCamera.setOnClickListener(this);

            btnReview = (Button) findViewById(R.id.btn_review);
            btnReview.setOnClickListener(this);

            m_tvImageCount = (TextView) findViewById(R.id.tvImageCount);
            m_tvResult = (TextView) findViewById(R.id.tvResult);
            tvDateOfCase = (TextView) findViewById(R.id.tv_date);

            // Cuts the code at fixed offsets: characters 0-3, 5-10 and 12. For example "ABCD
            // 123456 7" is shown as "ABCD 123456-7". A code shorter than 13 characters throws and
            // is caught below.
            String cNum = MyApplication.gRecogResultCode.substring(0, 4);
            String cId = MyApplication.gRecogResultCode.substring(5, 11);
            String cCode = MyApplication.gRecogResultCode.substring(12, 13);
            m_tvResult.setText(cNum + " " + cId + "-" + cCode);
            tvDateOfCase.setText(dateOfCase);

            m_nImageCount = 0;
            checkImagesCountAndSetInTextView();
            LogHelper.appendLog(LogConstants.actTakeMoreImages);

            dbHelper = DatabaseHelper.get(this);
            appInfoRuntimeDao = dbHelper.getAppInfoRuntimeDao();

            // The in-progress record is built here but created only after updatePreview, so a
            // preview failure skips the insert.
            AppWorkInformation appInfo = appWorkInfo(img_path, SessionStatus.S_IN_PROGRESS.ordinal());
            appInfo.setDateOfCase(dateOfCase);

            // Replaces lastImagePath with the newest upload file from the folder. If the folder is
            // empty it becomes null and the image set above stays visible.
            updatePreview();

            appInfoRuntimeDao.create(appInfo);
        } catch (Exception err) {
            Mint.logException(err);
            err.printStackTrace();
        }
    }

    // =============================================================================================
    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; only the OK callback saves and exits.
        DialogHelper.openMessageDialogWithOkAndCancelButton(this
                .getString(R.string.t_dlg_back_button_ask), this, this);
    }

    // =============================================================================================
    @Override
    protected void onResume() {
        super.onResume();

    }

    private void openShowGalleryFragmentActivity() {

        Intent intent = new Intent(getApplicationContext(), ShowGalleryFragmentActivity.class);

        intent.putExtra("bundle-date-of-case", dateOfCase);

        startActivityForResult(intent, MY_GALLARY);
    }

    // =============================================================================================
    public void dialogOkButtonCallback() {
        // Writes the session paths before the process ends.
        synchronized (this) {
            savePaths();
        }
        // Terminates the whole process, which is why savePaths must run first.
        System.exit(0);
        finish();
        super.onBackPressed();
    }

    // =============================================================================================
    @Override
    public void dialogCancelButtonCallback() {
        // nothing to do
    }

    // =============================================================================================
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case MENU_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        // The global save path is pointed at this case folder before the
                        // destination name is built from it.
                        MyApplication.g_strSavePath = folderOfCase;

                        LogHelper.appendLog(LogConstants.addedMorePhoto);
                        String oldPath = data.getStringExtra("strPath");

                        // The file name is everything after the last slash. For example
                        // "/d/IMG_1.jpg" with code "ABCD 123456 7" gives folder +
                        // "ABCD1234567_IMG_1.jpg", then passed through the encoder with false.
                        int photoIndex = oldPath.lastIndexOf("/");
                        String uploadId = MyApplication.gRecogResultCode.replace(" ", "");

                        String fileName = oldPath.substring(photoIndex + 1);
                        String newPath = UploadStatusInPathEncoder.withUploadingStatus(
                                MyApplication.g_strSavePath + uploadId + "_" + fileName, false);
                        // The path joins the session list before the copy and decode. A photo
                        // whose decode fails is still saved with the session paths.
                        MyApplication.currentPhotoSessionImages.add(newPath);
                        CUtility.copyFile(oldPath, newPath, false, this);
                        img_path = newPath;
                        Bitmap bitmap = MemoryHelper.decodeBitmapAndCatchErrors(newPath, this);

                        // On a failed decode the method returns early. There is then no count
                        // update, no preview, no database record and no super.onActivityResult
                        // call.
                        if(bitmap == null) {
                            return;
                        }

                        ivAdditional.setImageBitmap(bitmap);
                        lastImagePath = newPath;
                        m_nImageCount++;

                        checkImagesCountAndSetInTextView();

                        // The helper and DAO are fetched again, so this branch does not depend on
                        // onCreate having got that far.
                        dbHelper = DatabaseHelper.get(this);
                        appInfoRuntimeDao = dbHelper.getAppInfoRuntimeDao();


                        AppWorkInformation appInfo = appWorkInfo(newPath, SessionStatus.S_IN_PROGRESS.ordinal());
                        appInfo.setDateOfCase(dateOfCase);

                        appInfoRuntimeDao.create(appInfo);
                    } catch (Exception err) {
                        err.printStackTrace();
                        Mint.logException(err);
                    }
                }
                break;
            case MY_GALLARY:
                // The gallery may have changed the folder contents, so the last path, count and
                // image are all recomputed.
                updatePreview();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the original photo into the failed folder, named as code without spaces + "_" +
     * device file name, only when the code does not validate against nCode.
     */
    private void checkIfOcrFailure(String oldPath, String deviceFileName, int nCode) {
        String uploadId = MyApplication.gRecogResultCode.replace(" ", "");
        boolean bValid = CUtility.isValidOcrCode(MyApplication.gRecogResultCode, nCode);

        String failedPath = CUtility.getFailedPath() + uploadId + "_" + deviceFileName;

        if (!bValid) CUtility.copyFile(oldPath, failedPath, false, this);
    }

    /**
     * The order matters: the last path is resolved first, because checkImageViewContent reads it.
     */
    private void updatePreview() {
        lastImagePath = prepareLastPath();
        checkImagesCountAndSetInTextView();
        checkImageViewContent();
    }

    private String prepareLastPath() {
        File[] files = FileUtils.getFilesForUploadList(folderOfCase);

        // Takes the last entry in whatever order FileUtils returns; a null or empty listing yields
        // null.
        return files == null || files.length == 0 ? null : files[files.length - 1].getPath();
    }

    /**
     * Counts the gallery listing, which can differ from the upload listing used for the preview
     * path. Errors are swallowed, leaving the previous label.
     */
    private void checkImagesCountAndSetInTextView() {
        try {
            allFiles = FileUtils.getFilesForGallery(folderOfCase);
            if (allFiles != null) {
                m_tvImageCount.setText(String.valueOf(allFiles.length));
            } else {
                m_tvImageCount.setText("0");
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * A null path leaves the view untouched; a path that fails to decode clears it instead.
     */
    private void checkImageViewContent() {
        if (lastImagePath != null) {
            Bitmap bitmap = MemoryHelper.decodeBitmapAndCatchErrors(lastImagePath, this);
            if(bitmap != null) {
                ivAdditional.setImageBitmap(bitmap);
            } else {
                MemoryHelper.recycleImageView(ivAdditional);
            }
        }
    }

    // =============================================================================================
    protected void onDestroy() {
        // Restarts the loader, releases the preview bitmap and deletes gallery photos through
        // CUtility before saving the session paths.
        super.onDestroy();
        startService(new Intent(this, BackgroundLoaderService.class));
        MemoryHelper.recycleImageView(ivAdditional);
        CUtility.deletePhotosFromGallery();
        savePaths();
    }

    private void savePaths() {
        // Writes only when the stored set is empty, so an already saved set is never overwritten
        // here.
        if (isEmptyPreferences()) {
            SharedPreferencesHelper.saveSetString(this, MyApplication.currentPhotoSessionImages);
        }
    }

    // =============================================================================================
    private boolean isEmptyPreferences() {
        Set<String> lastImagesResult = SharedPreferencesHelper.getSetString(this);
        return lastImagesResult.size() == 0;
    }

    // =============================================================================================
    public void onClick(View v) {
        if (v.getId() == R.id.btn_finish) {

            // Finish checks the upload listing; with no files it shows the add-photos dialog and
            // stays on screen.
            allFiles = FileUtils.getFilesNamesForUploadList(folderOfCase);
            if(allFiles.length == 0) {
                DialogHelper.openMessageDialog(this
                        .getString(R.string.t_dlg_add_one_or_more_photos), this);
                return;
            }

            boolean isContainerExist = false;
            if (!isAddToLastFiveMode) {

                List<ContainerInfoTable> containers = getAllContainers(this);
                for (ContainerInfoTable container : containers) {

                    String isContainerExistsCode = container.getContCode();
                    String isContainerExistsDate = container.getContDate();

                    // Matches when the stored code, with certain space and line characters
                    // stripped, equals the global code with spaces removed, and the dates are
                    // equal.
                    if (StringHelper.getStrWithOutBadLineASCI(
                            StringHelper.getStrWithOutBadSpaceASCI(isContainerExistsCode))
                            .equals(MyApplication.gRecogResultCode.replaceAll(" ", ""))
                            && isContainerExistsDate.equals(dateOfCase)) {
                        isContainerExist = true;
                        break;
                    }
                }
                if (!isContainerExist) {
                    // Ensures one container row per code and date pair from this screen.
                    addContainerInfoToDataBase();
                }
            }
            MemoryHelper.recycleImageView(ivAdditional);

            try {
                // The finished record uses img_path, which is either the original intent path or
                // the latest copied photo.
                AppWorkInformation appInfo = appWorkInfo(img_path, SessionStatus.S_FINISHED.ordinal());

                appInfoRuntimeDao.create(appInfo);
                } catch (Exception e) {
                    ToastHelper.doInUIThread("ActivityTakeMoreImages" + e.toString(), this);
                    Mint.logException(e);
                    EvLog.d("ActivityTakeMoreImages" + ": " + e.getMessage());
                    LogHelper.appendLog("SaveAppInfoInDb "
                            + e.toString());
            }
            LogHelper.appendLog(LogConstants.pressFinish);

            // Session state is cleared in memory and in preferences before leaving, so the next
            // session starts empty.
            MyApplication.currentPhotoSessionImages.clear();
            SharedPreferencesHelper.deleteSetString(this, MyApplication.LAST_SESSION_IMAGES);
            finish();
            startActivity(new Intent(this, MainActivity.class));

        } else if (v.getId() == R.id.btn_add_photo) {
            Intent intent = new Intent(this, HCameraActivity.class);
            startActivityForResult(intent, MENU_CAMERA);
        } else if (v.getId() == R.id.btn_review) {
            processReviewButtonPress();
        } else if (v.getId() == R.id.imageView_finish) {
            openGalleyForSinglePhoto();
        }
    }

    private void openGalleyForSinglePhoto() {
        String[] files = FileUtils.getFilesForGallery(folderOfCase);

        if (files != null && files.length != 0) {
            // Opens nothing when there is no real last image or it holds the add-more marker.
            if (lastImagePath == null
                    || lastImagePath.equals(CConstant.ADD_MORE_IMAGES)) return;

            File file = new File(lastImagePath);
            if (file.exists() && file.isFile()) {
                parentLay = (LinearLayout) findViewById(R.id.LinearLayout1);
                // The layout height is stored in the shared field before the gallery starts.
                int height = parentLay.getHeight();

                MyApplication.activeScreenSize = height;
                Intent intent = new Intent(this, ShowGalleryFragmentActivity.class);
                intent.putExtra("bundle-single-photo", lastImagePath);
                intent.putExtra("bundle-date-of-case", dateOfCase);
                startActivityForResult(intent, MY_GALLARY);

                // The bitmap is released once the gallery is launched; the MY_GALLARY result
                // reloads it through updatePreview.
                MemoryHelper.recycleImageView(ivAdditional);
            }
        }
    }

    // =============================================================================================
    private void processReviewButtonPress() {
        // Same height handoff as the single-photo path, but this opens the full gallery.
        parentLay = (LinearLayout) findViewById(R.id.LinearLayout1);
        int height = parentLay.getHeight();

        MyApplication.activeScreenSize = height;

        allFiles = FileUtils.getFilesForGallery(folderOfCase);

        if(allFiles == null || allFiles.length == 0) {
            DialogHelper.openMessageDialog(this
                    .getString(R.string.t_dlg_msg_entry_gallery_empty), this);
        } else {
            openShowGalleryFragmentActivity();
            MemoryHelper.recycleImageView(ivAdditional);
        }
    }

    // =============================================================================================
    private void addContainerInfoToDataBase() {
        // The container row is built from the case folder path alone.
        ContainerInfoTable infoTable = new ContainerInfoTable(
                folderOfCase);

        DatabaseHelper db = DatabaseHelper.get(this);
        RuntimeExceptionDao<ContainerInfoTable, Integer> dao = db.getSimpleDataDao();
        dao.create(infoTable);
        // Called after the insert, so the new row is included.
        db.saveContainers();

    }

    private List<ContainerInfoTable> getAllContainers(Context context) {
        DatabaseHelper db = DatabaseHelper.get(context);
        List<ContainerInfoTable> containerList = null;
        RuntimeExceptionDao<ContainerInfoTable, Integer> simpleDao = db
                .getSimpleDataDao();

        QueryBuilder<ContainerInfoTable, Integer> qb = simpleDao.queryBuilder();
        // Sorted by id, newest first.
        qb.orderBy("id", false);
        try {
            containerList = simpleDao.query(qb.prepare());
        } catch (SQLException err) {
            Mint.logException(err);
            err.printStackTrace();
        }
        // Returns null when the query throws.
        return containerList;
    }

    /**
     * The SessionStatus ordinal passed in goes into the success-finish field. The activity,
     * shutdown cause and session mode values are fixed, and the container id is the global code.
     */
    private AppWorkInformation appWorkInfo(String path, int isSuccessFinish) {

        AppWorkInformation appInfo = new AppWorkInformation();
        appInfo.setActivityId(ActivityIdEnum.A_TAKE_MORE.ordinal());
        appInfo.setShutdownCauseId(ShutdownCauseEnum.CAUSE_NO.ordinal());
        appInfo.setPathToImage(path);
        appInfo.setSessionMode(SessionMode.M_RECOG.ordinal());
        appInfo.setContainerId(MyApplication.gRecogResultCode);
        appInfo.setRecogResultLength(myApp.gRecogResultLength);
        appInfo.setIsSuccessFinish(isSuccessFinish);
        return appInfo;
    }

}
