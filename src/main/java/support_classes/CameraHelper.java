package support_classes;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;

import java.util.List;

import dalrato.conpds.doc.MyApplication;

public class CameraHelper {

    /**
     * Check if camera is available for usage
     *
     * @return boolean value that depends on camera availability; it tells us about it
     */
    public static boolean isCameraNotAvailable() {
        Camera currentCamera = null;
        try {
            currentCamera = Camera.open(getCameraIdForOpen());
        } catch (RuntimeException e) {
            //camera doesn't available
            return true;
        } finally {
            if (currentCamera != null) {
                currentCamera.release();
            }
        }
        return false;
    }

    /**
     * Get correct camera id; it depends on flag, which is stored in myapplication class
     * if we use it at first time we will try to use back camera in other cases we will use previous value
     * @return camera id
     */
    public static int getCameraIdForOpen() {
        int cameraID = 0;
        if (MyApplication.currentCameraID == -1) {
            final int numberOfCameras = Camera.getNumberOfCameras();
            int backCameraId = -1;
            int forwardCameraId = -1;

            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    forwardCameraId = i;
                }
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                }
            }

            if (numberOfCameras == 2) {
                cameraID = backCameraId;
            } else if (numberOfCameras == 1 && backCameraId != -1) {
                // we have only one camera -> use it
                cameraID = backCameraId;
            } else if (numberOfCameras == 1 && forwardCameraId != -1) {
                cameraID = forwardCameraId;
            }

        } else {
            cameraID = MyApplication.currentCameraID;
        }

        return cameraID;
    }

    /**
     * Check if camera whose id is stored in currentCameraID variabe
     *
     * @return value that depends is current camera back camera or not
     */
    public static boolean isBackCameraActive() {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(getCameraIdForOpen(), info);
        return info.facing == CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Check if camera has flash
     *
     * @param parameters parameters that are used in photo taking process
     * @return value that depends on availability of flash camera function
     * @throws Exception
     */
    public static boolean isCameraHasFlash(Parameters parameters) throws Exception {

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();

        if (supportedFlashModes == null) {
            return false;
        }

        for (String flashMode : supportedFlashModes) {
            if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                return true;
            }
        }

        return false;
    }


}
