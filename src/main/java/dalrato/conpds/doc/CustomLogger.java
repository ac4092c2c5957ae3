/*
 * Points the java.util.logging global logger at a text file under PATH_TO_LOGS. The file's name is
 * kept in shared preferences so later launches reuse it. setup removes the root console handler,
 * prunes old entries through the log file repository, and reuses the stored file unless it is
 * missing, was last changed before today or has reached the size limit. Otherwise it creates a
 * file named from the device id and the current time, writes a header and records the file in the
 * repository. It then replaces any earlier FileHandler with one that appends to the chosen file.
 * reinit clears the stored name first, so setup always starts a new file.
 */
package dalrato.conpds.doc;

import android.content.Context;
import android.os.Build;

import database.LogFileItem;
import database.LogFilesRepository;
import database.LogFilesRepositoryImpl;

import functionality.cache_device_id_functionality.CacheDeviceIdProcessor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

import separated.SeparatedConstants;

import support_classes.SharedPreferencesHelper;

import dalrato.conpds.utility.CUtility;

public class CustomLogger {

    private static final String LOGS_DIR = "/logs/";
    public static final String PATH_TO_LOGS = SeparatedConstants.STR_DEFAULT_USERDIRECTORY + LOGS_DIR;
    /**
     * 1024 * 1024 = 1,048,576 bytes; a file at or above this size is replaced by a new one on the
     * next setup.
     */
    private static final int MAX_SIZE_OF_LOG = 1024 * 1024;
    private static final boolean NEED_APPEND = true;

    private static Formatter formatterTxt;
    private static FileHandler fileTxt;
    /**
     * Shared by every call to the formatter below, which resets it to each record's time before
     * formatting.
     */
    private static Date date = new Date();
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd - HH:mm:ss");
    private static SharedPreferencesHelper prefs;
    private static final char newLine = '\n';

    static void reinit(Context context, String ipAddress) throws IOException {
        prefs = new SharedPreferencesHelper();
        // A null name makes setup's logName == null branch run, forcing a new file.
        prefs.setLogName(context, null);
        setup(context, ipAddress);
    }

    static void setup(Context context, String ipAddress) throws IOException {
        LogFilesRepository repository = new LogFilesRepositoryImpl(context);
        boolean isLogFileOlder = false;
        boolean isLogFileOverMaxSize = false;
        prefs = new SharedPreferencesHelper();
        Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
        // Records from the global logger also pass to the root logger's handlers, so removing a
        // leading console handler keeps them out of the console.
        Handler[] handlers = Logger.getLogger( "" ).getHandlers();
        if (handlers[0] instanceof ConsoleHandler) {
            Logger.getLogger( "" ).removeHandler( handlers[0] );
        }
        logger.setLevel(Level.INFO);

        // Pruning runs before the file is chosen, so a name the repository drops is still reused
        // if its file remains on disk.
        checkLogsExpiration(repository);

        String logName = prefs.getLogName(context);
        File logFile = new File(PATH_TO_LOGS + logName);
        if (logName != null && logFile.exists()) {
            // isFileOlder compares the last-modified time with today's midnight, so a file last
            // written yesterday forces a new file today.
            isLogFileOlder = FileUtils.isFileOlder(logFile, getStartDayDate());
            isLogFileOverMaxSize = FileUtils.sizeOf(logFile) >= MAX_SIZE_OF_LOG;
        }
        if (logName == null || !logFile.exists() || isLogFileOlder || isLogFileOverMaxSize) {
            String deviceId = CacheDeviceIdProcessor.generateAndSetDeviceId(context);
            Date date = new Date();
            // The name is the device id, an underscore, then the time as yyyy-MM-dd_HH_mm_ss and
            // .txt, so files made in different seconds get different names.
            logName = String.format("%s_%s.txt", deviceId, new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(date));
            prefs.setLogName(context, logName);
            logFile = new File(PATH_TO_LOGS + logName);
            if (new File(PATH_TO_LOGS).mkdir() && !logFile.createNewFile()) {
                return;
            }
            // The repository entry stores the path and creation time that checkLogsExpiration
            // later prunes by.
            FileUtils.writeLines(logFile, getLogHeader(date, ipAddress));
            LogFileItem item = new LogFileItem();
            item.setPath(logFile.getPath());
            item.setCreationDate(date);
            repository.create(item);
        }

        // A second setup replaces the handler of the first, so records go to one file only.
        if (fileTxt != null) {
            logger.removeHandler(fileTxt);
            fileTxt.close();
        }
        // Append mode keeps the header and earlier records when the same file is reopened on a
        // later launch.
        fileTxt = new FileHandler(PATH_TO_LOGS + logName, NEED_APPEND);
        formatterTxt = new Formatter() {
            @Override
            public String format(LogRecord record) {
                date.setTime(record.getMillis());
                // Each record becomes one line: the time as yyyy.MM.dd - HH:mm:ss, the level, a
                // bar, then the message.
                return sdf.format(date) + " " + record.getLevel() + " | " + record.getMessage() + newLine;
            }
        };

        fileTxt.setFormatter(formatterTxt);
        logger.addHandler(fileTxt);
    }

    private static void checkLogsExpiration(LogFilesRepository repository) {
        Calendar calendar = Calendar.getInstance();
        // The first cutoff is seven days ago with flag false; the second is today's midnight with
        // flag true, and the repository decides what the flag changes.
        calendar.add(Calendar.DATE, -7);
        repository.removeOlderThan(calendar.getTime(), false);

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        repository.removeOlderThan(calendar.getTime(), true);
    }

    /**
     * Returns midnight at the start of the current day in the device's time zone.
     */
    private static Date getStartDayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static List<String> getLogHeader(Date time, String ipAddress) {
        List<String> headerInfo = new ArrayList<>();
        // "Created" and "Last updated" both hold the creation time when the file is made.
        headerInfo.add("Created: " + time);
        headerInfo.add("Last updated: " + time);

        String osVersion = android.os.Build.VERSION.RELEASE;
        String deviceType = Build.DEVICE;
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

        StringBuilder metaInfo = new StringBuilder();
        metaInfo.append("App version: ").append("conpds").append(", ")
                .append("App version number: ").append("3.16").append(", ")
                .append("OS Type: Android").append(", ")
                .append("OS version: ").append(osVersion).append(", ")
                .append("Device type: ").append(deviceType).append(", ")
                .append("Device model: ").append(deviceModel).append('\n')
                .append("ConPDS Server URL: ").append(CUtility.loadURL()).append('\n')
                .append("Device IP address: ").append(ipAddress);

        headerInfo.add(metaInfo.toString());

        // writeLines adds a line separator after each entry, so each "\n" entry produces two line
        // breaks between the header and the first record.
        headerInfo.add("\n");
        headerInfo.add("\n");
        return headerInfo;
    }
}
