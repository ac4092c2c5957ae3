/*
 * These tests drive the app through Robolectric the way a user would. Each test either opens the
 * camera from the home screen, shoots a photo containing some text with shoot, and follows the
 * screens that next reports, or it calls a single component directly. The recognition, manual
 * input and take-more screens are reached through their intents. Assertions then check the visible
 * slots, the database rows, the EXIF repository and the files written under ROOT. The field main
 * lets one test reach the camera several times from the same home screen.
 */
package dalrato.conpds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import database.AppWorkInformation;
import database.DatabaseHelper;
import database.LocalTime;
import dalrato.conpds.camera.HCameraActivity;
import dalrato.conpds.camera.HPreview;
import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.DeviceTimeInteractor;
import dalrato.conpds.utility.DeviceTimeInteractorImpl;
import functionality.encrypt_decrypt_image.ImageConcealer;
import functionality.exif_helper.ExifInfoItem;
import functionality.power_button_press_processing.WakeReceiver;
import kankan.wheel.widget.WheelView;
import separated.SeparatedConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recognition and code correction as a new user meets them from the home screen: the photo is
 * read, the code is corrected on the wheel or the keyboard, and Next files the photo in its case.
 */
public class RecognitionTest extends AppTestBase {

    /**
     * WRONG_DIGIT differs from VALID only in its last character, so it yields the same slots but
     * fails the check digit rule that checkDigitRule pins down.
     */
    private static final String VALID = "CSQU 305438 3";
    private static final String WRONG_DIGIT = "CSQU 305438 4";
    /**
     * Every case folder and the ocr-success and ocr-failure folders that these tests look for sit
     * directly under this directory.
     */
    private static final String ROOT = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY;

    /**
     * JUnit builds a new instance for each test method, so this starts as null in every test and
     * recognise creates it on first use.
     */
    private MainActivity main;

    @Test
    public void photoWithValidCodeOpensRecogOk() {
        ActivityRecogOK ok = recognise(VALID, ActivityRecogOK.class);

        // slots joins the eleven slot texts with no separator, so "CSQU 305438 3" reads back as
        // "CSQU3054383".
        assertEquals("CSQU3054383", slots(ok, ok.arrBtnID));
        // The photo shown is expected to be 900 pixels wide, the same width
        // assertStampedAndEncrypted requires of the filed copy.
        assertEquals(900, ((BitmapDrawable) ((ImageView) ok.findViewById(R.id.imageView_ok)).getDrawable())
                .getBitmap().getWidth());
        assertEquals("Next", ok.m_btnNext.getText().toString());
    }

    @Test
    public void photoWithoutCodeOrWithWrongCheckDigitOpensRecogFailed() {
        // When no code is found, the slots fall back to ABCD1111111 and the button reads Validate
        // instead of Next.
        ActivityRecogFailed noCode = recognise("no code here", ActivityRecogFailed.class);
        assertEquals("ABCD1111111", slots(noCode, noCode.arrBtnID));
        assertEquals("Validate", noCode.m_btnNext.getText().toString());

        // A wrong check digit still fills the slots with the recognised characters and still shows
        // the photo; only the screen chosen differs.
        ActivityRecogFailed wrongDigit = recognise(WRONG_DIGIT, ActivityRecogFailed.class);
        assertEquals("CSQU3054384", slots(wrongDigit, wrongDigit.arrBtnID));
        assertNotNull(((ImageView) wrongDigit.findViewById(R.id.imageView_ok)).getDrawable());
    }

