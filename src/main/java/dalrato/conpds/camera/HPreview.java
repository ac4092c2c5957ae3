/*
 * Manages a live camera preview on a SurfaceView: when the surface appears it opens the camera,
 * sets focus, JPEG quality, saved zoom, torch and the preview and picture sizes, and when the
 * surface goes away it stops and releases the camera. surfaceCreated opens the camera and fills
 * the shared parameters field. surfaceChanged fetches the parameters again, sizes the view and
 * starts the preview. surfaceDestroyed frees the camera. The torch methods also read and write the
 * parameters field, so they depend on surfaceCreated having run. The context is cast to
 * HCameraActivity, so the view must be hosted there.
 */
package dalrato.conpds.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import support_classes.CameraHelper;
import support_classes.LogHelper;
import support_classes.SharedPreferencesHelper;

import dalrato.conpds.R;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;

public class HPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Set to null after release in surfaceDestroyed and after a failed setPreviewDisplay; the
     * touch handler checks for null before use.
     */
    public Camera mCamera;
    Context context;
    /**
     * Assigned inside the Camera.open call in surfaceCreated; an id of 0 selects the back-camera
     * zoom preference, any other id the front one.
     */
    int activeCameraId;
    private SurfaceHolder mHolder;
    /**
     * Cached settings, null until surfaceCreated reads them. The flash helpers and the size
     * helpers edit this object, and the edits take effect only when it is passed to setParameters.
     */
    private Camera.Parameters parameters;

    /**
     * Side length of the tap focus box in camera area coordinates, which run from -1000 to 1000 on
     * each axis, so 300 covers 15% of the span.
     */
    private static final int FOCUS_AREA_SIZE = 300;

    public HPreview(Context context) {
        super(context);
        EvLog.camera( "HPreview constructor called");
        this.context = context;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Deprecated call that matters only on old Android releases; newer ones set the surface
        // type on their own.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Constructor that the layout inflater uses when the view is declared in XML.
     */
    public HPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        EvLog.camera( "HPreview constructor with two params called");
        this.context = context;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public int getActiveCameraId() {
        return activeCameraId;
    }

    /**
     * Turning off applies FLASH_MODE_OFF to the camera first and then switches the mode to AUTO,
     * so the camera never goes straight from torch to auto. Any failure, including a null
     * parameters field, is only printed.
     */
    public void processTorchModeSwitch(boolean isTorchOn) {
        try {
            if (isTorchOn) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            }
            // Runs for both branches and pushes the final mode, TORCH or AUTO, then restarts the
            // preview.
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike processTorchModeSwitch, the "on" case and the final AUTO only change the cached
     * parameters. surfaceCreated applies them in its single setParameters call after this returns.
     */
    private void setParametersForFlash(boolean isFlashOn) {
        if (isFlashOn) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }
    }

    /**
     * Maps a view pixel to camera area space. For a 1080 px wide view, x = 540 gives 0, which
     * clamps to a left edge of -150 and a box from -150 to 150. x = 1080 gives 1000, which is
     * pinned to 700, so the box spans 700 to 1000.
     */
    private Rect calculateFocusArea(float x, float y) {
        int left = clamp(Float.valueOf((x / getWidth()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        int top = clamp(Float.valueOf((y / getHeight()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);

        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    /**
     * Returns the left or top edge of a box of focusAreaSize centred on the coordinate. If the box
     * would reach past ±1000, it is pinned inside that limit: the edge is 1000 - focusAreaSize or
     * -1000, which is 700 or -1000 for a size of 300.
     */
    private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        // With a size of 300 the half box is 150, so any coordinate beyond ±850 is pinned. For
        // example, 900 becomes 700 and -900 becomes -1000.
        if (Math.abs(touchCoordinateInCameraReper) + focusAreaSize / 2 > 1000) {
            if (touchCoordinateInCameraReper > 0) {
                result = 1000 - focusAreaSize;
            } else {
                result = -1000;
            }
        } else {
            result = touchCoordinateInCameraReper - focusAreaSize / 2;
        }
        return result;
    }

    public void surfaceCreated(final SurfaceHolder holder) {

        // Installed again each time the surface is created; each call replaces the previous
        // listener. The listener does not check the event action, so down, move and up events each
        // restart the focus sequence, and every event is consumed.
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mCamera == null) {
                    return true;
                }

                mCamera.cancelAutoFocus();
                Rect focusRect = calculateFocusArea(event.getX(), event.getY());
                // Takes fresh settings from the camera into a local variable that hides the field,
                // so tap focus changes do not touch the cached parameters.
                Camera.Parameters parameters = mCamera.getParameters();
                if (!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                if (!parameters.getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                    parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
                // Focus areas need API 14 or later and a camera that reports at least one area.
                // The same box is used for metering, with weight 1000, the top of the allowed 1 to
                // 1000 range.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                        mylist.add(new Camera.Area(focusRect, 1000));
                        parameters.setFocusAreas(mylist);
                        parameters.setMeteringAreas(mylist);

                        mCamera.startPreview();
                    }
                }
                try {
                    mCamera.cancelAutoFocus();
                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                    // Whether focusing succeeded or not, the callback switches to
                    // continuous-picture focus so the camera keeps refocusing until the next tap.
                    // A failed setParameters is only logged, and the preview is still restarted.
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean b, Camera c) {
                            if (!c.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                Camera.Parameters pp = c.getParameters();
                                pp.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                try {
                                    c.setParameters(pp);
                                } catch (Exception e) {
                                    EvLog.d("Can't configure autofocus");
                                }

                                c.startPreview();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        EvLog.camera( "Surface created - start");
        // The Surface has been created, acquire the mCamera and tell it where
        // to draw.
        try {
            // CameraHelper picks the id, which is stored in activeCameraId within the same
            // expression. If the open fails, the exception goes to the outer catch and
            // configuration is skipped.
            mCamera = Camera.open(activeCameraId = CameraHelper.getCameraIdForOpen());
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(getActiveCameraId(), info);
            mCamera.setDisplayOrientation(0);
            // Only a sensor mounted at 270 degrees on a camera that is not front-facing gets its
            // preview rotated 180 degrees; all other cameras keep 0.
            if (info.orientation == 270 && info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera.setDisplayOrientation(180);
                EvLog.d( "incorrect orientation");
            }

            EvLog.d("######MODEL#####" + Build.MODEL);
            EvLog.d("######MANUFACTURED#####" + Build.MANUFACTURER);
            EvLog.d("######DEVICE#####" + Build.DEVICE);

            if (mCamera == null) {
                return;
            }
            try {
                // On failure the error goes to HCameraActivity and the method returns. The return
                // also skips setPreviewDisplay below, so no preview surface is attached.
                parameters = mCamera.getParameters();
            } catch (RuntimeException exception) {
                HCameraActivity.processErrorDuringCameraParametersRetrieving(exception, context);
                return;
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                LogHelper.appendLog("Camera support focus");
            } else {
                LogHelper.appendLog("Camera NOT support focus");
            }
            // set the jpeg quality to maximum
            parameters.setJpegQuality(100);

            // restore the preserved zoom value of the active camera
            if (parameters.isZoomSupported()) {
                // The value is taken from saved preferences for the camera that was just opened,
                // and is applied only if the camera supports zoom.
                int preservedZoomValue;
                if (activeCameraId == 0) {
                    preservedZoomValue = SharedPreferencesHelper.getZoomValueForBackCamera(context);
                } else {
                    preservedZoomValue = SharedPreferencesHelper.getZoomValueForFrontCamera(context);
                }
                parameters.setZoom(preservedZoomValue);
            }

            // Flash, preview size and picture size all edit the parameters field. The camera
            // receives them in one setParameters call below, apart from the FLASH_MODE_OFF that
            // setParametersForFlash pushes immediately.
            checkFlashTorchModeAndSetActiveFlashMode();
            calculatePreviewSizeAndSet();
            // find the best resolution for image capturing
            Camera.Size size = getBestSize(parameters);
            parameters.setPictureSize(size.width, size.height);
            LogHelper.appendCameraLog("CAMERA BEST PICTURE SIZE :  [ " + size.height + " , " + size.width + " ] ");
            // If any step above throws, this call is skipped and the camera keeps its own
            // defaults. The preview display is still attached below.
            mCamera.setParameters(parameters);

        } catch (Exception e) {
            LogHelper.appendLog("SurfaceCreate : " + e.getMessage() + " " + e.toString());
            LogHelper.appendCameraLog("SurfaceCreate : " + e.getMessage() + " " + e.toString());
        } catch (Error er) {
            LogHelper.appendLog("SurfaceCreate error : " + er.getMessage() + " " + er.toString());
            LogHelper.appendCameraLog("SurfaceCreate error : " + er.getMessage() + " " + er.toString());
        }
        try {
            // Runs even after a failed configuration. If the camera never opened, the resulting
            // NullPointerException is caught by the Exception branch and only logged.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            // Releases the camera and drops the reference so the touch handler and
            // surfaceDestroyed skip it.
            mCamera.release();
            mCamera = null;
        } catch (Error e) {
            LogHelper.appendLog("HPreview error : (setPreviewDisplay ) " + e.getMessage());
        } catch (Exception e) {
            LogHelper.appendLog("HPreview exception : (setPreviewDisplay ) " + e.getMessage());
        }
        EvLog.camera("Surface created - end");
    }

    /**
     * Chooses the stored value from CameraHelper's record of the active camera, not from this
     * view's activeCameraId.
     */
    public static int getPreservedZoomValue(Context context) {
        if (CameraHelper.isBackCameraActive()) {
            return SharedPreferencesHelper.getZoomValueForBackCamera(context);
        } else {
            return SharedPreferencesHelper.getZoomValueForFrontCamera(context);
        }
    }

    /**
     * The torch button is shown only when the camera supports TORCH mode, and its icon follows the
     * global flash flag. The flash settings are set only when the activity has the button. A
     * context other than HCameraActivity throws ClassCastException here, which surfaceCreated
     * catches.
     */
    private void checkFlashTorchModeAndSetActiveFlashMode() {
        List<String> flashModes = parameters.getSupportedFlashModes();
        ImageButton buttonTorch = ((HCameraActivity) context).btnTorch;

        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            if (buttonTorch != null) {
                buttonTorch.setVisibility(View.VISIBLE);
                if (MyApplication.isFlashActiveForCurrentCase) {
                    buttonTorch.setBackgroundResource(R.drawable.sl_btn_flash_torch_on_camera_preview_disabled_mode);
                } else {
                    buttonTorch.setBackgroundResource(R.drawable.sl_btn_flash_torch_on_camera_preview_enabled_mode);
                }
                setParametersForFlash(MyApplication.isFlashActiveForCurrentCase);
            }
        } else {
            if (buttonTorch != null) {
                buttonTorch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The camera preview size is chosen on every call. The view's screen size is worked out only
     * once per process: MyApplication holds -1 in both fields until the first calculation, and
     * every later call reuses the stored values.
     */
    private void calculatePreviewSizeAndSet() {
        EvLog.camera( "CalculatePreviewSizeAndSet start");
        Camera.Size idealSize = getBestPreviewSize(parameters);
        parameters.setPreviewSize(idealSize.width, idealSize.height);
        LogHelper.appendCameraLog("Preview size after setting : " + getSizeString(parameters.getPreviewSize()));

        if (MyApplication.previewHeightCalculated == -1 && MyApplication.previewWidthCalculated == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) (context)).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int height = metrics.heightPixels;
            int width = metrics.widthPixels;

            // Height is the display height minus the top bar, and width keeps the preview's aspect
            // ratio. For example, a 1080 px display with an 80 px bar gives a height of 1000, and
            // a 1280x720 preview gives 1280*1000/720 = 1777 after integer division.
            MyApplication.previewHeightCalculated = height - (int)context.getResources().getDimension(R.dimen.dm_top_line_height);
            MyApplication.previewWidthCalculated = idealSize.width * MyApplication.previewHeightCalculated / idealSize.height;
            LogHelper.appendCameraLog("preview width : " + Integer.toString(MyApplication.previewWidthCalculated) + " preview height " + Integer
                    .toString(MyApplication.previewHeightCalculated));
        }

        // Writes the layout parameters in place, which requires the view to have them already.
        // Without a later requestLayout the new size shows up on the next layout pass.
        getLayoutParams().width = MyApplication.previewWidthCalculated;
        getLayoutParams().height = MyApplication.previewHeightCalculated;

        LogHelper.appendCameraLog("CAMERA SELECTED PREVIEW SIZE :  [ " + idealSize.height + " , " + idealSize.width + " ] ");
        EvLog.camera( "CalculatePreviewSizeAndSet end");
    }

    private String printSizesInLog(List<Camera.Size> arraySizes) {
        String sizesInLog = "";
        for (int i = 0; i < arraySizes.size(); i++) {
            sizesInLog += "[ " + arraySizes.get(i).height + " , " + arraySizes.get(i).width + " ] ";
        }
        return sizesInLog;
    }

    /**
     * The preview size is matched to the aspect ratio and height of the chosen picture size, so
     * the preview frames the same area that a captured photo will.
     */
    public Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
        EvLog.camera( "getBestPreviewSize start");
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        LogHelper.appendCameraLog("CAMERA SUPPORTED PREVIEW SIZES :  " + printSizesInLog(previewSizes));
        Camera.Size bestSize = getBestImproved(parameters.getSupportedPictureSizes());
        return getOptimalPreviewSize(previewSizes, bestSize.width, bestSize.height);
    }

    private String getSizeString(Camera.Size size) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("width : ").append(size.width).append(" - ").append("height : ").append(size.height + " ");

        return buffer.toString();
    }

    public Camera.Size getBestSize(Camera.Parameters parameters) {

        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        LogHelper.appendCameraLog("CAMERA SUPPORTED PICTURE SIZES :  " + printSizesInLog(pictureSizes));

        Camera.Size result = getBestImproved(pictureSizes);
        LogHelper.appendCameraLog("CAMERA BEST PICTURE SIZE :  [ " + result.height + " , " + result.width + " ] ");
        return result;
    }

    /**
     * Returns the list index of the size chosen by getBestImproved, or 0 if no entry has the same
     * width and height.
     */
    private int getBestImprovedPosition(List<Camera.Size> pictureSizes) {
        int position = 0;
        Camera.Size bestImproved = getBestImproved(pictureSizes);

        for (int i = 0; i < pictureSizes.size(); i++) {
            Camera.Size size = pictureSizes.get(i);
            if (bestImproved.height == size.height && bestImproved.width == size.width) {
                return i;
            }
        }

        return position;
    }

    /**
     * Only the first and last entries are compared, so the result is the largest size only when
     * the list is sorted by size in either direction. For example, 4000x3000 first and 320x240
     * last gives 7000 against 560, so the first is chosen. A tie picks the last, and an empty list
     * throws.
     */
    private Camera.Size getBestImproved(List<Camera.Size> pictureSizes) {
        Camera.Size result;
        Camera.Size firstSize = pictureSizes.get(0);
        Camera.Size lastSize = pictureSizes.get(pictureSizes.size() - 1);
        if (firstSize.height + firstSize.width > (lastSize.height + lastSize.width)) {
            result = firstSize;
        } else {
            result = lastSize;
        }

        return result;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        // Because the CameraDevice object is not a shared resource, it's very
        // important to release it when the activity is paused.
        EvLog.camera("surfaceDestroyed start");
        try {
            // Nulling the field after release makes later taps return early instead of using a
            // released camera.
            if (mCamera != null) {
                mCamera.stopPreview();
                LogHelper.appendLog("Before release camera in surface destroyed");
                mCamera.release();
                LogHelper.appendLog("After release camera in surface destroyed");
                mCamera = null;
            }
        } catch (Error e) {
            LogHelper.appendLog("HPreview error : (surfaceDestroyed ) " + e.getMessage());
        } catch (Exception e) {
            LogHelper.appendLog("HPreview exception : (surfaceDestroyed ) " + e.getMessage());
        }
        EvLog.camera("surfaceDestroyed end");
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Replaces the reference without releasing the old camera or updating activeCameraId, and
     * returns the camera it was given.
     */
    public Camera setCamera(Camera camera) {
        mCamera = camera;
        return camera;
    }

    /**
     * The first pass keeps sizes within 0.05 of the target ratio and picks the one whose height is
     * closest to h. Only if none match does the second pass ignore the ratio. For a 4000x3000
     * target, 1920x1080 is skipped, and 1440x1080 beats 640x480 with a height gap of 1920 against
     * 2520. Ties keep the earlier size because the comparison is strict.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        double bestHeightDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < bestHeightDiff) {
                optimalSize = size;
                bestHeightDiff = Math.abs(size.height - h);
            }
        }

        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        EvLog.camera("surfaceChanged start");
        try {
            // Now that the mSize is known, set up the mCamera parameters and begin
            // the preview.
            try {
                // If the camera failed to open, the NullPointerException here is a
                // RuntimeException, so it also goes to HCameraActivity's error handler.
                parameters = mCamera.getParameters();
            } catch (RuntimeException exception) {
                EvLog.d("Runtime exception " + exception.getMessage());
                HCameraActivity.processErrorDuringCameraParametersRetrieving(exception, context);
                return;
            }
            // Fetching the parameters again just before this call replaces the cached object. The
            // new w and h passed in are not used; the sizes come from the camera and the stored
            // values in MyApplication.
            calculatePreviewSizeAndSet();
            mCamera.startPreview();
            EvLog.d("surfaceChanged() called");
        } catch (Error error) {
            EvLog.d("HPreview error : (surface changed ) " + error.getMessage());
            LogHelper.appendLog("HPreview error : (surface changed ) " + error.getMessage());
        } catch (Exception e) {
            LogHelper.appendLog("HPreview error : (surface changed ) " + e.getMessage());
            EvLog.d("HPreview error : (surface changed ) " + e.getMessage());
        }
        EvLog.camera("surfaceChanged end");
    }
}
