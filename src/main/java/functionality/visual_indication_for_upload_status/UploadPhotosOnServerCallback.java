/*
 * Reports whether an upload of photos ended successfully.
 */
package functionality.visual_indication_for_upload_status;

public interface UploadPhotosOnServerCallback {

    void photoWasUploaded(boolean operationWasSuccessful);
}
