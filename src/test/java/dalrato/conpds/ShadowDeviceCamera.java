package dalrato.conpds;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera: a shot hands the JPEG callback the photo that the test or run put in
 * {@link #nextPhoto}.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    public static byte[] nextPhoto = new byte[0];

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(nextPhoto, camera);
    }
}
