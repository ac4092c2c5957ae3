/*
 * Drives the app's real screens through Robolectric with the helpers of AppTestBase: it clicks
 * views, dispatches touch events, and then reads the texts, files, database rows and exif entries
 * the app wrote. Each test runs against CrushServer, which the setup starts with this device's id
 * and a config offering two notes. Private helpers chain the user's steps: home screen,
 * photographed or hand-entered case, extra photos, and a synced case history. Tests reuse these
 * steps in that order. Where the app works on its own threads, the tests poll a static with short
 * sleeps. They also wait for the next second before each shot, because the camera names its files
 * by the second.
 */
package dalrato.conpds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import database.AppWorkInformation;
import database.ContainerInfoTable;
import database.DatabaseHelper;
import database.ExifRepository;
import dalrato.conpds.cases_list.ContainerListActivity;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.ui.activities.ShowGalleryFragmentActivity;
import dalrato.conpds.utility.CUtility;
import enums.SessionStatus;
import fennelio.DrawingPanel;
import functionality.cache_device_id_functionality.CacheDeviceIdProcessor;
import functionality.encrypt_decrypt_image.ImageConcealer;
import functionality.exif_helper.ExifInfoItem;
import separated.SeparatedConstants;
import support_classes.ProgressBarHelper;
import sytefen.UploadStatusInPathEncoder;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A case's jobs from the home screen: more photos, the gallery's drawings and notes, the case
 * history and the last five containers.
 */
public class CaseJobsTest extends AppTestBase {

