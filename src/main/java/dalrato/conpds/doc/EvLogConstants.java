/*
 * Holds two private camera log messages no other class can read.
 */
package dalrato.conpds.doc;

public class EvLogConstants {

    private static final String SHOW_CAMERA_METHOD = "in showCamera()";
    private static final String MPREVIEW_NOT_NULL = "mPreview in showCamera() is not null";
}
