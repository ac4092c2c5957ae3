/*
 * Builds the case history list from stored container records. Container rows are read newest id
 * first. For each row, the files in its folder are counted when their EXIF record is marked
 * uploaded, and only containers with at least one such file become entries. The entries are then
 * sorted by date. The work touches the database and the file system on the calling thread, so it
 * runs inside a background task.
 */
package functionality.cases_history;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.splunk.mint.Mint;

import database.ContainerInfoTable;
import database.DatabaseHelper;
import database.ExifRepository;

import functionality.exif_helper.ExifInfoItem;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import support_classes.FileUtils;

import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;

class CasesHistoryBuilder {
    /**
     * Shared EXIF store, looked up by file path to tell uploaded files from pending ones.
     */
    private ExifRepository repository = MyApplication.exifRepository();
    private Context context;

    CasesHistoryBuilder(Context context) {
        this.context = context;
    }

    public List<ContainerItem> build() {
        EvLog.d("Building of container items has started");
        List<ContainerInfoTable> containers = getAllContainers(context);

        EvLog.d("Read all containers");

        List<ContainerItem> containerItems = new ArrayList<>();

        for (ContainerInfoTable container : containers) {

            String path = container.getPathToFolder();
            // Only uploaded files are counted, so a folder whose photos are all pending yields 0
            // and is left out.
            int count = getCachedFilesNumberByContainerPath(path);

            EvLog.d("Got number of cached photos " + path + " " + count);

            if (isCachedPhotosArePresent(count)) {
                EvLog.d("Cached photos are presented");
                ContainerItem containerItem = new ContainerItem(count, container);
                containerItems.add(containerItem);

                EvLog.d("Added item");
            }
        }

        EvLog.d("Containers are prepared " + containerItems.size());

        // Sorting uses ContainerItem's date order. Collections.sort is stable, so items with equal
        // dates keep the id-descending order of the query.
        Collections.sort(containerItems);

        return containerItems;
    }

    private List<ContainerInfoTable> getAllContainers(Context context) {
        RuntimeExceptionDao<ContainerInfoTable, Integer> dao;
        dao = DatabaseHelper.get(context).getSimpleDataDao();
        QueryBuilder<ContainerInfoTable, Integer> queryBuilder = dao.queryBuilder();

        // Descending by the id column, so the newest rows come first before the date sort.
        queryBuilder.orderBy("id", false);

        List<ContainerInfoTable> containers = null;
        try {
            containers = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Mint.logException(e);
            // A query failure is reported to Mint and rethrown unchecked, which the background
            // task turns into an error result.
            throw new RuntimeException(e);
        }

        return containers;
    }

    private int getCachedFilesNumberByContainerPath(String containerPath) {
        int countOfFiles = 0;
        File file = new File(containerPath);
        EvLog.d("Count of photos before processing: " + countOfFiles);

        // A missing path or a plain file gives 0 without touching the repository.
        if ( (file.exists()) && (file.isDirectory()) ) {
            EvLog.d("File exists and directory");

            File[] files = FileUtils.getFilesForUploadList(file.getAbsolutePath());
            EvLog.d("Count of photos during processing: " + files.length);

            countOfFiles = 0;
            for (File childFile : files) {
                String childFilePath = childFile.getPath();
                ExifInfoItem exifInfoItem = repository.getByPath(childFilePath);

                EvLog.d("infoItem != null : " + (exifInfoItem != null));
                EvLog.d("infoItem.isUploaded() : " + (exifInfoItem != null && exifInfoItem.isUploaded()));

                // Files without an EXIF record count neither way; for example, three files (one
                // uploaded, one pending, one unknown) give 1.
                if ( (exifInfoItem != null) && (exifInfoItem.isUploaded()) ) {
                    countOfFiles++;
                }
            }
        }

        return countOfFiles;
    }

    private boolean isCachedPhotosArePresent(int imagesCount) {
        return imagesCount != 0;
    }
}
