/*
 * Runs DataUploader.uploadAllImagesToWebDavServer on a new background thread, and bIsRunning keeps
 * a second run from starting while one is active. start sets the flag before the thread begins,
 * and the runnable clears it when the upload returns or throws an Exception, which is only logged.
 * Each run reuses the same CUploadRunning instance.
 */
package dalrato.conpds.utility;

import android.content.Context;
import android.util.Log;

import functionality.visual_indication_for_upload_status.UploadPhotosOnServerCallback;

import sytefen.DataUploader;

/**
 * This class uploads all photos from ConPDS directory to server
 */
public class UploadFunctionality
{
    public final static String TAG_UPLOADING = "tagUpload";
    /**
     * volatile so that callers of isRunning and start see the value the upload thread writes.
     */
    public volatile boolean bIsRunning = false;
    public boolean isInBackground;
    CUploadRunning uprun = new CUploadRunning();
    private Context context;
    private UploadPhotosOnServerCallback uploadPhotosOnServerCallback;

    public UploadFunctionality(boolean isInBackground, UploadPhotosOnServerCallback uploadPhotosOnServerCallback, Context context)
    {
        bIsRunning = false;
        this.context = context;
        this.isInBackground = isInBackground;
        this.uploadPhotosOnServerCallback = uploadPhotosOnServerCallback;
    }

    public boolean isRunning(){
        return bIsRunning;
    }

    /**
     * Does nothing while bIsRunning is set; the flag is set here, before the new thread starts.
     */
    public void start()
    {
        if (!bIsRunning) {
            bIsRunning = true;
            new Thread(uprun).start();
        }
    }

    public class CUploadRunning implements Runnable
    {
        @Override
        public void run()
        {
            // start has already set the flag; the catch covers every Exception, so the flag is
            // cleared below after a failed upload too.
            bIsRunning = true;
            try
            {
                DataUploader dataUploader = new DataUploader(context, isInBackground, uploadPhotosOnServerCallback, false);
                dataUploader.uploadAllImagesToWebDavServer(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d(TAG_UPLOADING, "Exception during uploading in runnable." + e.toString());
            }
            bIsRunning = false;
        }
    }
}
