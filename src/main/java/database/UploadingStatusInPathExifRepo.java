package database;

import functionality.exif_helper.ExifDataMapHolder;
import functionality.exif_helper.ExifInfoItem;

import java.io.File;
import java.io.IOException;

import sytefen.UploadStatusInPathEncoder;

/**
 * Decorator that keeps uploading status in file name instead of exif files
 */
public class UploadingStatusInPathExifRepo implements ExifRepository {
    private ExifRepository repo;

    public UploadingStatusInPathExifRepo(ExifRepository repo) {
        this.repo = repo;
    }

    @Override
    public ExifDataMapHolder get() {
        return repo.get();
    }

    @Override
    public void add(ExifInfoItem exifItem, String imagePath) {
        // Keys are stored without the upload marker, so one entry matches the image both before
        // and after its file is renamed.
        repo.add(exifItem, UploadStatusInPathEncoder.clearUploadingStatus(imagePath));
    }

    @Override
    public boolean isImageWasUsedForOCRRecognition(String imagePath) {
        return repo.isImageWasUsedForOCRRecognition(UploadStatusInPathEncoder.clearUploadingStatus(imagePath));
    }

    @Override
    public boolean isCachedImage(String path) {
        // The path is passed through unchanged, unlike in the other lookups.
        return repo.isCachedImage(path);
    }

    @Override
    public ExifInfoItem getExifByPathOrCreate(String imagePath) {
        return repo.getExifByPathOrCreate(UploadStatusInPathEncoder.clearUploadingStatus(imagePath));
    }

    @Override
    public ExifInfoItem getByPath(String imagePath) {
        return repo.getByPath(UploadStatusInPathEncoder.clearUploadingStatus(imagePath));
    }

    @Override
    public void remove(String path) {
        repo.remove(UploadStatusInPathEncoder.clearUploadingStatus(path));
    }

    @Override
    public boolean contains(String imagePath) {
        return repo.contains(UploadStatusInPathEncoder.clearUploadingStatus(imagePath));
    }

    /**
     * Uploaded items are handled by renaming the file to carry the marker. Like the lookups, the
     * entry stays under the path without the marker, where it is updated in place.
     */
    @Override
    public void update(String currenPath, ExifInfoItem exifInfoItem) {
        if (exifInfoItem != null && exifInfoItem.isUploaded()) {
            String newPath = UploadStatusInPathEncoder.withUploadingStatus(currenPath, true);
            File newFile = new File(newPath);
            try {
                // The entry is updated only when the target is newly created and the rename succeeds.
                // Otherwise the repository is left untouched.
                if (newFile.createNewFile() && new File(currenPath).renameTo(newFile)) {
                    repo.update(UploadStatusInPathEncoder.clearUploadingStatus(newPath), exifInfoItem);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Null or not-uploaded items are updated under the path without the marker.
            repo.update(UploadStatusInPathEncoder.clearUploadingStatus(currenPath), exifInfoItem);
        }
    }
}