    @Test
    public void wheelCorrectsTheTappedSlot() {
        ActivityRecogOK ok = recognise(VALID, ActivityRecogOK.class);
        WheelView wheel = (WheelView) ok.findViewById(R.id.wheelOK);

        // Tapping slot 1 selects it for the wheel. turn(-2) drags the finger down two rows and
        // moves C back to A. Slot 11 plus one row turns 3 into 4, giving ASQU3054384, which fails
        // the rule.
        ok.findViewById(R.id.btnToggleOK1).performClick();
        turn(wheel, -2);
        ok.findViewById(R.id.btnToggleOK11).performClick();
        turn(wheel, 1);

        assertEquals("ASQU3054384", slots(ok, ok.arrBtnID));
        assertEquals("Validate", ok.m_btnNext.getText().toString());
        // Each correction is saved, so the newest runtime row carries the edited code in its
        // spaced 4-6-1 form.
        List<AppWorkInformation> rows = DatabaseHelper.get(ok).getAppInfoRuntimeDao().queryForAll();
        assertEquals("ASQU 305438 4", rows.get(rows.size() - 1).getContainerId());
    }

    @Test
    public void nextFilesValidPhotoInItsCase() throws IOException {
        ActivityRecogOK ok = recognise(VALID, ActivityRecogOK.class);
        String photo = new File(ok.IMG_PATH).getName();

        ok.m_btnNext.performClick();

        // Example: for a photo named x.jpg, the copy is ROOT + "CSQU/CSQU3054383/" + today +
        // "/CSQU3054383_x_0.jpg".
        String copy = caseFolder("CSQU3054383") + "CSQU3054383_" + photo.replace(".jpg", "_0.jpg");
        ActivityTakeMoreImages more = next(ok, ActivityTakeMoreImages.class);
        assertEquals(copy, more.getIntent().getStringExtra(CConstant.INTENT_PATH));
        // Next finishes the OK screen rather than leaving it on the back stack.
        assertTrue(ok.isFinishing());
        assertStampedAndEncrypted(copy, ok);
        // The EXIF record is looked up by the copy's path and keeps both the code and the
        // recognition confidence.
        ExifInfoItem exif = MyApplication.exifRepository().getByPath(copy);
        assertEquals("CSQU3054383", exif.getRecognizedContainer());
        assertEquals(MyApplication.gRecogResultConfidence, exif.getConfidence());
        // Confidence depends on recognition, so the test repeats the split instead of fixing one
        // outcome. Anything strictly above 83 goes to ocr-success and anything else to
        // ocr-failure, and that copy keeps the photo's name without the _0 suffix.
        String ocrFolder = Float.parseFloat(MyApplication.gRecogResultConfidence) > 83 ? "ocr-success/" : "ocr-failure/";
        assertTrue(new File(ROOT + ocrFolder + "CSQU3054383_" + photo).isFile());
    }

    @Test
    public void encryptingAPhotoWhoseFileCannotBeWrittenReportsAFailure() {
        byte[] jpeg = photo(VALID);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The folder does not exist, so the write cannot succeed; encodeAndSaveFile must report
        // that by returning false rather than throwing.
        String path = ROOT + "no-such-folder/CSQU3054383_0.jpg";
        assertFalse(new ImageConcealer(RuntimeEnvironment.getApplication()).encodeAndSaveFile(bitmap, path));
    }

