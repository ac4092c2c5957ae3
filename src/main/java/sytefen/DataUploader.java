/*
 * Uploads the photo and other files kept under the default root directory to a server, using the
 * device id as both login and password, and tracks each file's upload state in an EXIF repository
 * keyed by file path. The public entry checks the network, then sorts the root's container folders
 * into those with work to do and those that only need expired uploaded files pruned. It then opens
 * one server session, adjusts the background service's upload interval from the login result, and
 * walks each container. Directories are recursed into and each file is skipped, deleted or
 * uploaded, through a decrypted temporary copy when it decodes as encrypted. Outcomes reach the
 * caller through the callback, and the root directory is deleted once it holds no files.
 */
package sytefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import database.ExifRepository;

import fennelio.DrawOnCanvasHelper;

import functionality.cache_device_id_functionality.CacheDeviceIdProcessor;
import functionality.encrypt_decrypt_image.ImageConcealer;
import functionality.exif_helper.ExifDataMapHolder;
import functionality.exif_helper.ExifInfoItem;
import functionality.exif_helper.ExifWriter;
import functionality.visual_indication_for_upload_status.UploadPhotosOnServerCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import separated.SeparatedConstants;

import services.BackgroundLoaderService;

import support_classes.FileUtils;
import support_classes.NetworkHelper;
import support_classes.SharedPreferencesHelper;
import support_classes.ToastHelper;

import dalrato.conpds.MainActivity;
import dalrato.conpds.R;
import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.CrushFtpUtility;

public class DataUploader {

    /**
     * 60,000 ms; sent to the background service once a login succeeds after earlier failures.
     */
    public final static int ONE_MIN_IN_MILLIS = 1000 * 60;

    /**
     * 600,000 ms; sent when the stored failed-login count reaches exactly 3.
     */
    private final static int TEN_MIN_IN_MILLIS = 10 * ONE_MIN_IN_MILLIS;

    /**
     * 3,600,000 ms; sent when the stored failed-login count reaches exactly 15.
     */
    private final static int HOUR_IN_MILLIS = 60 * ONE_MIN_IN_MILLIS;

    private Context context;

    /**
     * Set when the instance is created; every lookup, add, update and remove here uses the file's
     * path string as the key.
     */
    private ExifRepository repository = MyApplication.exifRepository();

    private String baseUrl;

    private String login, password;

    /**
     * When true, the context must be an Activity, because the toast helpers cast it to one.
     */
    private boolean isShowToasts;

    private UploadPhotosOnServerCallback uploadPhotosOnServerCallback;

    /**
     * When true, the in-progress check never skips the container the user is working in.
     */
    private boolean isUploadingWasStartedFromReceiverWhenApplicationIsClosed;

    /**
     * Fails early if toasts are requested without an Activity context, so the later casts in the
     * toast helpers cannot fail.
     */
    public DataUploader(Context context, boolean isShowToasts, UploadPhotosOnServerCallback uploadPhotosOnServerCallback,
                        boolean isUploadingWasStartedFromReceiverWhenApplicationIsClosed) throws Exception {

        this.context = context;
        this.isShowToasts = isShowToasts;
        this.uploadPhotosOnServerCallback = uploadPhotosOnServerCallback;
        this.isUploadingWasStartedFromReceiverWhenApplicationIsClosed = isUploadingWasStartedFromReceiverWhenApplicationIsClosed;

        if(isShowToasts){
            try {
                // The cast is made only to test the type; a failed cast is caught and rethrown
                // with a clearer message.
                Activity cast = (Activity)context;
            }catch (Exception e){
                throw new Exception("Context should be castable to Activity type if you want to show toast messages");
            }
        }

        // setting up login and password (both of them are equal to device id) and base url
        login = CacheDeviceIdProcessor.generateAndSetDeviceId(context);
        password = login;
        baseUrl = CUtility.loadURL();

        Log.d("tagUpload", "base url : " + baseUrl);
    }

    /**
     * Synchronized so that two calls on the same instance cannot scan and upload the same files at
     * once. Any exception from the upload pass is logged rather than thrown, and the
     * temporary-file cleanup still runs afterwards.
     */
    public synchronized void uploadAllImagesToWebDavServer(boolean isUploadItemsWithStatusTrue)
    {
        try {
            // Empty folders are removed first so that they are not treated as containers.
            FileUtils.deleteEmptyFolders(new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY));
            processUploading(isUploadItemsWithStatusTrue);
        }catch (Exception e){
            EvLog.u("Exception occurred in Data Uploader: " + e.toString());
        }
        EvLog.u("Synchronizing finished");

