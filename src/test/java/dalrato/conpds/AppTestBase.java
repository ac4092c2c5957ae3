package dalrato.conpds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import database.DatabaseHelper;
import dalrato.conpds.camera.HCameraActivity;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;
import separated.SeparatedConstants;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as the manifest joins it, and plays the host's part: the camera gives
 * the photo the test made, AsyncTasks run at once, and what one test left on the device (files,
 * the database helper, the app's statics) is cleared after it, because the app keeps them in
 * statics that outlive a Robolectric test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void pointAppAtServerStandIn() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CUtility.saveURL(CrushServer.URL);
        // A device has an ANDROID_ID (the device id file is encrypted with it).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f9a2c71d05e8b46");
        // A device has a back camera, and Camera tells its facing.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The root logger as Android sets it up: one handler, to logcat. The host JVM's has a
        // ConsoleHandler instead, which CustomLogger removes, leaving none for its next setup.
        // The logcat handler is added before the old ones go: the app's log setup, on its own
        // thread, reads the first handler and must never find none.
        Logger root = Logger.getLogger("");
        Handler[] old = root.getHandlers();
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Log.i(record.getLoggerName(), record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        for (Handler handler : old) {
            root.removeHandler(handler);
        }
    }

    @After
    public void clearDevice() throws Exception {
        idle();
        // The app's start sets up its log file on another thread: it is let finish first, so that
        // its file handler is not left to the next test.
        for (int i = 0; i < 100 && fileHandlers().isEmpty(); i++) {
            Thread.sleep(100);
        }
        DatabaseHelper helper = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        for (Handler handler : fileHandlers()) {
            handler.close();
            Logger.getLogger(Logger.GLOBAL_LOGGER_NAME).removeHandler(handler);
        }
        FileUtils.deleteQuietly(new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY));
        FileUtils.deleteQuietly(new File(SeparatedConstants.STR_DEFAULT_USERDIRECTORY));
        MyApplication.gRecogResultCode = null;
        MyApplication.gRecogResultConfidence = null;
        MyApplication.currentPhotoSessionImages.clear();
        MyApplication.uploadThread = null;
        MyApplication.extraActionsConfigFile = null;
        MyApplication.g_curAct = null;
        MyApplication.isFlashActiveForCurrentCase = false;
        MyApplication.currentCameraID = -1;
        MyApplication.previewWidthCalculated = -1;
        MyApplication.previewHeightCalculated = -1;
        MyApplication.activeScreenSize = -1;
    }

    static List<Handler> fileHandlers() {
        List<Handler> handlers = new ArrayList<>();
        for (Handler handler : Logger.getLogger(Logger.GLOBAL_LOGGER_NAME).getHandlers()) {
            if (handler instanceof FileHandler) handlers.add(handler);
        }
        return handlers;
    }

    /**
     * Waits for the next second: the camera and the logger name their files by the second.
     */
    static void nextSecond() throws InterruptedException {
        Thread.sleep(1005 - System.currentTimeMillis() % 1000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A JPEG of black text on white, as the camera would give a container's number.
     */
    static byte[] photo(String text) {
        Bitmap bitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        paint.setAntiAlias(true);
        canvas.drawText(text, 40, 180, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * The user is on the camera screen that {@code starter} opened for a result: the preview
     * starts, the shutter is pressed on a scene showing {@code text}, and the saved photo goes back
     * to {@code starter}. Returns the camera screen.
     */
    static HCameraActivity shoot(Activity starter, String text) {
        Intent cameraIntent = shadowOf(starter).getNextStartedActivityForResult().intent;
        HCameraActivity camera = Robolectric.buildActivity(HCameraActivity.class, cameraIntent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) camera.findViewById(R.id.preview))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 800, 480);
        ShadowDeviceCamera.nextPhoto = photo(text);
        camera.findViewById(R.id.btnShutter).performClick();
        shadowOf(starter).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        return camera;
    }

    /**
     * Builds the activity that {@code from} started last, as the system would.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