    @Test
    public void nextOnInvalidCodeAsksFirstAndOkStillFilesThePhoto() throws IOException {
        ActivityRecogFailed failed = recognise(WRONG_DIGIT, ActivityRecogFailed.class);
        String photo = new File(failed.IMG_PATH).getName().replace(".jpg", "_0.jpg");

        // For an invalid code, Next first shows a dialog and the screen stays open; only the
        // dialog's OK goes on to file the photo.
        failed.m_btnNext.performClick();
        assertFalse(failed.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();

        next(failed, ActivityTakeMoreImages.class);
        // The photo is filed under the unverified code as typed, and its OCR copy lands in
        // ocr-failure.
        assertStampedAndEncrypted(caseFolder("CSQU3054384") + "CSQU3054384_" + photo, failed);
        assertTrue(new File(ROOT + "ocr-failure/CSQU3054384_" + photo).isFile());
    }

    @Test
    public void retakeRecognisesTheNewPhoto() {
        ActivityRecogFailed failed = recognise(WRONG_DIGIT, ActivityRecogFailed.class);

        failed.m_btnRetake.performClick();
        // The new shot is taken from the failed screen. That screen finishes and the OK screen for
        // the new photo replaces it.
        shoot(failed, VALID);

        assertTrue(failed.isFinishing());
        ActivityRecogOK ok = next(failed, ActivityRecogOK.class);
        assertEquals("CSQU3054383", slots(ok, ok.arrBtnID));
    }

    @Test
    public void manualInputFromRecognitionCorrectsAndFilesThePhoto() throws IOException {
        ActivityRecogFailed failed = recognise(WRONG_DIGIT, ActivityRecogFailed.class);
        String photo = new File(failed.IMG_PATH).getName().replace(".jpg", "_0.jpg");
        failed.m_btnManualInput.performClick();
        ActivityManInput manInput = next(failed, ActivityManInput.class);
        assertEquals("CSQU3054384", slots(manInput, manInput.arrBtnID));

        // ">" moves the selection one slot right and "<" one slot left. After a typed character,
        // the selection advances by itself, as slot 11 shows.
        press(manInput, ">");
        assertTrue(manInput.m_btn2.isChecked());
        press(manInput, "<");
        assertTrue(manInput.m_btn1.isChecked());
        // Slot 10 goes from 8 to 9 and slot 11 from 4 to 3, so CSQU3054384 becomes CSQU3054393,
        // which is still invalid.
        manInput.m_btn10.performClick();
        press(manInput, "9");
        assertTrue(manInput.m_btn11.isChecked());
        press(manInput, "3");
        assertEquals("CSQU3054393", slots(manInput, manInput.arrBtnID));

        // An invalid code asks first; Cancel keeps this screen's look.
        manInput.m_btnNext.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelDialog).performClick();
        assertEquals(R.drawable.sl_validate_btn_on_man_inp_act,
                shadowOf(manInput.m_btnNext.getBackground()).getCreatedFromResId());
        // Setting slot 10 back to 8 gives CSQU3054383, which is valid, so the next Next files the
        // photo without asking.
        manInput.m_btn10.performClick();
        press(manInput, "8");

        manInput.m_btnNext.performClick();
        // Unlike the OK screen, manual input passes on the original photo path, not the path of
        // the case copy.
        assertEquals(failed.IMG_PATH, next(manInput, ActivityTakeMoreImages.class).getIntent()
                .getStringExtra(CConstant.INTENT_PATH));
        assertStampedAndEncrypted(caseFolder("CSQU3054383") + "CSQU3054383_" + photo, manInput);
        // The OCR copy keeps the recognised code CSQU3054384 while the case copy uses the
        // corrected one.
        assertTrue(new File(ROOT + "ocr-failure/CSQU3054384_" + photo).isFile());
    }

