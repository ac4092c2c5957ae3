/*
 * Captures one photo and returns its path to the caller. onCreate wires the buttons and sets the
 * zoom slider, while HPreview owns the Camera that the other methods fetch through getCamera. The
 * shutter writes the JPEG bytes to a timestamped file and finishes with RESULT_OK and the path. A
 * failed write reuses the camera error path and finishes without a result. Switching the camera
 * changes the shared camera id and recreates the screen. Zoom changes go to the camera parameters
 * and are saved separately for the front and back cameras.
 */
package dalrato.conpds.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import separated.SeparatedConstants;

import support_classes.CameraHelper;
import support_classes.LogHelper;
import support_classes.SharedPreferencesHelper;
import support_classes.ToastHelper;

import dalrato.conpds.R;
import dalrato.conpds.doc.LogConstants;
import dalrato.conpds.doc.MyApplication;

/**
 * Capture screen: the preview below a top bar with Home, the torch, camera switch, zoom and shutter.
 * The photo is saved as yyyy-MM-dd_HHmmss.jpg in the camera folder and its path is returned in
 * the "strPath" extra.
 */
public class HCameraActivity extends FragmentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public ImageButton btnTorch;
    /**
     * Every method that uses the camera checks getCamera for null first.
     */
    private HPreview mPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        LogHelper.appendLog(LogConstants.camStart);

        // The torch button must be set before the surface is created: HPreview shows or hides it.
        btnTorch = (ImageButton) findViewById(R.id.btnTorch);
        btnTorch.setOnClickListener(this);
        findViewById(R.id.btnSwitchCamera).setOnClickListener(this);
        findViewById(R.id.btnShutter).setOnClickListener(this);
        mPreview = (HPreview) findViewById(R.id.preview);

        SeekBar sbZoom = (SeekBar) findViewById(R.id.sbZoom);
        // The slider starts at the value HPreview returns as preserved.
        sbZoom.setProgress(HPreview.getPreservedZoomValue(this));
        sbZoom.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTorch) {
            // The flag is per case: MainActivity's startNewCase clears it, so reopening the camera
            // in the same case keeps the torch state.
            MyApplication.isFlashActiveForCurrentCase = !MyApplication.isFlashActiveForCurrentCase;
            mPreview.processTorchModeSwitch(MyApplication.isFlashActiveForCurrentCase);
            btnTorch.setBackgroundResource(MyApplication.isFlashActiveForCurrentCase
                    ? R.drawable.sl_btn_flash_torch_on_camera_preview_disabled_mode
                    : R.drawable.sl_btn_flash_torch_on_camera_preview_enabled_mode);
        } else if (v.getId() == R.id.btnSwitchCamera) {
            int numberOfCameras = Camera.getNumberOfCameras();
            // With one camera or none, the button does nothing.
            if (numberOfCameras < 2) return;
            LogHelper.appendLog(LogConstants.btnChangeCamera);
            // Ids wrap around. Example: camera 1 of 2 gives (1 + 1) % 2 = 0.
            MyApplication.currentCameraID = (CameraHelper.getCameraIdForOpen() + 1) % numberOfCameras;
            // The preview surface is rebuilt, so HPreview opens the chosen camera.
            recreate();
        } else if (v.getId() == R.id.btnShutter) {
            Camera camera = mPreview.getCamera();
            // Without an open camera the shutter is ignored.
            if (camera == null) return;
            // No shutter or raw callbacks; only the JPEG callback receives the data.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    savePhotoAndFinish(data);
                }
            });
        }
    }

    private void savePhotoAndFinish(byte[] data) {
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + SeparatedConstants.PATH_TO_PHOTO);
        // The result is not checked; mkdirs also returns false when the folder already exists.
        folder.mkdirs();
        // The pattern uses the device's default locale and time zone.
        File photo = new File(folder, new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()) + ".jpg");
        try {
            FileOutputStream os = new FileOutputStream(photo);
            os.write(data);
            os.close();
        } catch (IOException e) {
            // Finishes without setResult, so the result is RESULT_CANCELED and MainActivity
            // ignores it.
            processErrorDuringCameraParametersRetrieving(e, this);
            return;
        }
        LogHelper.appendLog(LogConstants.imgSaved);
        // MainActivity.onActivityResult reads the "strPath" key.
        setResult(RESULT_OK, new Intent().putExtra("strPath", photo.getPath()));
        finish();
    }

    /**
     * Tells the user that the camera can't be used and closes the screen without a result.
     */
    static void processErrorDuringCameraParametersRetrieving(Exception exception, Context context) {
        LogHelper.appendCameraLog("Camera error: " + exception);
        // The context must be an Activity, because it is cast below to finish it.
        ToastHelper.useLongToast(context, context.getString(R.string.t_tst_camera_error));
        ((Activity) context).finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Camera camera = mPreview.getCamera();
        // Only user drags are applied; the setProgress in onCreate reports fromUser as false.
        if (!fromUser || camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) return;
        // Example: progress 40 with a max zoom of 30 sets zoom 30, while the slider still shows
        // 40.
        int zoom = Math.min(progress, parameters.getMaxZoom());
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        // Saved under the active camera's side, so each camera keeps its own zoom.
        if (CameraHelper.isBackCameraActive()) {
            SharedPreferencesHelper.saveZoomValueForForBackCamera(zoom, this);
        } else {
            SharedPreferencesHelper.saveZoomValueForForFrontCamera(zoom, this);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
