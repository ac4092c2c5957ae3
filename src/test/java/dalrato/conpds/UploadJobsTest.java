/*
 * Tests the app's server jobs end to end against a local CrushServer. Uploaded files land under
 * CrushServer.FILES, and serverLog counts the requests the server writes to its log. Each test
 * starts from allowDevice, which waits for the logger's first file, takes the device id and starts
 * the server accepting that id. It then drives screens, the alarm receiver or the background
 * service, and checks the files on the server and on the device. The app keeps static state that
 * the tests read and reset directly: the config in MyApplication, the EXIF repository and the
 * global logger's file handlers. Work the app does on its own threads is waited for with
 * awaitThreads or polled with waitFor before anything is asserted.
 */
package dalrato.conpds;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ListView;
import android.support.media.ExifInterface;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Logger;

import database.ExifRepository;
import database.LogFileItem;
import database.LogFilesRepositoryImpl;
import dalrato.conpds.doc.CustomLogger;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.CrushFtpUtility;
import dalrato.conpds.view.CSettingDlg;
import functionality.cache_device_id_functionality.CacheDeviceIdProcessor;
import functionality.cases_list_building.DirectoryInfo;
import functionality.exif_helper.ExifInfoItem;
import functionality.visual_indication_for_upload_status.PhotoNumberChecker;
import separated.SeparatedConstants;
import server.Config;
import services.BackgroundLoaderService;
import services.RepeatingAlarmReceiver;
import sytefen.DataUploader;
import sytefen.UploadStatusInPathEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server jobs against the server stand-in: Sync and the background upload, Settings (URL
 * check, Send logs), the server config and the log file; then the upload rules (back-off after
 * refused logins, expiry of uploaded photos) and the Settings answers to a refused device and to a
 * missing server.
 */
public class UploadJobsTest extends AppTestBase {

    /**
     * The container code the photos are filed under. With its spaces removed it gives the case
     * folder, so "CSQU 305438 3" is stored under "CSQU/CSQU3054383/".
     */
    private static final String CODE = "CSQU 305438 3";
    private static final long MINUTE = DataUploader.ONE_MIN_IN_MILLIS;
    /**
     * One day is 24 × 60 minutes, in the same millisecond unit DataUploader uses for its
     * intervals.
     */
    private static final long DAY = 24 * 60 * MINUTE;

    private Application app;
    private String deviceId;
    private File caseDir;
    private String caseOnServer;

