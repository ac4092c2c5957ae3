/*
 * Counts, off the UI thread, the files under a root directory that the EXIF repository knows and
 * has not marked uploaded, skipping OCR files. check queues the count on a single static worker
 * thread and hands the number to the Callback on the activity's UI thread. The count accumulates
 * in the instance field filesCount, which getNumberOfFilesInDirectory resets and the recursive
 * parseDirectory increments.
 */
package functionality.visual_indication_for_upload_status;

import android.app.Activity;

import database.ExifRepository;

import functionality.exif_helper.ExifInfoItem;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import support_classes.FileUtils;

import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;

public class PhotoNumberChecker {

    /**
     * Static and single-threaded, so counts from every instance queue and run one at a time, never
     * interleaving.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String rootDirectoryPath;
    private int filesCount;
    private ExifRepository repository;

    private Activity activity;

    public PhotoNumberChecker(Activity activity, String rootDirectoryPath) {
        this.activity = activity;
        this.rootDirectoryPath = rootDirectoryPath;
        repository = MyApplication.exifRepository();
    }

    /**
     * Returns at once; the result arrives later on the UI thread.
     */
    public void check(final Callback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final int number = getNumberOfFilesInDirectory();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.checked(number);
                    }
                });
            }
        });
    }

    /**
     * Recurses into directories; level gains one ">" per depth and only indents the log lines.
     */
    private void parseDirectory(String level, File currentFileOrDirectoryForSync) {
        boolean isDir = currentFileOrDirectoryForSync.isDirectory();
        if (isDir == true) {
            File[] lstFile = FileUtils.getFilesForUploadList(currentFileOrDirectoryForSync.getAbsolutePath());
            for (File item : lstFile) {
                parseDirectory(level + ">", item);
            }
        } else {
            String path = currentFileOrDirectoryForSync.getPath();
            EvLog.u(level + " " + path);

            // Retrieve previous flag
            ExifInfoItem infoItem = repository.getByPath(path);
            boolean isOcr = CUtility.isOcr(currentFileOrDirectoryForSync);

            EvLog.u(level + " isOcr: " + isOcr + ", infoItem==null: " + (infoItem == null));
            // Only files known to the repository and not OCR are counted
            if (infoItem == null || isOcr) return;

            // Get a proper upload status
            boolean isUploaded = infoItem != null && infoItem.isUploaded();

            // Example: root holding uploaded a.jpg, unuploaded b.jpg, sub/c.jpg unuploaded and an
            // OCR file gives 2.
            if (currentFileOrDirectoryForSync.isFile() && isUploaded == false) {
                filesCount++;
                EvLog.u(level + " incremented: " + filesCount);
            }


        }
    }

    private int getNumberOfFilesInDirectory() {
        EvLog.u(">getNumberOfFilesInDirectory");
        // Reset because the field outlives each count.
        filesCount = 0;
        // If the root is missing, the count is zero.
        if ((new File(rootDirectoryPath)).exists() == true) {
            File[] lstFileAll = FileUtils.getFilesForUploadList(rootDirectoryPath);
            if (lstFileAll != null) {
                EvLog.u("lstFileAll size: " + lstFileAll.length);
                for (File fileclass : lstFileAll) {
                    parseDirectory(">", fileclass);
                }
            }
        }
        EvLog.u("getNumberOfFilesInDirectory=" + filesCount);
        return filesCount;
    }

    public interface Callback {

        void checked(int number);
    }
}