    @Test
    public void manualInputFromHomeMenuOpensCaseAskingForPhotos() {
        main = startMain();
        main.findViewById(R.id.btnMenu).performClick();
        // The menu's first entry opens manual input with no photo at all.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
        ActivityManInput manInput = next(main, ActivityManInput.class);

        press(manInput, "CSQU3054383");
        assertEquals("CSQU3054383", slots(manInput, manInput.arrBtnID));
        manInput.m_btnNext.performClick();

        assertTrue(main.isFinishing());
        ActivityTakeMoreImages more = next(manInput, ActivityTakeMoreImages.class);
        assertEquals("Add one or more photos",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        // With no photo, the take-more screen asks for photos and shows the code with a hyphen
        // before the check digit.
        assertEquals("CSQU 305438-3", ((TextView) more.findViewById(R.id.tvResult)).getText().toString());
    }

    @Test
    public void homeOnCameraScreenGoesBackHomeWithoutPhoto() {
        main = startMain();
        main.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Clearing here means the check at the end sees only activities started in reaction to the
        // camera's result.
        shadowOf(main).clearNextStartedActivities();
        HCameraActivity camera = Robolectric.buildActivity(HCameraActivity.class, opened.intent).setup().get();
        View home = camera.findViewById(R.id.btnHome);
        assertTrue(home.isShown());
        // The home button's grandparent is the shutter's parent, so the two buttons sit in the
        // same bar.
        assertEquals(camera.findViewById(R.id.btnShutter).getParent(), home.getParent().getParent());

        home.performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(camera.isFinishing());
        // The camera's result is handed back to main by hand. After idle, main must start nothing,
        // meaning no recognition runs without a photo.
        shadowOf(main).receiveResult(opened.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void powerButtonWakesTheScreenWhileItsPressIsPassedOn() {
        // An array lets the lambda record whether the wake lock was held while the press was being
        // passed on. Once onReceive returns, the lock must be released.
        boolean[] heldDuringPress = {false};
        new WakeReceiver(() -> heldDuringPress[0] = ShadowPowerManager.getLatestWakeLock().isHeld())
                .onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(heldDuringPress[0]);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void tapToFocusNearTheEdgesKeepsTheFocusBoxWithinTheCameraLimits() {
        main = startMain();
        main.findViewById(R.id.btnCamera).performClick();
        HCameraActivity camera = Robolectric.buildActivity(HCameraActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        HPreview preview = camera.findViewById(R.id.preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview).getFakeSurfaceHolder();
        // Robolectric creates no surface itself, so the callbacks are fired by hand and the size
        // is then set to 800 by 480.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 800, 480);
        preview.getCamera().getParameters().setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO); // as a device reports

        // The focus box is 300 units wide and centred on the tap, then shifted to stay inside
        // -1000..1000. A tap at the corner would centre it near 1000 (850..1150), so it is moved
        // back to 700..1000.
        assertEquals(new Rect(700, 700, 1000, 1000), focusAfterTap(preview, preview.getWidth() - 1, preview.getHeight() - 1));
        assertEquals(new Rect(-1000, -1000, -700, -700), focusAfterTap(preview, 0, 0));
        assertEquals(new Rect(-150, -150, 150, 150), focusAfterTap(preview, preview.getWidth() / 2f, preview.getHeight() / 2f));
    }

    @Test
    public void checkDigitRule() {
        assertTrue(CUtility.isValidOcrCode(VALID, 11));
        assertTrue(CUtility.isValidOcrCode("CSQU 305430 0", 11)); // remainder 10 counts as 0
        assertFalse(CUtility.isValidOcrCode(WRONG_DIGIT, 11));
    }

    @Test
    public void dateCheckPassesOnAutomaticTimeOrStoredDateNotAfterToday() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] passed = {0};
        DeviceTimeInteractor interactor = new DeviceTimeInteractorImpl(activity, () -> passed[0]++);
        // The stored date is yesterday and automatic time is off. The check passes because
        // yesterday is not after today, and the stored row is rewritten to today's midnight.
        LocalTime stored = storeDate(activity, -1);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0);

        interactor.checkDate();
        assertEquals(1, passed[0]);
        assertEquals(midnight(0), DatabaseHelper.get(activity).getLocalTimeDao().queryForAll().get(0).time());

        // A stored date of tomorrow still passes once automatic time is on.
        stored.setTime(midnight(1));
        DatabaseHelper.get(activity).getLocalTimeDao().update(stored);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        interactor.checkDate();
        assertEquals(2, passed[0]);
    }

    @Test
    public void dateCheckAfterStoredDateLeadsToDateSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] passed = {0};
        DeviceTimeInteractor interactor = new DeviceTimeInteractorImpl(activity, () -> passed[0]++);
        // A stored date of tomorrow with automatic time off blocks the callback and shows the
        // Wrong date dialog.
        storeDate(activity, 1);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0);

        interactor.checkDate();
        assertEquals(0, passed[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong date", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_DATE_SETTINGS, settings.intent.getAction());

        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Returning from date settings with automatic time now on runs the callback, provided the
        // request code matches.
        interactor.handleActivityResult(settings.requestCode);
        assertEquals(1, passed[0]);
    }

    /**
     * Photographs {@code text} from the home screen and builds the recognition screen it opens.
     */
    private <T extends ActivityRecogBase> T recognise(String text, Class<T> screen) {
        if (main == null) main = startMain();
        main.findViewById(R.id.btnCamera).performClick();
        // shoot produces a photo showing text, and next builds the screen the home screen started
        // as a result.
        shoot(main, text);
        return next(main, screen);
    }

    /**
     * Taps the preview at (x, y) and returns the focus area the camera is given, in its
     * -1000..1000 space.
     */
    private static Rect focusAfterTap(HPreview preview, float x, float y) {
        // A single ACTION_DOWN is enough to set the focus area, so no UP event is sent.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only the first focus area is read; the tap is expected to set exactly that one.
        return preview.getCamera().getParameters().getFocusAreas().get(0).rect;
    }

    private static String slots(Activity activity, int[] ids) {
        StringBuilder code = new StringBuilder();
        for (int id : ids) {
            code.append(((TextView) activity.findViewById(id)).getText());
        }
        return code.toString();
    }

    /**
     * Drags the wheel by {@code rows} rows (three fill the view), slowly enough not to fling.
     */
    private static void turn(WheelView wheel, int rows) {
        // Example: for a height of 300 and rows = -2, dy is -200, so the finger moves from 150
        // down to 350. The move and the lift come 1000 ms apart, which keeps the velocity low
        // enough that the wheel does not fling.
        float y = wheel.getHeight() / 2f;
        float dy = rows * wheel.getHeight() / 3f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, y - dy, 0));
    }

    /**
     * Presses the keys labelled with {@code labels} on the keyboard shown, as the keyboard view does.
     */
    private static void press(ActivityManInput manInput, String labels) {
        KeyboardView view = manInput.mKeyboardView;
        // The listener is fetched by reflection so keys can be fed to it directly, as a touch on
        // the keyboard view would.
        KeyboardView.OnKeyboardActionListener listener =
                ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
        for (char label : labels.toCharArray()) {
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                // Only the first key whose label matches gets its first code sent. A character
                // with no matching key is skipped silently.
                if (key.label != null && key.label.toString().equals(String.valueOf(label))) {
                    listener.onKey(key.codes[0], key.codes);
                    break;
                }
            }
        }
    }

    private static String caseFolder(String code) {
        // Example: "CSQU3054383" gives ROOT + "CSQU/CSQU3054383/" + today's yyyy-MM-dd + "/".
        return ROOT + code.substring(0, 4) + "/" + code + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/";
    }

    /**
     * The copy is encrypted (no plain JPEG) and carries the code's black stamp at its top left,
     * where the photo was white.
     */
    private static void assertStampedAndEncrypted(String path, Activity activity) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        // The raw bytes must not decode as a bitmap, which shows the file is not a plain image.
        assertNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        Bitmap copy = new ImageConcealer(activity).decodeFile(path);
        assertEquals(900, copy.getWidth());
        // Pixel (8, 8) was white in the photo, so a red value below 64 there shows the dark code
        // stamp was drawn over it.
        assertTrue(Color.red(copy.getPixel(8, 8)) < 64);
    }

    private static LocalTime storeDate(Activity activity, int days) {
        LocalTime time = new LocalTime(midnight(days));
        DatabaseHelper.get(activity).getLocalTimeDao().create(time);
        return time;
    }

    private static long midnight(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so -1 on the first of a month gives the
        // last day of the previous one. The time fields are then cleared to midnight.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
