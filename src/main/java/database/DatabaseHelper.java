/*
 * Keeps one process-wide SQLite database, opened through ORMLite, with tables for container
 * records, app work information, local time, the EXIF map holder and log file entries, and hands
 * out a lazily created DAO for each. Creating the database builds every table that is absent, and
 * an upgrade drops the app work table and then recreates whatever is missing. Containers and the
 * EXIF map are also mirrored in JSON files in the user directory: the init methods seed empty
 * tables from those files, and saveContainers writes the container table back. filterExifData
 * prunes EXIF entries whose image can no longer be found on disk.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import functionality.exif_helper.ExifDataMapHolder;
import functionality.exif_helper.ExifInfoItem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import separated.SeparatedConstants;

import support_classes.FileUtils;

import dalrato.conpds.R;
import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.EvLog;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "containerRecognition.db";
    /**
     * Raising this number triggers onUpgrade, whose checks follow it: a new version above 1 adds
     * the EXIF table and above 2 adds the log table.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * JSON file that initContainers seeds the container table from and that saveContainers
     * rewrites.
     */
    private static final String CONTAINERS_HOLDER_FILE = SeparatedConstants.STR_DEFAULT_USERDIRECTORY + CConstant.CONTAINER_INFO_HOLDER_FILE;
    /**
     * JSON file read by initExifFromFile; it is deleted when its content cannot be parsed or
     * filtered.
     */
    private static final String EXIF_HOLDER_FILE = SeparatedConstants.STR_DEFAULT_USERDIRECTORY + CConstant.EXIF_INFO_HOLDER_FILE;

    /**
     * Each DAO field starts null and is filled on the first call of its getter, then reused.
     */
    private Dao<ContainerInfoTable, Integer> simpleDao = null;
    private RuntimeExceptionDao<ContainerInfoTable, Integer> simpleRuntimeDao = null;
    private Dao<AppWorkInformation, Integer> appInfoDao = null;
    private RuntimeExceptionDao<AppWorkInformation, Integer> appInfoRuntimeDao = null;
    private RuntimeExceptionDao<LocalTime, Integer> localTimeDao;
    private RuntimeExceptionDao<ExifDataMapHolder, Integer> exifDao;
    private RuntimeExceptionDao<LogFileItem, Integer> logsDao;
    /**
     * Single shared helper, created by get() on first use.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // The raw resource supplies ORMLite table configuration, so table setup does not have to
        // be built by reflection at runtime.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Synchronized so two threads cannot each build a helper. The first context passed is kept,
     * and later arguments are ignored.
     */
    public synchronized static DatabaseHelper get(Context applicationContext) {
        if (instance == null) instance = new DatabaseHelper(applicationContext);
        return instance;
    }

    /**
     * Uses createTableIfNotExists, so onUpgrade can call it again after adding tables. Any
     * SQLException is rethrown unchecked, so opening the database fails.
     */
    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ContainerInfoTable.class);
            TableUtils.createTableIfNotExists(connectionSource, AppWorkInformation.class);
            TableUtils.createTableIfNotExists(connectionSource, LocalTime.class);
            TableUtils.createTableIfNotExists(connectionSource, ExifDataMapHolder.class);
            TableUtils.createTableIfNotExists(connectionSource, LogFileItem.class);
            EvLog.d("tables created");
        } catch (SQLException e) {
            EvLog.d("Can't create tables on create: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // Only the app work table is dropped, so its rows are lost on every upgrade while
            // container, time, EXIF and log rows survive. The true flag makes the drop ignore
            // errors, for example when the table is missing.
            TableUtils.dropTable(connectionSource, AppWorkInformation.class, true);
        } catch (SQLException e) {
            EvLog.d("Can't create tables on create: " + e.getMessage());
        }
        try {
            // Upgrading from version 1 to 3 passes both checks and creates the EXIF and log
            // tables.
            if (newVersion > 1) {
                TableUtils.createTableIfNotExists(connectionSource, ExifDataMapHolder.class);
            }
            if (newVersion > 2) {
                TableUtils.createTableIfNotExists(connectionSource, LogFileItem.class);
            }
            // Recreates the dropped app work table and any other table that is still missing.
            onCreate(database, connectionSource);
            EvLog.d("tables updated");
        } catch (SQLException e) {
            EvLog.d("Can't create tables on update: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws checked SQLExceptions. getSimpleDataDao wraps the same table in a runtime-exception
     * DAO, cached in a separate field.
     */
    public Dao<ContainerInfoTable, Integer> getDao() throws SQLException {
        if (simpleDao == null) {
            simpleDao = getDao(ContainerInfoTable.class);
        }
        return simpleDao;
    }

    public Dao<AppWorkInformation, Integer> getAppInfoDao() throws SQLException {
        if (appInfoDao == null) {
            appInfoDao = getDao(AppWorkInformation.class);
        }
        return appInfoDao;
    }

    public RuntimeExceptionDao<ContainerInfoTable, Integer> getSimpleDataDao() {
        if (simpleRuntimeDao == null) {
            simpleRuntimeDao = getRuntimeExceptionDao(ContainerInfoTable.class);
        }
        return simpleRuntimeDao;
    }

    public RuntimeExceptionDao<ExifDataMapHolder, Integer> getExifDao() {
        if (exifDao == null) {
            exifDao = getRuntimeExceptionDao(ExifDataMapHolder.class);
        }
        return exifDao;
    }

    public RuntimeExceptionDao<AppWorkInformation, Integer> getAppInfoRuntimeDao() {
        if (appInfoRuntimeDao == null) {
            appInfoRuntimeDao = getRuntimeExceptionDao(AppWorkInformation.class);
        }
        return appInfoRuntimeDao;
    }

    public RuntimeExceptionDao<LocalTime, Integer> getLocalTimeDao() {
        if (localTimeDao == null) {
            localTimeDao = getRuntimeExceptionDao(LocalTime.class);
        }
        return localTimeDao;
    }

    public RuntimeExceptionDao<LogFileItem, Integer> getLogFilesDao() {
        if (logsDao == null) {
            logsDao = getRuntimeExceptionDao(LogFileItem.class);
        }
        return logsDao;
    }

    /**
     * Clears the cached container and app info DAOs, so their getters look them up again after the
     * helper is reopened.
     */
    @Override
    public void close() {
        super.close();
        simpleDao = null;
        simpleRuntimeDao = null;
        appInfoRuntimeDao = null;
        appInfoDao = null;
    }

    /**
     * Does nothing when the container table already has rows, so the file is never inserted twice.
     * If parsing fails or yields null, nothing is inserted.
     */
    public void initContainers() {
        if (getSimpleDataDao().countOf() > 0) return;

        List<ContainerInfoTable> containerInfos;
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build ContainerInfoTable objects instead of maps.
        Type listType = new TypeToken<List<ContainerInfoTable>>() {
        }.getType();
        String listJson = FileUtils.readFileByPath(CONTAINERS_HOLDER_FILE);
        try {
            containerInfos = new Gson().fromJson(listJson, listType);
        } catch (Exception e) {
            containerInfos = null;
            EvLog.d("Can't read containers from file");
        }
        if (containerInfos == null) {
            containerInfos = new ArrayList<>();
        }
        // Each container becomes its own row through create.
        for (ContainerInfoTable containerInfo : containerInfos) {
            getSimpleDataDao().create(containerInfo);
        }
    }

    /**
     * Reads every container row and replaces the JSON file completely. The old file is deleted
     * first, and the new text is written only if createNewFile reports that it created the file.
     * An IOException is only printed.
     */
    public void saveContainers() {
        CloseableIterator<ContainerInfoTable> iterator = getSimpleDataDao().iterator();
        List<ContainerInfoTable> containerInfos = new ArrayList<>();
        while (iterator.hasNext()) {
            containerInfos.add(iterator.next());
        }
        String listJson = new Gson().toJson(containerInfos);
        File file = new File(CONTAINERS_HOLDER_FILE);
        try {
            if (file.exists()) org.apache.commons.io.FileUtils.forceDelete(file);
            if (file.createNewFile()) {
                org.apache.commons.io.FileUtils.writeStringToFile(file, listJson);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the EXIF table is empty. It parses the file, prunes entries for images that
     * are gone, and stores the whole map as a single row. If parsing or filtering throws, the file
     * is deleted and no row is created.
     */
    public void initExifFromFile() {
        if (getExifDao().countOf() > 0) return;

        ExifDataMapHolder exifDataMapHolder;
        String mapJson = FileUtils.readFileByPath(EXIF_HOLDER_FILE);
        try {
            exifDataMapHolder = new Gson().fromJson(mapJson, ExifDataMapHolder.class);
            exifDataMapHolder = filterExifData(exifDataMapHolder);
        } catch (Exception e) {
            e.printStackTrace();
            exifDataMapHolder = null;
            EvLog.d("Can't read json from file");
            FileUtils.deleteFile(EXIF_HOLDER_FILE);
        }
        // A failure while inserting is logged and not rethrown, so startup carries on with an
        // empty EXIF table.
        try {
            createDbEntries(exifDataMapHolder);
            EvLog.d("initExifFromFile: init exif from db = " + getExifDao().countOf());
        } catch (Exception e) {
            EvLog.d("initExifFromFile: exception " + e.getMessage());
        }
    }

    /**
     * Edits the holder in place and returns it, or returns null when given null. An entry is
     * removed only when its key has a dot and none of these exist: the path itself, the path with
     * FileUtils.PREFIX_FOR_CLEAR_FILE put before the file name, or the ten numbered variants. Keys
     * without a dot are always kept.
     */
    public static ExifDataMapHolder filterExifData(ExifDataMapHolder exifMap) {
        if (exifMap == null) {
            EvLog.d("filterExifData : holder == null");
        } else {
            EvLog.d("exif file before = " + exifMap.getAllExifInfo().size());
            // Walks the entries with an explicit iterator because iterator.remove is the only way
            // to delete from the map during the walk.
            Iterator<Map.Entry<String, ExifInfoItem>> iterator = exifMap.getAllExifInfo().entrySet().iterator();
            while (iterator.hasNext()) {
                String path = iterator.next().getKey();
                String simplePath = path;
                if (path.contains("/")) {
                    // For "/d/img.jpg" this checks "/d/" + PREFIX_FOR_CLEAR_FILE + "img.jpg". A
                    // key without a slash keeps simplePath equal to the key.
                    simplePath = path.substring(0, path.lastIndexOf("/")) + "/" + FileUtils.PREFIX_FOR_CLEAR_FILE + path.substring(path.lastIndexOf("/") + 1);
                }
                if (!new File(path).exists() && !new File(simplePath).exists() && path.contains(".")) {
                    boolean isExistFile = false;
                    // For "/d/img.jpg" this checks "/d/img_0.jpg" through "/d/img_9.jpg" and stops
                    // at the first one that exists.
                    for (int i = 0; i < 10; i++) {
                        if (new File(path.substring(0, path.lastIndexOf(".")) + "_" + i + path.substring(path.lastIndexOf("."))).exists()) {
                            isExistFile = true;
                            break;
                        }
                    }
                    if (!isExistFile) iterator.remove();
                }
            }
            EvLog.d("exif file after = " + exifMap.getAllExifInfo().size());
        }
        return exifMap;
    }

    /**
     * Stores the whole holder as one row. A null holder is only logged.
     */
    private void createDbEntries(ExifDataMapHolder exif) {
        if (exif == null) {
            EvLog.d("createDbEntries : holder == null");
        } else {
            getExifDao().create(exif);
        }
    }
}