        FileUtils.deleteAllTemporaryFilesInRoot(); //deletes all temp. files in root that are no longer necessary
    }

    private void processUploading(boolean isUploadItemsWithStatusTrue) {

        EvLog.u("Uploading photos is started");

        boolean connectivityCondition = NetworkHelper.isNetworkConnected(context);

        // With no network nothing is attempted: the user may get a toast and the callback reports
        // failure.
        if (connectivityCondition) {

            File rootDirectoryFile = new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY);

            // If the root directory is missing, no upload is attempted and the callback is not
            // called.
            if (rootDirectoryFile.exists()) {
                EvLog.u("Default root dir exists");

                if(repository.get() != null) EvLog.u("exifDataMapHolder is not null");

                EvLog.u("Netw. enabled. Uploading of root dir is started");

                processUploadingForRootDirectory(rootDirectoryFile, isUploadItemsWithStatusTrue);

            }

        } else {

            showToastIfAllowed(context.getResources().getString(R.string.t_tst_no_internet_connection));
            EvLog.u("Netw. disabled in DataUploader");
            uploadPhotosOnServerCallback.photoWasUploaded(false);
        }

    }

    /**
     * Called only after the whole root directory has been deleted, so the stored EXIF holder file
     * does not outlive the files it described.
     */
    private void deleteExifInfoHolderIfExists(){

        File exifInfoHolder = new File(ExifDataMapHolder.pathToExifInfoHolderFile);

        if(exifInfoHolder.exists()) {
            boolean deletionResult = exifInfoHolder.delete();
            Log.v("tagUpload", "Exif file deletion result: " + deletionResult);
        }
    }

    private void sendMessageInServiceForUploadingIntervalChanging(int messageForService, Context context){
        Intent intent = new Intent(context, BackgroundLoaderService.class);
        intent.putExtra(BackgroundLoaderService.ACTION, messageForService);
        context.startService(intent);
    }

    /**
     * Keeps a failed-login count in preferences and tells the service to change the interval only
     * at fixed counts. For example, a stored count of 2 plus a failure gives 3 and a ten-minute
     * interval, and 14 plus a failure gives 15 and an hour. Counts 4 to 14, or above 15, are saved
     * without any message. A success with a count above 0 sets one minute and resets the count to
     * 0. A success with a count of 0 changes nothing.
     */
    private void setAlarmManagerIntervalInAccordanceToLoginResponse(String loginResponse){

        int failedUploadsNumber = SharedPreferencesHelper.getFailedUploadsNumber(context);
        int messageForServiceInt = 0;

        EvLog.u("Failed uploads value from prefs : " + failedUploadsNumber);

        if(loginResponse.equals(CConstant.RESPONSE_TAG_FAILURE_VALUE)) {
            ++failedUploadsNumber;
        }
        else{
            if(failedUploadsNumber > 0){
                Log.d("tagUpload", "LOGIN IS CORRECT. SET UPLOADING INTERVAL TO 60 SECONDS");
                messageForServiceInt = ONE_MIN_IN_MILLIS;
                sendMessageInServiceForUploadingIntervalChanging(messageForServiceInt, context);
                failedUploadsNumber = 0;
                SharedPreferencesHelper.setFailedUploadsNumber(failedUploadsNumber, context);
            }
            return;
        }

        if(failedUploadsNumber == 3){
            Log.d("tagUpload", "FAILED UPLOADS : 3 ");
            messageForServiceInt = TEN_MIN_IN_MILLIS;
            sendMessageInServiceForUploadingIntervalChanging(messageForServiceInt, context);
        }
        else if(failedUploadsNumber == 15){
            Log.d("tagUpload", "FAILED UPLOADS : 15");
            messageForServiceInt = HOUR_IN_MILLIS;
            sendMessageInServiceForUploadingIntervalChanging(messageForServiceInt, context);
        }

        SharedPreferencesHelper.setFailedUploadsNumber(failedUploadsNumber, context);
    }

    private void processUploadingForRootDirectory(File rootDirectory, boolean isUploadItemsWithStatusTrue) {

        EvLog.u("Directory: " + rootDirectory.getAbsolutePath());

        // Lists only the root's direct children; each child is judged separately below.
        File[] containerDirectories = rootDirectory.listFiles(); //getting list of pallet directories (folders)

        List<File> availableContainerDirectories = new ArrayList<>();

        for (int i = 0; i < containerDirectories.length; i++) {

            if(!areThereItemsForUploading(containerDirectories[i], isUploadItemsWithStatusTrue)) {
                // Containers with nothing to upload still have their uploaded, expired files
                // removed.
                processExpiring(containerDirectories[i]);
                EvLog.u("No items to upload for the container " + containerDirectories[i].getName());
            }
            else
                availableContainerDirectories.add(containerDirectories[i]);
        }

        // Returns before logging in, so no session is opened and the callback is not called.
        if(availableContainerDirectories.isEmpty()) return; //no items for uploading

        //opening new session in online
        String cookies = CrushFtpUtility.login(login, password, baseUrl, context);

        // A null result and the failure marker are separate outcomes; both report failure through
        // the callback.
        if (cookies != null) {

            // update upload interval right after the login response
            setAlarmManagerIntervalInAccordanceToLoginResponse(cookies);

            if (!cookies.equals(CConstant.RESPONSE_TAG_FAILURE_VALUE)) {

                EvLog.u("Login success");

                for (File i : availableContainerDirectories) {

                        boolean uploadingResult = analyzeFileTypeAndProcessUploading(i, cookies, isUploadItemsWithStatusTrue);

                        EvLog.u("");

                        // A failed container does not stop the others; continue only skips the
                        // success log line.
                        if(!uploadingResult) {
                            EvLog.u("Bad status of uploading. Stop");
                            continue;
                        }
                        EvLog.u("");

                        EvLog.u("Uploading case: " + i.getAbsolutePath());
                }

                // The session is closed once, after every container has been tried.
                boolean state = CrushFtpUtility.logout(login, password, cookies, baseUrl); //closing session

                if(state) EvLog.u("Logout success");

                if (FileUtils.isNoAnyFilesInRootDirectory(rootDirectory)) { //delete the given dir, if all items are uploaded

                    FileUtils.deleteDirectoryRecursively(rootDirectory);
                    deleteExifInfoHolderIfExists();
                }
                EvLog.u("Root directory processing ended");

            } else {
                EvLog.u("Cookie is 'failure'");
                uploadPhotosOnServerCallback.photoWasUploaded(false);
            }

        } else {
            uploadPhotosOnServerCallback.photoWasUploaded(false);
            EvLog.u("Cookies NULL");
        }
    }

    /**
     * Walks the directory recursively and skips dot-named files. It deletes a file and its
     * repository entry only when the entry says the file was uploaded and its date has expired.
     * Files without an entry are left alone.
     */
    private void processExpiring(File directory) {
        Collection<File> files = org.apache.commons.io.FileUtils.listFiles(directory, null, true);
        for (File file : files) {
            if (isTemporaryFile(file))
                continue;
            ExifInfoItem exifInfoItem = repository.getByPath(file.getPath());
            if (exifInfoItem != null
                    && exifInfoItem.isUploaded()
                    && exifInfoItem.isDateExpired()) {
                EvLog.u(String.format("%s expired. Removing", file.getName()));
                file.delete();
                repository.remove(file.getPath());
            }
        }
    }

    /**
     * Returns true for a directory if its path carries the failed or success marker and it has any
     * direct child, hidden ones included. Otherwise it searches all nested non-temporary files for
     * one with no entry or a not-uploaded entry. An uploaded entry counts only when the flag is
     * true. A plain file always gives false.
     */
    private boolean areThereItemsForUploading(File file, boolean isUploadItemsWithUploadStatusTrue){

        if(!file.isFile() && file.isDirectory()) {

            // The added trailing slash lets a marker that ends in a separator match the
            // directory's last path segment as well.
            String containerDirectoryPath = file.getPath() + "/";

            boolean containsFailed = containerDirectoryPath.contains(CUtility.getFailedPath());
            boolean containsSuccess = containerDirectoryPath.contains(CUtility.getSuccessPath());

            File[] files = file.listFiles();

            if ((containsSuccess || containsFailed) && files != null && files.length > 0){
                return true;
            }

            Collection<File> allNestedFiles = org.apache.commons.io.FileUtils.listFiles(file, null, true);
            for (File fileForCheck : allNestedFiles) {
                if (isTemporaryFile(fileForCheck)) continue;

                ExifInfoItem info = repository.getByPath(fileForCheck.getPath());

                if(info == null) return true;
                if(!info.isUploaded()) return true;

                if (info.isUploaded() && isUploadItemsWithUploadStatusTrue) return true;
            }

        }
        return false;
    }

    /**
     * A null file or an empty name counts as not temporary; only names starting with a dot do.
     */
    private boolean isTemporaryFile(File file) {
        return file != null
                && !TextUtils.isEmpty(file.getName())
                && file.getName().startsWith(".");
    }

    /**
     * Directories are handed to the directory routine. For a file, the checks run in this order.
     * An OCR file is uploaded whatever its status. An uploaded, expired file is deleted. An
     * uploaded file is reported as done without upload when the flag is false. A file with no
     * entry is deleted if its name encodes uploaded status, and is otherwise registered and
     * uploaded. Everything else is uploaded. The result is false only when an upload fails.
     */
    private boolean analyzeFileTypeAndProcessUploading(File file, String cookie, boolean isUploadItemsWithStatusTrue) {

        if(file.isDirectory()) {

            EvLog.u(file.getPath() + " is directory");
            return uploadDirectoryProcessing(file,cookie,isUploadItemsWithStatusTrue);
        }
        else {

            EvLog.u(file.getPath() + " is file");
            boolean result = true; //initially true if the  check is passed
            ExifInfoItem exifInfoItem = repository.getByPath(file.getPath());
            boolean isOCR = CUtility.isOcr(file);

            if(isOCR){
                // true marks the OCR case, so no comment is read and the file and its entry are
                // removed after a successful upload.
                return uploadFileProcessing(true, file, cookie);
            }

            //delete the file if uploaded before and upload date expired
            if(exifInfoItem != null && exifInfoItem.isUploaded() && exifInfoItem.isDateExpired()){
                EvLog.u("Date of keeping the photo expired. Removing");
                repository.remove(file.getPath());
                file.delete();
                return true;
            }

            if(exifInfoItem != null
                    && exifInfoItem.isUploaded()
                    && !isUploadItemsWithStatusTrue){
                EvLog.u("Force uploading item ignoring upl. status");
                repository.update(file.getPath(), exifInfoItem);
                return true;
            }

            if(exifInfoItem == null ){
                // Reads the status from the name's _0/_1 suffix when the repository has no entry.
                if(UploadStatusInPathEncoder.isUploaded(file.getPath())){
                    EvLog.u(String.format("Uploaded before, but info about %s is missing. Removing", file.getName()));
                    file.delete();
                    return true;
                }
                // Create new entry in repository
                repository.add(new ExifInfoItem(), file.getPath());
                EvLog.u("Wasn't uploaded before. Uploading and saving");
                return uploadFileProcessing(false, file, cookie);
            }
            else {
                result = uploadFileProcessing(false, file, cookie);
            }

            return result;
        }
    }

    /**
     * Returns false only when the server answers 401 while making the remote folder. Failed file
     * uploads leave the directory in place but still return true.
     */
    private boolean uploadDirectoryProcessing(File directory, String cookie, boolean isUploadItemsWithStatusTrue) {

        boolean result = true;
        // Strips the root prefix to get the remote folder. For example, root "/r/" and directory
        // "/r/c1" give "c1".
        String deviceFolderSubpath = directory.getPath().substring(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY.length());
        File[] files;

        ArrayList<String> filePathsInside = FileUtils.getIncludedFiles(directory.getPath());
        files = FileUtils.getFilesForUploadList(directory.getPath());

        if(files.length == 0){
            FileUtils.deleteDirectoryIfEmpty(directory);
            EvLog.u("There are no files in the directory");
            return true;
        } else{
            // If every direct child of the directory is an image of the current photo session, the
            // case is still being made and is skipped.
            if(countFoundTempFile(filePathsInside) == directory.listFiles().length){
                EvLog.u("Found files are from not finished case");
                return true;
            }
        }

        // Leaves alone the container the user has open, unless uploading was started with the app
        // closed.
        if (isDirectoryProcessingForbiddenBecauseProcessingIsInProgressNow(directory)) {
            return true; //skip the  directory
        }

        //MAKING DIRECTORY
        int value = CrushFtpUtility.makeDirectory(deviceFolderSubpath, cookie, baseUrl);
        EvLog.u("Making directory %s. Code: %d", deviceFolderSubpath, value);

        // Any other response code is treated as success and the files are uploaded.
        if(value == 401) {
            EvLog.u("User unauthorized");
            showToastIfAllowed(context.getResources().getString(R.string.t_dlg_user_unauthorized));
            uploadPhotosOnServerCallback.photoWasUploaded(false);
            result = false;
        }
        //UPLOADING FILES
        else {
            // The list is read again after the remote folder is made, this time by absolute path.
            files = FileUtils.getFilesForUploadList(directory.getAbsolutePath());

            EvLog.u("Number of files for upload: %d", files.length);

            if (files.length == 0) {
                directory.delete();
            } else {
                if(processUploadingForDirectoryWithFiles(files, deviceFolderSubpath, cookie, isUploadItemsWithStatusTrue)){
                    EvLog.u("Directory " + deviceFolderSubpath + " uploaded");
                    FileUtils.deleteDirectoryIfEmpty(directory);
                }
            }
        }

        if(!result) return false; //here it is false if nonauthorized user

        return true;
    }

    /**
     * Stops at the first failed item and returns false, which leaves the remaining files for a
     * later pass. The JPEG check is made before uploading because successful uploads may delete
     * files. Batch complete is sent only when every item succeeded.
     */
    private boolean processUploadingForDirectoryWithFiles(File[] files, String deviceFolderSubpath, String cookie,
                                                          boolean isUploadItemsWithStatusTrue){

        boolean containsAnyImageJPEG = FileUtils.checkDirectory(files); // helps to determine if batch complete for dir should be sent
        boolean uploadingResult;

        for (int j = 0; j < files.length;  j++){

            uploadingResult = analyzeFileTypeAndProcessUploading(files[j], cookie, isUploadItemsWithStatusTrue);

            if(!uploadingResult){
                return false;
            }
        }

        if(containsAnyImageJPEG) {
            EvLog.u("There are jpg images in the folder %s. Sending batchComplete", deviceFolderSubpath);
            CrushFtpUtility.sendGetRequestWithBatchComplete(cookie, baseUrl, context);
        }

        return true;
    }

    /**
     * Returns the server's result, but returns true without uploading for files in the current
     * photo session. On success, it marks non-OCR files that have an entry as uploaded and dates
     * the entry, removes OCR files with their entry, and deletes files that had no entry.
     */
    private boolean uploadFileProcessing(boolean isOCRCase, File file, String cookie){
        EvLog.u("Uploading file " + file.getPath());

        if(SharedPreferencesHelper.getSetString(context).contains(file.getAbsolutePath())) {
            EvLog.u("Photo is contained in current session");
            return true; //the file belongs to the current photo session, skip it
        }

        // Unlike the directory routine, this keeps the root's last character. For example, root
        // "/r/" and parent "/r/c1" give "/c1".
        String deviceFolderSubFolder = file.getParent().substring(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY.length()-1);
        // May return a decrypted copy in the root rather than the original file.
        File fileForUpload = processTemporaryDecryptedFileBeforeUploading(file);

        EvLog.u("Decrypted photo. It is " + ((fileForUpload == null) ? "null" : "not null"));

        ExifInfoItem info = getExifInfoByFilePath(file.getPath());
        String currentFileComment = "";
        EvLog.u("Read exif info");

        // OCR uploads never carry a comment, even when an entry exists.
        if(info != null && !isOCRCase) {
            currentFileComment = info.getComments();
            EvLog.u("Got comments");
        }

        boolean result = CrushFtpUtility.uploadFileToWebDAV(deviceFolderSubFolder, fileForUpload,
                isShowToasts, cookie, baseUrl, context, currentFileComment);

        if(result == true) {

            EvLog.u("Uploaded successfully");
            showToastIfAllowed(deviceFolderSubFolder + " " + context.getString(R.string.t_tst_uploaded));

            EvLog.u("Uploaded successfully isOcr: " + isOCRCase);
            EvLog.u("Uploaded successfully exif != null: " + (info != null));

            if(!isOCRCase && info != null) info.setUploaded(true);

            if (info != null) {
                info.trackDate();
                repository.update(file.getPath(), info);
            }

            if(isOCRCase){
                repository.remove(file.getPath());
                file.delete();
            }
            // The temporary decrypted copy is removed; the original is kept only when it has an
            // entry.
            if (fileForUpload != file) fileForUpload.delete(); //delete temporary file
            if(info == null) file.delete();

            uploadPhotosOnServerCallback.photoWasUploaded(true);
        }
        else{
            EvLog.u("Not uploaded");
            showToastIfAllowed(deviceFolderSubFolder + " " + context.getString(R.string.t_tst_not_uploaded));
            if (fileForUpload != file) fileForUpload.delete(); //the original stays for the next pass
            uploadPhotosOnServerCallback.photoWasUploaded(false);
        }

        return result;
    }

    /**
     * A file counts as encrypted when the concealer can decode it into a bitmap; otherwise the
     * original is uploaded as is. A decoded file is saved without encryption at the root under the
     * same name. It then gets EXIF data from the entry for that new path, or else from the
     * original's entry. A failed EXIF write is only printed, and the copy is still returned.
     */
    private File processTemporaryDecryptedFileBeforeUploading(File currentFile){

        String fileName = currentFile.getName();
        String decryptedFileName = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY + fileName;

        ImageConcealer encryptionHelper = new ImageConcealer(context);

        boolean isIncomingFileEncrypted;

        Bitmap bitmap = encryptionHelper.decodeFile(currentFile.getAbsolutePath());

        isIncomingFileEncrypted = (bitmap != null);

        if(!isIncomingFileEncrypted) return currentFile; //no decryption possible

        //save decrypted bitmap
        DrawOnCanvasHelper.saveBitmapWithoutEncryption(bitmap,decryptedFileName);

        File decryptedFile = new File(decryptedFileName);

        ExifWriter exifWriter = new ExifWriter();


        ExifInfoItem currentItem = getExifInfoByFilePath(decryptedFile.getPath());

        if(currentItem == null){
            currentItem = repository.getByPath(currentFile.getPath());
        }

        //save exif
        try {
            exifWriter.writeExifDataFromInfoItem(currentFile, currentItem, decryptedFile.getAbsolutePath(), context);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedFile;
    }

    /**
     * Returns null when the path has no entry, so callers can tell a missing entry from a found
     * one.
     */
    private ExifInfoItem getExifInfoByFilePath(String path){

        if(repository.contains(path)){
            EvLog.u("getExifInfoByFilePath (ok): " + path);
            return repository.getByPath(path);
        }
        else{
            EvLog.u("getExifInfoByFilePath (fail): " + path);
            return null;
        }
    }

    /**
     * Returns the folder of the container the user is recognising right now, or "" when no
     * recognition code is set.
     */
    private String getActiveContainerDirectoryPath(){

        String result;

        if ( !TextUtils.isEmpty(MyApplication.gRecogResultCode)) {
            String currentActiveContainerFilePath = CUtility.getFilePathFromRecogResult(MyApplication.gRecogResultCode);
            // Drops the last character so that the path can be compared with File.getPath, which
            // has no trailing separator.
            result = currentActiveContainerFilePath.substring(0, currentActiveContainerFilePath.length() - 1);
        }
        else
            result = "";

        return result;
    }

    /**
     * Returns true only when the upload was not started while the app was closed, the path equals
     * the active container's path, and the current activity is not MainActivity.
     */
    private boolean isDirectoryProcessingForbiddenBecauseProcessingIsInProgressNow(File directory){

        boolean result = false;

        String directoryPath = directory.getPath();
        String containerDirectoryActualPath = getActiveContainerDirectoryPath(); //File of directory with cases that is being processed by user right now
        //in other  words activeTypeDirectory

        if(isUploadingWasStartedFromReceiverWhenApplicationIsClosed) {
            return false;
        }

        if(containerDirectoryActualPath.equals(directoryPath) && !(MyApplication.g_curAct instanceof MainActivity)) {
            EvLog.u("Forbidden to process directory : " + containerDirectoryActualPath);
            result = true;
        }

        return result;
    }

    private void showToastIfAllowed(int resourceID){
        if(isShowToasts){
            ToastHelper.doInUIThread(context.getString(resourceID), (Activity) context);
        }
    }

    private void showToastIfAllowed(String message){
        if(isShowToasts){
            EvLog.d("Exception in showToastIfAllowed " + message);
            ToastHelper.doInUIThread(message,(Activity)context);
        }
    }

    /**
     * Counts the current photo session images that appear in the given list of paths.
     */
    private int countFoundTempFile(ArrayList<String> found){

        int counter = 0;

        for (String file : MyApplication.currentPhotoSessionImages) {
            if (found.contains(file)) {
                counter++;
            }
        }

        return counter;
    }

}
