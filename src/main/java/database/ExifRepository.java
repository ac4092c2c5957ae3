/*
 * Defines reading and changing of EXIF info items keyed by image path, including OCR-use and cache
 * checks, on top of one shared holder.
 */
package database;

import functionality.exif_helper.ExifDataMapHolder;
import functionality.exif_helper.ExifInfoItem;

public interface ExifRepository {
    ExifDataMapHolder get();

    void add(ExifInfoItem exifItem, String imagePath);

    boolean isImageWasUsedForOCRRecognition(String imagePath);

    boolean isCachedImage(String path);

    ExifInfoItem getExifByPathOrCreate(String imagePath);

    ExifInfoItem getByPath(String imagePath);

    void remove(String path);

    boolean contains(String path);

    void update(String path, ExifInfoItem exifItem);
}