    @Before
    public void allowDevice() throws Exception {
        // Every field below is set again before each test.
        app = RuntimeEnvironment.getApplication();
        // The app's start sets up the log file, taking the device id, off the main thread.
        awaitLogFiles(1);
        // The id is taken only once the logger is set up. It is handed to CrushServer.start so the
        // server accepts this device's logins; tests that call CrushServer.start() with no id get
        // refused logins instead.
        deviceId = CacheDeviceIdProcessor.generateAndSetDeviceId(app);
        CrushServer.start(deviceId);
        // Emptied so files left by an earlier test cannot satisfy checks such as the
        // .batchComplete line count or the empty folder in the back-off test.
        FileUtils.cleanDirectory(CrushServer.FILES);
        // Owner code, then the code without spaces, then today's date in the default time zone,
        // ending in "/". The same string serves as the server path and, under the root directory,
        // as the local case folder.
        caseOnServer = "CSQU/CSQU3054383/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/";
        caseDir = new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY + caseOnServer);
    }

    @Test
    public void syncUploadsTheWaitingCase() throws Exception {
        // The server log is not emptied between tests, so logouts are counted from this baseline.
        int logouts = serverLog("command=logout");
        MainActivity main = photographCase();
        // The camera flow leaves exactly one photo in the case folder.
        File photo = caseDir.listFiles()[0];
        // The recognition keeps a sample file. The sync uploads it and then removes it locally, as
        // the last two checks show.
        File sample = ocrSamples().get(0);
        // The user's notes on the photo, saved as the gallery saves them.
        ExifRepository repository = MyApplication.exifRepository();
        ExifInfoItem notes = repository.getExifByPathOrCreate(photo.getPath());
        notes.setComments(Arrays.asList("dent", "rust & hole"));
        repository.update(photo.getPath(), notes);

        main.findViewById(R.id.btnPhotosToUpload).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // The click starts the upload on a worker thread; awaitThreads joins that thread before
        // the files are checked.
        awaitThreads(() -> list.findViewById(R.id.bt_sync_photos).performClick());

        // On the server the photo keeps its name without the local upload marker.
        File stored = server(caseOnServer + UploadStatusInPathEncoder.clearUploadingStatus(photo.getName()));
        byte[] jpeg = FileUtils.readFileToByteArray(stored);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        String exif = new ExifInterface(stored.getPath()).getAttribute(ExifInterface.TAG_USER_COMMENT);
        // The user comment carries the device id and the comments joined by "; " with a trailing
        // separator.
        assertTrue(exif, exif.contains("Device id : " + deviceId) && exif.contains("Comments : dent; rust & hole; "));
        // A ".keywords" file next to the photo holds the same joined comments.
        assertEquals("dent; rust & hole; ", text(new File(stored.getPath() + ".keywords")));
        // The case's notes file joins the comments with ";" and no spaces.
        assertEquals("dent;rust & hole;", text(server(caseOnServer + "ConPDS_notes.notes")));
        assertEquals(2, FileUtils.readLines(server(".batchComplete"), StandardCharsets.UTF_8).size());
        // One logout each for the two home screens' config loads (on their own threads), one for the sync.
        waitFor(() -> serverLog("command=logout") == logouts + 3);
        assertFalse(photo.exists());
        // The local photo is not deleted; it is renamed to its uploaded form.
        assertTrue(new File(UploadStatusInPathEncoder.withUploadingStatus(photo.getPath(), true)).exists());
        // The sample is stored under its local folder name (ocr-success or ocr-failure).
        assertTrue(server(sample.getParentFile().getName() + "/" + sample.getName()).exists());
        assertTrue(ocrSamples().isEmpty());
    }

    @Test
    public void photosToUploadAreCountedInTheirOwnFolderOnEveryCheck() throws Exception {
        casePhoto();
        // Three more wait in the owner code's folder (CSQU), which also holds the case's folders.
        File codeFolder = caseDir.getParentFile().getParentFile();
        // Gives the names ..._030401_0.jpg to ..._030403_0.jpg, so the three copies do not
        // overwrite each other.
        for (int i = 1; i <= 3; i++) {
            // copyFile returns true when the copy was filed.
            assertTrue(CUtility.copyFile(shot().getPath(), new File(codeFolder, "CSQU3054383_2026-01-02_03040" + i + "_0.jpg").getPath(), true, app, CODE));
        }
        MainActivity main = startMain();
        main.findViewById(R.id.btnPhotosToUpload).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvDirHolder);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DirectoryInfo folder = (DirectoryInfo) list.getAdapter().getItem(i);
            // Each row becomes "path: count". A set is used, so the order of the list does not
            // matter.
            rows.add(String.join("/", folder.getPartsOfPath()) + ": " + folder.getCountOfImagesInFolder());
        }
        // The trailing "/" is stripped because the path parts are joined without one. Expected:
        // three photos in the code folder and one in the case folder.
        assertEquals(new HashSet<>(Arrays.asList("CSQU: 3", caseOnServer.replaceAll("/$", "") + ": 1")), rows);

        // The checker counts across the whole root: 3 + 1 = 4. Checking twice must report 4 both
        // times, with nothing counted twice.
        PhotoNumberChecker checker = new PhotoNumberChecker(main, SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY);
        List<Integer> counts = new ArrayList<>();
        checker.check(counts::add);
        checker.check(counts::add);
        // The counts arrive through callbacks, so idle() runs on every poll until both have come
        // in.
        waitFor(() -> {
            idle();
            return counts.size() == 2;
        });
        assertEquals(Arrays.asList(4, 4), counts);
    }

    @Test
    public void aFailedUploadKeepsADamagedPhotoForTheNextPass() throws Exception {
        // A photo file the app cannot read as an image is uploaded as it is.
        File photo = new File(caseDir, "CSQU3054383_2026-01-02_030405_0.jpg");
        // Text, not a JPEG.
        FileUtils.write(photo, "cut short", StandardCharsets.UTF_8);
        // A file stands where the server would make the case's folders, so the upload fails.
        FileUtils.touch(server("CSQU"));
        alarmWhileAppIsClosed();
        // A failed pass leaves the photo under its waiting name.
        assertTrue(photo.exists());

        server("CSQU").delete();
        alarmWhileAppIsClosed();
        // The next pass sends the bytes unchanged. The name loses its "_0": "..._030405_0.jpg" is
        // stored as "..._030405.jpg".
        assertEquals("cut short", text(server(caseOnServer + "CSQU3054383_2026-01-02_030405.jpg")));
        assertTrue(new File(UploadStatusInPathEncoder.withUploadingStatus(photo.getPath(), true)).exists());
    }

    @Test
    public void theAlarmUploadsInTheBackground() throws Exception {
        photographCase();
        File photo = caseDir.listFiles()[0];
        // The system starts the service the app asked for, and later fires its alarm.
        Robolectric.buildService(BackgroundLoaderService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // With no refused logins, the service schedules its repeating alarm one minute apart.
        assertEquals(MINUTE, alarm.interval);
        awaitThreads(() -> {
            // Firing the alarm starts the receiver's upload thread; idle() inside the action lets
            // it start before awaitThreads looks for new threads.
            alarms.fireAlarm(alarm);
            idle();
        });

        assertTrue(server(caseOnServer + UploadStatusInPathEncoder.clearUploadingStatus(photo.getName())).exists());
        assertTrue(new File(UploadStatusInPathEncoder.withUploadingStatus(photo.getPath(), true)).exists());
    }

    @Test
    public void settingsCheckTheTypedUrlAndSendTheLogs() throws Exception {
        MainActivity main = startMain();
        File log = awaitLogFiles(1).get(0);
        // The handler is kept so the check below can see it was replaced after the logs are sent.
        Handler logHandler = fileHandlers().get(0);
        CSettingDlg settings = openSettings(main);
        assertEquals(deviceId, settings.m_tvDeviceID.getText().toString());

        // Saving runs the URL check on a worker thread; the toast reports a successful connection.
        save(settings, CrushServer.URL);
        assertEquals(main.getString(R.string.t_tst_server_connected), ShadowToast.getTextOfLatestToast());

        // Log file names end in the time to the second, as the names built in the log tests show.
        // The clock moves on a second before sending, so the file opened afterwards gets its own
        // name.
        nextSecond();
        awaitThreads(() -> settings.findViewById(R.id.bt_send_logs).performClick());
        assertEquals(main.getString(R.string.t_tst_logs_uploaded), ShadowToast.getTextOfLatestToast());
        String sent = text(server("logs/" + log.getName()));
        // The file on the server is a prefix of the local one, because the local file may still
        // grow after the send.
        assertTrue(sent, sent.startsWith("Created: ") && text(log).startsWith(sent));
        // The log file's repository entry is marked as uploaded.
        LogFileItem item = new LogFilesRepositoryImpl(app).find(log.getPath());
        assertTrue(item.isUploaded());
        // The records after sending go to a new file, and to it alone.
        waitFor(() -> fileHandlers().size() == 1 && !fileHandlers().contains(logHandler));
        EvLog.d("after sending");
        // The old file and the new one.
        assertEquals(2, logFiles().size());
        assertFalse(text(log).contains("after sending"));
    }

    @Test
    public void configComesFromTheServerAndFromItsCacheOffline() throws Exception {
        String json = "{\"history_length\":30,\"items\":[{\"screen\":\"PostOCR\",\"bt_caption\":\"Seal\"}]}";
        // The server serves the config from CONPDS/app/config.json under its root.
        FileUtils.write(server("CONPDS/app/config.json"), json, StandardCharsets.UTF_8);
        startMain();
        // The config is loaded off the main thread, so the test polls until it is set.
        waitFor(() -> MyApplication.extraActionsConfigFile != null);
        assertEquals("Seal", MyApplication.extraActionsConfigFile.captionPostOcr());
        // The JSON is cached unchanged in the user folder.
        assertEquals(json, text(new File(SeparatedConstants.STR_DEFAULT_USERDIRECTORY, "config.json")));

        FileUtils.cleanDirectory(CrushServer.FILES);
        // No server files and no network, and the static config is cleared. The next start must
        // read the cache, and it has done so by the time startMain returns.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MyApplication.extraActionsConfigFile = null;
        startMain();
        assertEquals(Integer.valueOf(30), MyApplication.extraActionsConfigFile.getHistoryLength());
    }

    @Test
    public void settingsGiveTheConfigOfTheNewServer() throws Exception {
        FileUtils.write(server("CONPDS/app/config.json"), "{\"history_length\":30}", StandardCharsets.UTF_8);
        // A URL ending in "/other" reads from the other/ folder on the server.
        FileUtils.write(server("other/CONPDS/app/config.json"), "{\"history_length\":60}", StandardCharsets.UTF_8);
        MainActivity main = startMain();
        waitFor(() -> MyApplication.extraActionsConfigFile != null);
        assertEquals(Integer.valueOf(30), MyApplication.extraActionsConfigFile.getHistoryLength());
        save(openSettings(main), CrushServer.URL + "/other");
        // Saving the new URL loads that server's config, with history length 60.
        waitFor(() -> Integer.valueOf(60).equals(MyApplication.extraActionsConfigFile.getHistoryLength()));
    }

    @Test
    public void logFilesOlderThanAWeekGoAtTheNextStartAndUnsentOnesStay() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Names follow deviceId_yyyy-MM-dd_HH_mm_ss.txt. This file is 8 days old, past the week.
        File old = new File(CustomLogger.PATH_TO_LOGS, deviceId + "_" + day.format(new Date(System.currentTimeMillis() - 8 * DAY)) + "_10_00_00.txt");
        File yesterday = new File(CustomLogger.PATH_TO_LOGS, deviceId + "_" + day.format(new Date(System.currentTimeMillis() - DAY)) + "_10_00_00.txt");
        FileUtils.write(old, "Created: ", StandardCharsets.UTF_8);
        FileUtils.write(yesterday, "Created: ", StandardCharsets.UTF_8);
        // Yesterday's file is tracked in the repository and not marked as uploaded, so it must
        // survive the start.
        LogFileItem item = new LogFileItem();
        item.setPath(yesterday.getPath());
        item.setCreationDate(new Date(System.currentTimeMillis() - DAY));
        new LogFilesRepositoryImpl(app).create(item);
        // The app starts again.
        closeLogger();
        MyApplication.get().setupLogger(false);
        awaitLogFiles(1);
        assertFalse(old.exists());
        assertTrue(yesterday.exists());
    }

    @Test
    public void theDaysLogFileIsWrittenUnderTheUserFolderAndTracked() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Evening here, so a file last written 17 hours ago is from this morning.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset that makes local time about 18:00. For example, UTC hour 5 gives (18 −
        // 5 + 24) % 24 = 13, which is above 12, so GMT−11. UTC hour 20 gives 22, so GMT−2.
        int offset = (18 - utcHour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        try {
            startMain();
            File log = awaitLogFiles(1).get(0);
            // The app ends and starts again the same day.
            closeLogger();
            // 17 hours before about 18:00 is early the same morning, so the file still counts as
            // today's.
            log.setLastModified(System.currentTimeMillis() - 17 * 60 * MINUTE);
            MyApplication.get().setupLogger(false);
            awaitLogFiles(1);
            EvLog.d("after the restart");

            // The restart reused the same file rather than opening a second one.
            assertEquals(Arrays.asList(log), logFiles());
            assertTrue(log.getPath().startsWith(SeparatedConstants.STR_DEFAULT_USERDIRECTORY));
            String text = text(log);
            assertTrue(text, text.startsWith("Created: ") && text.contains("INFO | after the restart"));
            List<LogFileItem> tracked = new LogFilesRepositoryImpl(app).getAll();
            assertEquals(1, tracked.size());
            assertEquals(log.getPath(), tracked.get(0).getPath());
        } finally {
            // The default zone is process-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void refusedLoginsSlowTheUploadsDownAndASuccessSetsThemBack() throws Exception {
        // Restarted with no id, so this device's logins are refused.
        CrushServer.start();
        File photo = casePhoto();
        Map<Integer, Long> intervals = new TreeMap<>();
        // Sixteen passes: fifteen refused, then one after the server accepts the device again.
        for (int pass = 1; pass <= 16; pass++) {
            if (pass == 16) {
                // Nothing was stored while logins were refused.
                assertEquals(0, CrushServer.FILES.list().length);
                CrushServer.start(deviceId);
            }
            alarmWhileAppIsClosed();
            Intent started = shadowOf(app).getNextStartedService();
            // The app starts the service only on some passes, and only those passes record an
            // interval.
            if (started != null) {
                Robolectric.buildService(BackgroundLoaderService.class, started).create().startCommand(0, 1);
                intervals.put(pass, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().interval);
            }
        }
        Map<Integer, Long> expected = new TreeMap<>();
        // The interval becomes 10 minutes after the third refusal and 60 after the fifteenth; a
        // success on pass 16 sets it back to one minute.
        expected.put(3, 10 * MINUTE);
        expected.put(15, 60 * MINUTE);
        expected.put(16, MINUTE);
        assertEquals(expected, intervals);
        assertTrue(new File(UploadStatusInPathEncoder.withUploadingStatus(photo.getPath(), true)).exists());
    }

    @Test
    public void uploadedPhotosExpireAfterTheConfiguredDays() throws Exception {
        File photo = casePhoto();
        alarmWhileAppIsClosed();
        File uploaded = new File(UploadStatusInPathEncoder.withUploadingStatus(photo.getPath(), true));
        assertTrue(uploaded.exists());
        // The entry is looked up under the uploaded path, yet it is stored under the path without
        // the marker, as the next check shows.
        ExifInfoItem item = MyApplication.exifRepository().getByPath(uploaded.getPath());
        // The photo's entry stays under its path without the upload marker, and only there.
        assertEquals(new HashSet<>(Arrays.asList(UploadStatusInPathEncoder.clearUploadingStatus(photo.getPath()))),
                MyApplication.exifRepository().get().getAllExifInfo().keySet());

        // 5 days is out of 7..90, so the default 14 days hold.
        MyApplication.extraActionsConfigFile = new Gson().fromJson("{\"history_length\":5}", Config.class);
        // uploadDate is set by reflection to 8 days ago. With the default 14 days in force, the
        // photo stays.
        ReflectionHelpers.setField(item, "uploadDate", new Date(System.currentTimeMillis() - 8 * DAY));
        alarmWhileAppIsClosed();
        assertTrue(uploaded.exists());

        MyApplication.extraActionsConfigFile = new Gson().fromJson("{\"history_length\":30}", Config.class);
        // With 30 days configured, 29 days old stays and 31 days old goes, along with its EXIF
        // entry.
        ReflectionHelpers.setField(item, "uploadDate", new Date(System.currentTimeMillis() - 29 * DAY));
        alarmWhileAppIsClosed();
        assertTrue(uploaded.exists());
        ReflectionHelpers.setField(item, "uploadDate", new Date(System.currentTimeMillis() - 31 * DAY));
        alarmWhileAppIsClosed();
        assertFalse(uploaded.exists());
        assertNull(MyApplication.exifRepository().getByPath(uploaded.getPath()));
        assertTrue(MyApplication.exifRepository().get().getAllExifInfo().isEmpty());
    }

    @Test
    public void settingsTellARefusedDeviceFromAMissingServer() throws Exception {
        CrushServer.start();
        // The count of logged requests containing this text must not rise; see the check at the
        // end.
        int refusedLogouts = serverLog("c2f=lure");
        MainActivity main = startMain();
        save(openSettings(main), CrushServer.URL);
        assertEquals(main.getString(R.string.t_tst_device_id_not_authorized), ShadowToast.getTextOfLatestToast());

        String nowhere;
        // Binding port 0 gets a free port. The socket closes at the end of the block, so nothing
        // listens on that URL afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            nowhere = "http://127.0.0.1:" + socket.getLocalPort();
        }
        save(openSettings(main), nowhere);
        // The URL is stored even though the connection fails.
        assertEquals(nowhere, CUtility.loadURL());
        assertEquals(main.getString(R.string.t_tst_connection_exception), ShadowToast.getTextOfLatestToast());
        // The refused logins' "failure" is no token to log out with.
        assertEquals(refusedLogouts, serverLog("c2f=lure"));
    }

    @Test
    public void credentialsWithFormCharactersLogIn() throws Exception {
        // A space, "&" and "+" in the name, used both as the server's allowed id and as the
        // password.
        String user = "Dock 7&Co+";
        CrushServer.start(user);
        assertEquals(CrushFtpUtility.LOGIN_SUCCESS, CrushFtpUtility.isLoginSuccess(user, user, CrushServer.URL, app));
        // "Dock 7" is the part before the "&", and logging in with it must fail.
        assertEquals(CrushFtpUtility.LOGIN_FAILURE, CrushFtpUtility.isLoginSuccess(user, "Dock 7", CrushServer.URL, app));
    }

    /**
     * From home: photograph the container, keep the code read, Next, Finish; back home.
     */
    private MainActivity photographCase() {
        // Turns the system's automatic time setting on before the camera flow starts.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        MainActivity main = startMain();
        main.findViewById(R.id.btnCamera).performClick();
        shoot(main, CODE);
        ActivityRecogOK ok = next(main, ActivityRecogOK.class);
        ok.findViewById(R.id.btn_recogok_next).performClick();
        ActivityTakeMoreImages more = next(ok, ActivityTakeMoreImages.class);
        more.findViewById(R.id.btn_finish).performClick();
        // Finish leads back to the home screen, which is returned for further clicks.
        return next(more, MainActivity.class);
    }

    /**
     * A case photo filed as the recognition screens file it.
     */
    private File casePhoto() throws Exception {
        // The same name is used across the tests. copyFile files it under CODE, as the recognition
        // screens do.
        File photo = new File(caseDir, "CSQU3054383_2026-01-02_030405_0.jpg");
        assertTrue(CUtility.copyFile(shot().getPath(), photo.getPath(), true, app, CODE));
        return photo;
    }

    /**
     * The camera's photo of the container, before it is filed.
     */
    private File shot() throws Exception {
        File shot = new File(app.getCacheDir(), "shot.jpg");
        FileUtils.writeByteArrayToFile(shot, photo(CODE));
        return shot;
    }

    private List<File> ocrSamples() {
        List<File> samples = new ArrayList<>();
        for (String folder : new String[]{"ocr-success", "ocr-failure"}) {
            File[] files = new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY, folder).listFiles();
            // listFiles gives null for a folder that does not exist, and such a folder adds
            // nothing.
            if (files != null) samples.addAll(Arrays.asList(files));
        }
        return samples;
    }

    /**
     * The alarm fires while no screen is open: the receiver runs an upload pass on its thread.
     */
    private void alarmWhileAppIsClosed() throws InterruptedException {
        // Calls the receiver directly instead of through the alarm manager, then joins the upload
        // thread it starts.
        awaitThreads(() -> new RepeatingAlarmReceiver().onReceive(app, new Intent(app, RepeatingAlarmReceiver.class)));
    }

    private static CSettingDlg openSettings(MainActivity main) {
        main.findViewById(R.id.btnSettings).performClick();
        return (CSettingDlg) ShadowDialog.getLatestDialog();
    }

    private static void save(CSettingDlg settings, String url) throws InterruptedException {
        settings.m_etServerURL.setText(url);
        // Saving checks the server on a worker thread; awaitThreads joins it so the toast is shown
        // before the caller reads it.
        awaitThreads(() -> settings.m_btnSave.performClick());
    }

    /**
     * Does {@code action} and waits for the worker threads ("Thread-n") it started.
     */
    private static void awaitThreads(Runnable action) throws InterruptedException {
        // A snapshot of live threads. Afterwards, only threads that are new and carry the default
        // "Thread-" name are joined, each for up to 60 s.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(60000);
            }
        }
        // Runs whatever the finished threads left for the main thread.
        idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 polls, 100 ms apart, so about 30 s. The final assertion checks once more, so a
        // timeout fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits until the logger writes to {@code count} files (the file is set up off the main
     * thread once the IP check ends) and returns the log files.
     */
    private static List<File> awaitLogFiles(int count) throws InterruptedException {
        waitFor(() -> fileHandlers().size() == count);
        return logFiles();
    }

    private static List<File> logFiles() {
        List<File> files = new ArrayList<>();
        for (File file : new File(CustomLogger.PATH_TO_LOGS).listFiles()) {
            // Only .txt files count as log files.
            if (file.getName().endsWith(".txt")) files.add(file);
        }
        return files;
    }

    private static void closeLogger() {
        for (Handler handler : fileHandlers()) {
            // Closed and removed from the global logger, so no later record reaches the old file.
            handler.close();
            Logger.getLogger(Logger.GLOBAL_LOGGER_NAME).removeHandler(handler);
        }
    }

    private static File server(String path) {
        return new File(CrushServer.FILES, path);
    }

    private static String text(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * How many requests the server stand-in has logged that contain {@code part}.
     */
    private static int serverLog(String part) {
        int count = 0;
        try {
            // The server writes its request log to server.log in CrushServer.DIR.
            for (String line : FileUtils.readLines(new File(CrushServer.DIR, "server.log"), StandardCharsets.UTF_8)) {
                if (line.contains(part)) count++;
            }
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the method can be called inside waitFor's BooleanSupplier
            // lambda.
            throw new java.io.UncheckedIOException(e);
        }
        return count;
    }
}
