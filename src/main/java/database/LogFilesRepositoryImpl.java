/*
 * Stores log file records in the log table through the shared database helper and deletes the
 * files they point to along with their rows. Removal by age goes through the recorded files.
 * Without the uploaded-only flag, it also scans the logs directory and deletes files whose names
 * carry an older date, whether they are recorded or not.
 */
package database;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

import dalrato.conpds.doc.CustomLogger;

public class LogFilesRepositoryImpl implements LogFilesRepository {
    private final DatabaseHelper dbHelper;
    private RuntimeExceptionDao<LogFileItem, Integer> holder;

    public LogFilesRepositoryImpl(Context context) {
        dbHelper = DatabaseHelper.get(context);
        holder = dbHelper.getLogFilesDao();
    }

    @Override
    public void create(LogFileItem logFileItem) {
        holder.create(logFileItem);
    }

    /**
     * The file is deleted before the row. If deleting the file throws an IOException, the
     * exception is printed and the row is still removed.
     */
    @Override
    public void delete(LogFileItem logFileItem) {
        try {
            FileUtils.forceDelete(new File(logFileItem.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.delete(logFileItem);
    }

    @Override
    public void update(LogFileItem logFileItem) {
        holder.update(logFileItem);
    }

    /**
     * @param minDate        files created before this Date would be removed
     * @param onlyUploadedOn True if we should consider only successfully uploaded files; the
     *                       files in the logs directory are then left to the pass without it
     */
    @Override
    public void removeOlderThan(Date minDate, boolean onlyUploadedOn) {
        deleteDBLogs(minDate, onlyUploadedOn);
        if (!onlyUploadedOn) deleteTrashLogs(minDate);
    }

    /**
     * Takes a snapshot with queryForAll before deleting, so removals do not disturb the loop. Only
     * items created before minDate are candidates. With onlyUploadedOn, a candidate must also be
     * uploaded and unchanged since upload.
     */
    private void deleteDBLogs(Date minDate, boolean onlyUploadedOn) {
        List<LogFileItem> all = holder.queryForAll();
        for (LogFileItem item : all) {
            if (item.getCreationDate().before(minDate)) {
                if (!onlyUploadedOn) {
                    delete(item);
                } else if (item.isUploaded()) {
                    // isFileNewer compares the file's last-modified time with the uploading date,
                    // so a file written after its upload is kept.
                    if (!FileUtils.isFileNewer(new File(item.getPath()), item.getUploadingDate())) {
                        delete(item);
                    }
                }
            }
        }
    }

    private void deleteTrashLogs(Date minDate) {
        File logsDirectory = new File(CustomLogger.PATH_TO_LOGS);
        if (!logsDirectory.exists()) {
            // Creating the directory when it is missing lets listFiles run on a directory that
            // exists, which then yields no files.
            logsDirectory.mkdirs();
        }
        for (File file : logsDirectory.listFiles()) {
            // Names with fewer than two underscore parts are skipped. The second part must split
            // on "-" into at least three fields.
            String[] fileNameParts = file.getName().split("_");
            if (fileNameParts.length < 2) {
                continue;
            }
            String[] dateOfFile = fileNameParts[1].split("-");
            if (dateOfFile.length < 3) {
                continue;
            }
            Calendar calendarDate = Calendar.getInstance();
            // Integer.valueOf throws NumberFormatException when a field is not numeric, and that
            // ends the whole scan.
            calendarDate.set(Calendar.YEAR, Integer.valueOf(dateOfFile[0]));
            // Calendar months count from zero, so month field 1 becomes 0. The time of day stays
            // at the current time, because the instance starts from now.
            calendarDate.set(Calendar.MONTH, Integer.valueOf(dateOfFile[1]) - 1);
            calendarDate.set(Calendar.DATE, Integer.valueOf(dateOfFile[2]));
            if (calendarDate.getTime().before(minDate)) {
                file.delete();
            }
        }
    }

    @Override
    public List<LogFileItem> getAll() {
        return holder.queryForAll();
    }

    @Override
    public LogFileItem find(String path) {
        LogFileItem logFileItem = null;
        try {
            QueryBuilder<LogFileItem, Integer> queryBuilder = holder.queryBuilder();
            Where<LogFileItem, Integer> where = queryBuilder.where();
            // Returns the first row whose path column equals path. It returns null when no row
            // matches or when the query throws SQLException.
            logFileItem = where.eq("path", path).queryForFirst();
        } catch (SQLException e) {
        }
        return logFileItem;
    }
}