    /**
     * The text drawn into the camera photo. The assertions show the app displays it as "CSQU
     * 305438-3" and stores the code without spaces as "CSQU3054383".
     */
    private static final String CODE = "CSQU 305438 3";
    /**
     * A fixed date before today. It puts a case in a folder of its own date, so the tests can tell
     * that case from one made today.
     */
    private static final String EARLIER = "2024-05-06";
    /**
     * Today's date in the same yyyy-MM-dd form the app stores as a container's date. It is
     * computed once, when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private Context app;
    private RuntimeExceptionDao<ContainerInfoTable, Integer> containers;

    /**
     * The device may log in, and the server's config offers two notes after OCR.
     */
    @Before
    public void serverWithNotes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Unlike the no-argument start used in the OCR-without-config test, this start is given
        // the id just generated and stored for the device. That lets the server accept this
        // device's login.
        CrushServer.start(CacheDeviceIdProcessor.generateAndSetDeviceId(app));
        File config = new File(CrushServer.FILES, "CONPDS/app/config.json");
        config.getParentFile().mkdirs();
        // One PostOCR item: a button captioned "Notes" offering "Seal broken" then "Dent". The
        // gallery lists them sorted, as the notes test checks.
        Files.write(config.toPath(), ("{\"items\":[{\"screen\":\"PostOCR\",\"bt_caption\":\"Notes\",\"values\":"
                + "[{\"name\":\"Seal broken\"},{\"name\":\"Dent\"}]}]}").getBytes(StandardCharsets.UTF_8));
        // The DAO of ContainerInfoTable rows, which Finish writes and the tests count and read.
        containers = DatabaseHelper.get(app).getSimpleDataDao();
    }

    @Test
    public void takeMoreImagesAddsPhotosAndFinishStoresTheCase() throws Exception {
        // photographCase ends on this screen with the OCR photo already taken, so the count starts
        // at 1.
        ActivityTakeMoreImages take = photographCase(home());
        String folder = CUtility.getFilePathFromRecogResult(CODE);
        assertEquals("CSQU 305438-3", text(take, R.id.tvResult));
        assertEquals("1", text(take, R.id.tvImageCount));
        addPhoto(take);
        assertEquals("2", text(take, R.id.tvImageCount));
        // Sorted by path. The camera names files by the second and addPhoto waits for the next
        // second, so path order is shooting order and index 1 is the photo just added.
        List<String> photos = photos(folder);
        // The thumbnail's bitmap is compared pixel for pixel with the decoded second photo, so the
        // screen shows the newest photo.
        Bitmap shown = ((BitmapDrawable) ((ImageView) take.findViewById(R.id.imageView_finish)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(decode(photos.get(1))));
        // the upload skips the photos of the session in progress by these paths
        assertEquals(new HashSet<>(photos), new HashSet<>(MyApplication.currentPhotoSessionImages));

        // Review opens the gallery on the first photo, while tapping the thumbnail opens it on the
        // last one.
        take.findViewById(R.id.btn_review).performClick();
        assertEquals("1 / 2", text(next(take, ShowGalleryFragmentActivity.class), R.id.tvGalleryInfo));
        take.findViewById(R.id.imageView_finish).performClick();
        assertEquals("2 / 2", text(next(take, ShowGalleryFragmentActivity.class), R.id.tvGalleryInfo));

        take.findViewById(R.id.btn_finish).performClick();
        // Finish stores one row holding the code without spaces, today's date and the case folder.
        // The same rows also go as a JSON array to container_info_holder.txt in the user
        // directory.
        ContainerInfoTable stored = containers.queryForAll().get(0);
        assertEquals(asList("CSQU3054383", TODAY, folder), asList(stored.getContCode(), stored.getContDate(), stored.getPathToFolder()));
        String copy = FileUtils.readFileToString(new File(SeparatedConstants.STR_DEFAULT_USERDIRECTORY + "container_info_holder.txt"));
        assertEquals(folder, new Gson().fromJson(copy, ContainerInfoTable[].class)[0].getPathToFolder());
        // The newest AppWorkInformation row, by id descending, records a finished session and the
        // last photo's path.
        AppWorkInformation finish = DatabaseHelper.get(app).getAppInfoRuntimeDao().queryBuilder().orderBy("id", false).queryForFirst();
        assertEquals(asList(SessionStatus.S_FINISHED.ordinal(), photos.get(1)), asList(finish.getIsSuccessFinish(), finish.getPathToImage()));
        assertTrue(take.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(take).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishOnACaseWithoutPhotosShowsItsMessage() throws Exception {
        MainActivity main = home();
        // Menu, then the first option, opens manual input. Next on the default code asks to
        // confirm an unchecked code, and OK keeps it.
        main.findViewById(R.id.btnMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
        ActivityManInput manual = next(main, ActivityManInput.class);
        manual.findViewById(R.id.btn_maninput_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick(); // keep the unchecked code
        ActivityTakeMoreImages take = next(manual, ActivityTakeMoreImages.class);
        ShadowDialog.getLatestDialog().dismiss();

        // With zero photos, Finish shows the message instead of closing, and no container row is
        // written.
        take.findViewById(R.id.btn_finish).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("Add one or more photos", ((TextView) message.findViewById(R.id.tvMessage)).getText().toString());
        assertFalse(take.isFinishing());
        assertEquals(0, containers.countOf());
    }

    @Test
    public void galleryMovesDrawsAndSavesTheDrawingIntoThePhoto() throws Exception {
        ActivityTakeMoreImages take = photographCase(home());
        addPhoto(take);
        take.findViewById(R.id.btn_review).performClick();
        ShowGalleryFragmentActivity gallery = next(take, ShowGalleryFragmentActivity.class);
        // The drawing panel is the holder's first child. Touches are dispatched straight to it.
        View panel = ((ViewGroup) gallery.findViewById(R.id.rlDrawingPanelHolder)).getChildAt(0);
        gallery.findViewById(R.id.ibNextArrowButton).performClick();
        assertEquals("2 / 2", text(gallery, R.id.tvGalleryInfo));
        // With no tool chosen, a 200 px drag to the right goes back one photo (2/2 to 1/2), and
        // the drag back to the left goes forward again.
        drag(panel, 50, 50, 250, 50);
        assertEquals("1 / 2", text(gallery, R.id.tvGalleryInfo));
        drag(panel, 250, 50, 50, 50);
        assertEquals("2 / 2", text(gallery, R.id.tvGalleryInfo));

        // The shapes, in panel coordinates: an arrow from (170,80) to (300,80), a rectangle
        // (100,30)-(160,95), an ellipse (200,10)-(300,60), then an arrow (20,100)-(60,100) that
        // Undo removes.
        gallery.findViewById(R.id.btnArrow).performClick();
        drag(panel, 170, 80, 300, 80);
        gallery.findViewById(R.id.btnRectangle).performClick();
        drag(panel, 100, 30, 160, 95);
        gallery.findViewById(R.id.btnEllipse).performClick();
        drag(panel, 200, 10, 300, 60);
        gallery.findViewById(R.id.btnArrow).performClick();
        drag(panel, 20, 100, 60, 100);
        gallery.findViewById(R.id.btnUndo).performClick();
        // Another color is for the next shapes: the drawn ones keep theirs.
        DrawingPanel drawing = (DrawingPanel) panel;
        // The red checks below rely on the shapes drawn before this change staying red.
        drawing.colorChanged(Color.BLUE);
        // One frame is drawn first, as the screen always does before the user can reach Save.
        frame(panel);
        gallery.findViewById(R.id.btnSave).performClick();
        Bitmap saved = decode(photos(CUtility.getFilePathFromRecogResult(CODE)).get(1));
        // Maps panel coordinates to pixels of the saved photo. For example, a 900 px wide photo
        // shown in a panel 450 px wide gives a scale of 2, so the panel point (235,80) is checked
        // at (470,160).
        float scale = saved.getWidth() / (float) panel.getWidth();
        // (235,80) lies on the first arrow's shaft, (100,60) on the rectangle's left edge, and
        // (200,35) is the ellipse's leftmost point: its box spans y 10 to 60, centre 35. (40,100)
        // is on the undone arrow, so it must not be red.
        assertTrue(red(saved, 235 * scale, 80 * scale));
        assertTrue(red(saved, 100 * scale, 60 * scale));
        assertTrue(red(saved, 200 * scale, 35 * scale));
        assertFalse(red(saved, 40 * scale, 100 * scale));
        // Redoing the undone arrow once the save is done is a change to save.
        idle();
        assertFalse(drawing.isHistoryHolderChanged());
        drawing.onClickRedo();
        assertTrue(drawing.isHistoryHolderChanged());

        // A fresh arrow is left unsaved. Back asks first, and the negative button leaves without
        // saving, which finishes the gallery.
        gallery.findViewById(R.id.btnArrow).performClick();
        drag(panel, 20, 20, 60, 60);
        gallery.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have unsaved changes. Save them?", shadowOf(ask).getMessage().toString());
        assertFalse(gallery.isFinishing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void startingTheProgressAgainDismissesTheDialogShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog shown = ProgressBarHelper.getProgressDialogWithoutCancelListener(activity);
        // Passing the dialog already shown dismisses it and returns a new dialog that is showing.
        ProgressDialog again = ProgressBarHelper.getProgressDialogAndStartWithoutCancelListener(shown, activity);
        assertEquals(asList(false, true), asList(shown.isShowing(), again.isShowing()));
    }

    @Test
    public void aPhotoInConcealsFormatIsAlsoTriedWithTheDefaultKeyChain() throws Exception {
        // Conceal's header (version 1, cipher KEY_128), then the IV and the data.
        byte[] bytes = new byte[64];
        // Only the first two bytes are set, as the header described above; the rest of the 64
        // bytes stay zero.
        bytes[0] = 1;
        bytes[1] = 1;
        File photo = new File(app.getCacheDir(), "conceal.jpg");
        Files.write(photo.toPath(), bytes);
        // The decoded bitmap is not checked. The test only looks for the key the default key chain
        // stored while decoding was tried.
        decode(photo.getPath());
        // The default key chain keeps its key in the "crypto" preferences: it was asked for it.
        // (Conceal's native cipher is not on this host, so the photo itself is not read here.)
        assertTrue(app.getSharedPreferences("crypto", Context.MODE_PRIVATE).contains("cipher_key"));
    }

    @Test
    public void galleryOpensOnTheOcrPhotoWithoutAServerConfig() throws Exception {
        // Without the device id no config reaches the app. startMain is used instead of home,
        // which would poll about ten seconds for a config that never comes, and the notes button
        // stays GONE.
        CrushServer.start(); // the server refuses this device: no config reaches the app
        ActivityTakeMoreImages take = photographCase(startMain());
        take.findViewById(R.id.btn_review).performClick();
        ShowGalleryFragmentActivity gallery = next(take, ShowGalleryFragmentActivity.class);
        assertEquals("1 / 1", text(gallery, R.id.tvGalleryInfo));
        assertEquals(View.GONE, gallery.findViewById(R.id.btnExtraAction).getVisibility());
    }

    @Test
    public void galleryGetsPastPhotosThatCannotBeLoaded() throws Exception {
        ActivityTakeMoreImages take = caseEnteredByHand(home());
        // Four photos taken one by one into the hand-entered case, which starts with none.
        for (int i = 0; i < 4; i++) addPhoto(take);
        List<String> photos = photos(CUtility.getFilePathFromRecogResult("ABCD 111111 1"));
        // Photos 0 and 2 of the four are overwritten with plain text.
        FileUtils.writeStringToFile(new File(photos.get(0)), "cut short"); // two copies cut short: no photo can be read from them
        FileUtils.writeStringToFile(new File(photos.get(2)), "cut short");

        take.findViewById(R.id.btn_review).performClick();
        ShowGalleryFragmentActivity gallery = next(take, ShowGalleryFragmentActivity.class);
        ViewGroup holder = gallery.findViewById(R.id.rlDrawingPanelHolder);
        // The gallery opens on the unreadable first photo, so its holder has no panel at all.
        assertEquals(asList("1 / 4", 0), asList(text(gallery, R.id.tvGalleryInfo), holder.getChildCount()));
        // Save and a tool on a photo without a panel must not stop the screen.
        gallery.findViewById(R.id.btnSave).performClick();
        gallery.findViewById(R.id.btnArrow).performClick();
        // Deleting the unreadable photo leaves three. The former second photo is now first and
        // shows.
        gallery.findViewById(R.id.btnBasket).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        assertEquals("1 / 3", text(gallery, R.id.tvGalleryInfo));
        assertTrue(showsAPhoto(holder.getChildAt(0)));

        // Past the former third photo, which is unreadable, the last one still shows.
        gallery.findViewById(R.id.ibNextArrowButton).performClick();
        assertEquals("2 / 3", text(gallery, R.id.tvGalleryInfo));
        gallery.findViewById(R.id.ibNextArrowButton).performClick();
        assertEquals("3 / 3", text(gallery, R.id.tvGalleryInfo));
        assertTrue(showsAPhoto(holder.getChildAt(0)));
        // Going back twice returns to the first photo, which must load again after the unreadable
        // one was passed.
        gallery.findViewById(R.id.ibPreviousArrowButton).performClick();
        gallery.findViewById(R.id.ibPreviousArrowButton).performClick();
        assertEquals("1 / 3", text(gallery, R.id.tvGalleryInfo));
        assertTrue(showsAPhoto(holder.getChildAt(0)));
    }

    @Test
    public void gallerySaveThatFailsSaysSoAndKeepsTheChanges() throws Exception {
        ActivityTakeMoreImages take = caseEnteredByHand(home());
        addPhoto(take);
        take.findViewById(R.id.btn_review).performClick();
        ShowGalleryFragmentActivity gallery = next(take, ShowGalleryFragmentActivity.class);
        View panel = ((ViewGroup) gallery.findViewById(R.id.rlDrawingPanelHolder)).getChildAt(0);
        gallery.findViewById(R.id.btnArrow).performClick();
        drag(panel, 20, 20, 60, 60);
        // The arrow is drawn and framed before the photo changes name, so Save works on the old
        // path.
        frame(panel);
        // meanwhile the sync sends the photo, which renames it as sent
        String photo = photos(CUtility.getFilePathFromRecogResult("ABCD 111111 1")).get(0);
        // Marking the entry uploaded through the repository renames the file, which the comment
        // above calls sending it.
        ExifInfoItem exif = MyApplication.exifRepository().getByPath(photo);
        exif.setUploaded(true);
        MyApplication.exifRepository().update(photo, exif);

        gallery.findViewById(R.id.btnSave).performClick();
        idle();
        // Save looks for the old path and fails, and the toast shows the exception's text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
        gallery.onBackPressed();
        // The failed save keeps the drawing marked as changed, so Back still asks before leaving.
        assertEquals("You have unsaved changes. Save them?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void notesFromTheServerConfigAreSavedAsThePhotosComments() throws Exception {
        ActivityTakeMoreImages take = photographCase(home());
        take.findViewById(R.id.btn_review).performClick();
        ShowGalleryFragmentActivity gallery = next(take, ShowGalleryFragmentActivity.class);
        TextView notes = gallery.findViewById(R.id.btnExtraAction);
        assertEquals(asList(View.VISIBLE, "Notes"), asList(notes.getVisibility(), notes.getText().toString()));
        // The first list comes sorted, "Dent" before "Seal broken", though the config lists them
        // the other way. Taking index 1 places "Seal broken", so the second opening offers only
        // "Dent", which is then placed.
        assertEquals(asList("Dent", "Seal broken"), chooseNote(notes, 1));
        assertEquals(asList("Dent"), chooseNote(notes, 0));
        // Undo removes the last note placed, "Dent", so only "Seal broken" is saved, followed by
        // "; ".
        gallery.findViewById(R.id.btnUndo).performClick();
        gallery.findViewById(R.id.btnSave).performClick();
        String photo = photos(CUtility.getFilePathFromRecogResult(CODE)).get(0);
        assertEquals("Seal broken; ", MyApplication.exifRepository().getByPath(photo).getComments());
    }

    @Test
    public void notesUpdateAnEntryKeptUnderThePhotosFileName() throws Exception {
        ActivityTakeMoreImages take = photographCase(home());
        String photo = photos(CUtility.getFilePathFromRecogResult(CODE)).get(0);
        ExifRepository repository = MyApplication.exifRepository();
        // The photo's entry is kept under its file name alone, which the repository also reads.
        ExifInfoItem entry = repository.getByPath(photo);
        // The entry is moved from the photo's full path to its bare file name.
        repository.remove(photo);
        repository.add(entry, new File(photo).getName());
        take.findViewById(R.id.btn_review).performClick();
        ShowGalleryFragmentActivity gallery = next(take, ShowGalleryFragmentActivity.class);
        chooseNote(gallery.findViewById(R.id.btnExtraAction), 0);
        gallery.findViewById(R.id.btnSave).performClick();
        // getByPath still finds the entry, which now holds the note as "Dent; ".
        assertEquals("Dent; ", repository.getByPath(photo).getComments());
        // The notes went to that entry, which stays under the file name alone.
        List<String> keys = new ArrayList<>();
        // Keys are matched by object identity, so this finds every key that holds this exact
        // entry.
        for (Map.Entry<String, ExifInfoItem> stored : repository.get().getAllExifInfo().entrySet()) {
            if (stored.getValue() == entry) keys.add(stored.getKey());
        }
        // Exactly one key remains: the bare file name with its upload status cleared. The notes
        // did not add a second copy under the full path.
        assertEquals(asList(UploadStatusInPathEncoder.clearUploadingStatus(new File(photo).getName())), keys);
    }

    @Test
    public void lastFiveOpensAnEarlierCaseWhoseGalleryDeletesWithinItsFolder() throws Exception {
        // A row for the same code but the earlier date, in that date's folder.
        String folder = CUtility.getFilePathFromRecogResult(EARLIER, CODE);
        containers.create(new ContainerInfoTable(folder));
        MainActivity main = home();
        main.findViewById(R.id.btnMenu).performClick();
        // The second menu option lists the last five containers, and row 0 is the earlier case.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSecond).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirHolder)).performItemClick(null, 0, 0);
        ActivityTakeMoreImages take = next(main, ActivityTakeMoreImages.class);
        // The screen opens on the earlier case's code and date instead of today's.
        assertEquals(asList("CSQU 305438-3", EARLIER), asList(text(take, R.id.tvResult), text(take, R.id.tv_date)));
        ShadowDialog.getLatestDialog().dismiss();
        addPhoto(take);
        addPhoto(take);
        // Both new photos go into the earlier date's folder, not today's.
        assertEquals(2, photos(folder).size());

        take.findViewById(R.id.btn_review).performClick();
        ShowGalleryFragmentActivity gallery = next(take, ShowGalleryFragmentActivity.class);
        gallery.findViewById(R.id.btnBasket).performClick();
        // Deleting in the gallery removes a file from that same folder and keeps the gallery open
        // on the one photo left.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        assertEquals(1, photos(folder).size());
        assertEquals("1 / 1", text(gallery, R.id.tvGalleryInfo));
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void caseHistoryListsTheStoredCasesAndOpensTheChosenOne() throws Exception {
        ContainerListActivity history = historyOfTwoSyncedCases();
        // The hand-entered case has one photo (zero plus one added), and the photographed one has
        // two (OCR plus one), hence "photo" against "photos".
        assertEquals(asList("ABCD1111111 " + TODAY + " 1 photo", "CSQU3054383 " + TODAY + " 2 photos"), rows(history));
        // Row 1 is the photographed case. Opening it shows its code, date and two photos, and
        // closes the history.
        row(history, 1).performClick();
        ActivityTakeMoreImages take = next(history, ActivityTakeMoreImages.class);
        assertEquals(asList("CSQU 305438-3", TODAY, "2"),
                asList(text(take, R.id.tvResult), text(take, R.id.tv_date), text(take, R.id.tvImageCount)));
        assertTrue(history.isFinishing());
    }

    @Test
    public void finishStoresEachContainerOncePerDate() throws Exception {
        containers.create(new ContainerInfoTable(CUtility.getFilePathFromRecogResult(EARLIER, CODE)));
        MainActivity main = home();
        for (int i = 0; i < 2; i++) {
            // Two cases of the same code today give one new row beside the earlier one, so the
            // dates are EARLIER then TODAY.
            photographCase(main).findViewById(R.id.btn_finish).performClick();
        }
        List<String> dates = new ArrayList<>();
        for (ContainerInfoTable stored : containers.queryForAll()) dates.add(stored.getContDate());
        assertEquals(asList(EARLIER, TODAY), dates);
    }

    @Test
    public void historyFiltersByCodeAsTheUserTypes() throws Exception {
        ContainerListActivity history = historyOfTwoSyncedCases();
        SearchView search = history.findViewById(R.id.search_view);
        // "abcd" matches "ABCD1111111" regardless of case, and "4383" matches the middle of
        // "CSQU3054383". An empty query brings both rows back.
        search.setQuery("abcd", false);
        assertEquals(asList("ABCD1111111 " + TODAY + " 1 photo"), rows(history));
        search.setQuery("4383", false);
        assertEquals(asList("CSQU3054383 " + TODAY + " 2 photos"), rows(history));
        search.setQuery("XYZ", false);
        assertEquals(asList(), rows(history));
        search.setQuery("", false);
        assertEquals(2, rows(history).size());
    }

    @Test
    public void historySearchTypedBeforeTheListIsBuiltFindsNothing() throws Exception {
        MainActivity main = startMain();
        List<Runnable> building = new ArrayList<>();
        // The executor only collects the tasks and never runs them, so the list is never built
        // before the query is typed.
        ShadowPausedAsyncTask.overrideExecutor(building::add); // the history is still being built
        main.findViewById(R.id.btnHistory).performClick();
        ContainerListActivity history = next(main, ContainerListActivity.class);
        ((SearchView) history.findViewById(R.id.search_view)).setQuery("abcd", false);
        // A query typed into a list that is not built yet yields no rows, and the search itself
        // must not throw.
        assertEquals(asList(), rows(history));
    }

    /**
     * The home screen, once it has the server's config.
     */
    private static MainActivity home() throws Exception {
        MainActivity main = startMain();
        // Polls up to 100 times at 100 ms, about ten seconds, for the config the app fetches on
        // its own thread. It returns even when the config never comes, and tests that need the
        // notes then fail on their asserts.
        for (int i = 0; i < 100 && MyApplication.extraActionsConfigFile == null; i++) Thread.sleep(100);
        return main;
    }

    /**
     * Home: photograph the container, then Next on the recognised code.
     */
    private static ActivityTakeMoreImages photographCase(MainActivity main) throws Exception {
        main.findViewById(R.id.btnCamera).performClick();
        // Each shot waits for the next second, so its file gets a name of its own that sorts after
        // the last.
        nextSecond();
        shoot(main, CODE);
        // The camera's result reaches the home screen, which then starts the recognition screen;
        // Next there opens the case.
        ActivityRecogOK ok = next(main, ActivityRecogOK.class);
        ok.findViewById(R.id.btn_recogok_next).performClick();
        return next(ok, ActivityTakeMoreImages.class);
    }

    /**
     * Home menu: enter the code by hand and keep the default one; a case without photos.
     */
    private static ActivityTakeMoreImages caseEnteredByHand(MainActivity main) {
        main.findViewById(R.id.btnMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
        ActivityManInput manual = next(main, ActivityManInput.class);
        manual.findViewById(R.id.btn_maninput_next).performClick();
        // OK keeps the default code, which the tests find again as "ABCD 111111 1".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        ActivityTakeMoreImages take = next(manual, ActivityTakeMoreImages.class);
        // The case screen opens with a dialog on top. It is dismissed so later clicks reach the
        // screen.
        ShadowDialog.getLatestDialog().dismiss();
        return take;
    }

    private static void addPhoto(ActivityTakeMoreImages take) throws Exception {
        take.findViewById(R.id.btn_add_photo).performClick();
        nextSecond();
        shoot(take, "more");
    }

    /**
     * A photographed case and a case entered by hand, one more photo each, finished and synced
     * from the home screen; then the home screen's case history.
     */
    private static ContainerListActivity historyOfTwoSyncedCases() throws Exception {
        MainActivity main = home();
        ActivityTakeMoreImages take = photographCase(main);
        addPhoto(take);
        take.findViewById(R.id.btn_finish).performClick();
        main.findViewById(R.id.btnMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
        ActivityManInput manual = next(main, ActivityManInput.class);
        manual.findViewById(R.id.btn_maninput_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        take = next(manual, ActivityTakeMoreImages.class);
        addPhoto(take);
        take.findViewById(R.id.btn_finish).performClick();
        // Paths are taken before the sync, which renames the files; getByPath still finds their
        // entries below.
        List<String> photos = photos(CUtility.getFilePathFromRecogResult(CODE));
        photos.addAll(photos(CUtility.getFilePathFromRecogResult("ABCD 111111 1")));
        // After Finish the app starts MainActivity, and syncing is started from that new home
        // screen.
        main = next(take, MainActivity.class);
        main.findViewById(R.id.btnPhotosToUpload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sync_photos).performClick();
        // Polls up to 300 times at 100 ms, about thirty seconds, until every photo's entry is
        // uploaded and the upload thread has stopped.
        for (int i = 0; i < 300 && !(uploaded(photos) && !MyApplication.uploadThread.isRunning()); i++) Thread.sleep(100);
        idle();
        main.findViewById(R.id.btnHistory).performClick();
        return next(main, ContainerListActivity.class);
    }

    private static boolean uploaded(List<String> photos) {
        for (String photo : photos) {
            if (!MyApplication.exifRepository().getByPath(photo).isUploaded()) return false;
        }
        return true;
    }

    private static View row(ContainerListActivity history, int position) {
        RecyclerView list = history.findViewById(R.id.rv);
        // A fresh holder is created and bound directly, so a row's views can be read at any
        // position without the list being laid out or scrolled.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> rows(ContainerListActivity history) {
        List<String> rows = new ArrayList<>();
        // The adapter's count follows the current filter, so rows reflects what the search leaves.
        for (int i = 0; i < ((RecyclerView) history.findViewById(R.id.rv)).getAdapter().getItemCount(); i++) {
            View row = row(history, i);
            // Each row reads as code, date and photo-count text joined by single spaces, such as
            // "ABCD1111111 " + TODAY + " 1 photo".
            rows.add(text(row, R.id.tv) + " " + text(row, R.id.tv_date) + " " + text(row, R.id.tv_photos_num));
        }
        return rows;
    }

    /**
     * Opens the notes offered on the photo, takes the one at {@code which}, returns those offered.
     */
    private static List<String> chooseNote(View button, int which) {
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> offered = new ArrayList<>();
        // The offered names are read before clicking, because the click closes the dialog.
        for (CharSequence item : shadowOf(dialog).getItems()) offered.add(item.toString());
        shadowOf(dialog).clickOnItem(which);
        return offered;
    }

    /**
     * A finger down at (x1, y1), moving to (x2, y2) in 80 ms and up: a shape with a tool chosen,
     * a swipe without.
     */
    private static void drag(View panel, float x1, float y1, float x2, float y2) {
        // One gesture timeline: down at t, a move to the midpoint at t+40, a move to the end and
        // the lift at t+80.
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, x2, y2, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * The screen draws the panel, as it does before the user can press Save.
     */
    private static void frame(View panel) {
        panel.draw(new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * The panel, drawn, shows a photo (white at its corner) and not an empty frame.
     */
    private static boolean showsAPhoto(View panel) {
        // The bitmap takes its size from the panel's layout params. An empty frame leaves (1,1)
        // transparent, while the white photos make it opaque and bright.
        Bitmap drawn = Bitmap.createBitmap(panel.getLayoutParams().width, panel.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(1, 1);
        return Color.alpha(pixel) == 255 && Color.red(pixel) > 200;
    }

    private static boolean red(Bitmap bitmap, float x, float y) {
        int pixel = bitmap.getPixel(Math.round(x), Math.round(y));
        // Loose thresholds (red above 180, green and blue below 90) allow for JPEG softening of
        // the red strokes.
        return Color.red(pixel) > 180 && Color.green(pixel) < 90 && Color.blue(pixel) < 90;
    }

    private static Bitmap decode(String path) {
        return new ImageConcealer(RuntimeEnvironment.getApplication()).decodeFile(path);
    }

    private static List<String> photos(String folder) {
        List<String> photos = new ArrayList<>();
        // Names starting with "." are skipped, and a missing folder makes listFiles return null,
        // so this throws.
        for (File file : new File(folder).listFiles()) if (!file.getName().startsWith(".")) photos.add(file.getPath());
        // A null comparator sorts the paths in natural String order.
        photos.sort(null);
        return photos;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
