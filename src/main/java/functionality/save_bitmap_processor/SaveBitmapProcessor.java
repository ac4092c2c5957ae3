/*
 * Saves shapes drawn over an image and re-encodes it. operateBitmapSaving strips the upload status
 * from the path and looks up its FileInfo; with no earlier save it preserves a clear copy first,
 * otherwise it restores the image from the existing clear copy. Both branches write the draw
 * history as JSON, merge the shapes into the image at a plain path, and encode the merged bitmap
 * to the original status-marked path with ImageConcealer. Any failed step throws IOException.
 */
package functionality.save_bitmap_processor;

import android.content.Context;
import android.graphics.Bitmap;

import fennelio.DrawOnCanvasHelper;
import fennelio.DrawShapesHistoryHolder;

import functionality.encrypt_decrypt_image.ImageConcealer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import support_classes.FileUtils;

import sytefen.UploadStatusInPathEncoder;

public class SaveBitmapProcessor {

    private String pathToBitmapForUpload;
    private Bitmap bitmapWithShapes;
    private DrawShapesHistoryHolder drawHistoryHolder;
    private List<Integer> sizesForBitmapAfterDownloading;
    private Context context;

    public SaveBitmapProcessor(String pathToBitmapForUpload, Bitmap bitmapWithShapes, DrawShapesHistoryHolder drawHistoryHolder, List<Integer> sizesForBitmapAfterDownloading, Context context) {
        this.pathToBitmapForUpload = pathToBitmapForUpload;
        this.bitmapWithShapes = bitmapWithShapes;
        this.drawHistoryHolder = drawHistoryHolder;
        this.sizesForBitmapAfterDownloading = sizesForBitmapAfterDownloading;
        this.context = context;
    }

    /**
     * The status-free path is the lookup key for earlier saves.
     */
    public void operateBitmapSaving() throws IOException {
        String cleanPath = UploadStatusInPathEncoder.clearUploadingStatus(pathToBitmapForUpload);
        FileInfo fileInfo = FileUtils.getFileInfoByFileForUploadPath(cleanPath);
        if (fileInfo.getFileCanvasInfoPath() == null && fileInfo.getFileClearPath() == null) {
            operateBitmapSavingFirstTime();
        } else {
            operateBitmapSavingOtherTimes(fileInfo);
        }
    }

    public void operateBitmapSavingOtherTimes(FileInfo fileInfo) throws IOException {
        // Deleting then copying makes the upload file a fresh copy of the clear image, so merging
        // starts from it.
        FileUtils.deleteFile(fileInfo.getFileForUploadPath());
        FileUtils.copyFile(fileInfo.getFileClearPath(), fileInfo.getFileForUploadPath());
        // Removes the variant of the path marked as not uploaded.
        FileUtils.deleteFile(UploadStatusInPathEncoder.withUploadingStatus(fileInfo.getFileForUploadPath(), false));
        String jsonHistoryInfo = this.drawHistoryHolder.toJson();
        // Overwrites the previous history.
        FileUtils.writeStringInFile(fileInfo.getFileCanvasInfoPath(), jsonHistoryInfo);
        Bitmap bitmapAfterMergeProcessing = DrawOnCanvasHelper.mergeBitmapsAndSave(this.bitmapWithShapes, fileInfo.getFileForUploadPath(), this.sizesForBitmapAfterDownloading, context);
        // If merging yields no bitmap, nothing is encoded and the save fails. The history JSON and
        // the restored file have already been written.
        if (bitmapAfterMergeProcessing == null) {
            throw new IOException("Cannot merge the shapes into " + fileInfo.getFileForUploadPath());
        }
        saveBitmapWithShapesAndEncodeIt(bitmapAfterMergeProcessing);
        // Frees the merged pixels; the bitmap must not be used afterwards.
        bitmapAfterMergeProcessing.recycle();
    }

    public void operateBitmapSavingFirstTime() throws IOException {
        String cleanPath = UploadStatusInPathEncoder.clearUploadingStatus(pathToBitmapForUpload);
        // The clear copy is made from the original before the delete on the next line; swapping
        // them would lose the image.
        String cleanPathForSaving = FileUtils.createUnsulliedCopyOfFileByPath(pathToBitmapForUpload);
        FileUtils.deleteFile(pathToBitmapForUpload);
        // The merge below reads and writes this plain path.
        FileUtils.copyFile(cleanPathForSaving, cleanPath);
        String jsonHistoryInfo = this.drawHistoryHolder.toJson();
        String onlyFileNameWithoutExtension = FileUtils.getFileNameWithoutExtension(new File(cleanPath));
        String dir = FileUtils.getParentDirectoryPathForFileName(cleanPath);
        // For example, dir and the name "img" from ".../img.jpg" give the canvas-info path next to
        // the image.
        String pathForFileWithCanvasInfo = FileUtils.buildPathForFileWithCanvasInfo(dir, onlyFileNameWithoutExtension);
        FileUtils.writeStringInFile(pathForFileWithCanvasInfo, jsonHistoryInfo);
        Bitmap bitmapAfterMergeProcessing = DrawOnCanvasHelper.mergeBitmapsAndSave(this.bitmapWithShapes, cleanPath, this.sizesForBitmapAfterDownloading, context);
        if (bitmapAfterMergeProcessing == null) {
            throw new IOException("Cannot merge the shapes into " + cleanPath);
        }
        saveBitmapWithShapesAndEncodeIt(bitmapAfterMergeProcessing);
        bitmapAfterMergeProcessing.recycle();
    }

    /**
     * Output goes to pathToBitmapForUpload exactly as given, status mark included.
     */
    private void saveBitmapWithShapesAndEncodeIt(Bitmap bitmapAfterMergeProcessing) throws IOException {
        ImageConcealer imageConcealer = new ImageConcealer(context);
        if (!imageConcealer.encodeAndSaveFile(bitmapAfterMergeProcessing, pathToBitmapForUpload)) {
            throw new IOException("Cannot encode " + pathToBitmapForUpload);
        }
        // The encoded image sits at the status-marked path, so the unencoded file at the plain
        // path is removed; after a failed encoding it stays.
        FileUtils.deleteFile(UploadStatusInPathEncoder.clearUploadingStatus(pathToBitmapForUpload));
    }
}
