/*
 * Starts photo and data uploading when a broadcast arrives. It runs the shared
 * MyApplication.uploadThread if one is set; otherwise it builds a DataUploader on a new thread and
 * uploads all images to the WebDAV server. An Exception thrown while starting is only logged, and
 * the receiver returns.
 */
package services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import functionality.visual_indication_for_upload_status.UploadPhotosOnServerCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.UploadFunctionality;

import sytefen.DataUploader;

public class RepeatingAlarmReceiver extends BroadcastReceiver {
    /**
     * Ignores the upload result; it exists only to satisfy DataUploader's constructor.
     */
    UploadPhotosOnServerCallback uploadPhotosOnServerCallback = new UploadPhotosOnServerCallback() {
        @Override
        public void photoWasUploaded(boolean wasUploaded) {

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            processUploadFunctionality(context);
        } catch (Exception e) {
            Log.d("tagUpload", "exception when uploading works in receiver" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void processUploadFunctionality(Context context) {
        // Reads the application-wide upload object at receive time, so the instance MyApplication
        // holds at that moment is the one started.
        UploadFunctionality uploadFunctionalityThread = MyApplication.uploadThread;
        if (uploadFunctionalityThread != null) {
            printMessageAboutStartOfBackGroundUploading("start uploading process in receiver");
            uploadFunctionalityThread.start();
        } else {
            printMessageAboutStartOfBackGroundUploading("upload thread is null in receiver.");
            startUploadingOfAllInformationInOtherThread(context);
        }
    }

    private void printMessageAboutStartOfBackGroundUploading(String messageText) {
        // Logs the message with the current time as HH:mm:ss and this process id, e.g. "start
        // uploading process in receiver : 14:05:09 Pid : 1234".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date resultDate = new Date(System.currentTimeMillis());
        int pid = android.os.Process.myPid();
        Log.d("tagUpload", messageText + " : " + sdf.format(resultDate) + " Pid : " + pid);
    }

    private void startUploadingOfAllInformationInOtherThread(final Context context) {

        // The upload runs off the receiver's thread so onReceive returns at once; exceptions
        // inside the thread are only printed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataUploader dataUploader = new DataUploader(context, false, uploadPhotosOnServerCallback, true);
                    dataUploader.uploadAllImagesToWebDavServer(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }
}
