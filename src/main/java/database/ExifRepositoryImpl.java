/*
 * Serves EXIF items from the holder row in the EXIF table and keeps that holder in memory after
 * the first successful read. Each lookup tries the given path first and then its bare file name,
 * so entries stored under either form are found. Every change edits the cached holder and then
 * writes it both to the database row and to the holder's JSON file. The optional filter pass at
 * construction prunes missing images from every stored row.
 */
package database;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.splunk.mint.Mint;

import functionality.exif_helper.ExifDataMapHolder;
import functionality.exif_helper.ExifInfoItem;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import dalrato.conpds.doc.EvLog;

public class ExifRepositoryImpl implements ExifRepository {
    /**
     * Null until get() finds a row. After that, every method reads and changes this same object.
     */
    private ExifDataMapHolder exifDataMapHolder;
    private RuntimeExceptionDao<ExifDataMapHolder, Integer> holder;

    public ExifRepositoryImpl(Context context) {
        this(context, false);
    }

    /**
     * With shouldFilter true, construction checks the disk for each stored entry and rewrites each
     * row.
     */
    public ExifRepositoryImpl(Context context, boolean shouldFilter) {
        holder = DatabaseHelper.get(context).getExifDao();
        if (shouldFilter) {
            filterExifData(holder);
        }
        EvLog.d("init exif repo = " + holder.countOf());
    }

    /**
     * Collects every filtered row first and writes them afterwards. If reading throws, the
     * exception is logged and the rows already read are still written.
     */
    private void filterExifData(RuntimeExceptionDao<ExifDataMapHolder, Integer> holder) {
        List<ExifDataMapHolder> exifInfoItems = new LinkedList<>();
        CloseableIterator<ExifDataMapHolder> iterator = holder.iterator();
        try {
            while (iterator.hasNext()) {
                EvLog.d("filterExifData : from db started");
                ExifDataMapHolder rawExif = iterator.next();
                ExifDataMapHolder exifInfo = DatabaseHelper.filterExifData(rawExif);
                exifInfoItems.add(exifInfo);
                EvLog.d("filterExifData : from db finished");
            }
        } catch (Exception e) {
            Mint.logException(e);
        }
        for (ExifDataMapHolder exifInfo : exifInfoItems) {
            EvLog.d("filterExifData : update db started");
            updateDataBaseAndFile(exifInfo);
            EvLog.d("filterExifData : update db finished");
        }
    }

    @Override
    public synchronized ExifDataMapHolder get() {
        if (exifDataMapHolder != null) return exifDataMapHolder;

        List<ExifDataMapHolder> exifInfoItems = new LinkedList<>();
        CloseableIterator<ExifDataMapHolder> iterator = holder.iterator();
        try {
            while (iterator.hasNext()) {
                ExifDataMapHolder exifInfo = iterator.next();
                exifInfoItems.add(exifInfo);
            }
        } catch (Exception e) {
            Mint.logException(e);
        }
        iterator.closeQuietly();
        if (exifInfoItems.size() > 0) return exifDataMapHolder = exifInfoItems.get(0);
        return new ExifDataMapHolder(new HashMap<String, ExifInfoItem>());
    }

    @Override
    public ExifInfoItem getByPath(String imagePath) {
        ExifInfoItem exifInfoItem = get().getAllExifInfo().get(imagePath);
        // For "/sdcard/a/img.jpg" the second try looks up "img.jpg".
        if (exifInfoItem == null) exifInfoItem = get().getAllExifInfo().get(getFileName(imagePath));
        return exifInfoItem;
    }

    @Override
    public void remove(String path) {
        ExifDataMapHolder exif = get();
        // The file-name key is removed only when the full-path key was absent. The holder is saved
        // either way.
        if (exif.getAllExifInfo().remove(path) == null) {
            exif.getAllExifInfo().remove(getFileName(path));
        }
        updateDataBaseAndFile(exif);
    }

    private void updateDataBaseAndFile(ExifDataMapHolder exif) {
        holder.createOrUpdate(exif);
        exif.saveExifMapInFile();
    }

    @Override
    public boolean contains(String imagePath) {
        return get().getAllExifInfo().containsKey(imagePath) || get().getAllExifInfo().containsKey(getFileName(imagePath));
    }

    @Override
    public void update(String key, ExifInfoItem exifInfoItem) {
        ExifDataMapHolder exif = get();
        // An existing full-path key is updated in place. For a new key, the entry is stored under
        // the file name, so "/d/img.jpg" becomes "img.jpg".
        if (exif.getAllExifInfo().containsKey(key)) {
            exif.update(key, exifInfoItem);
        } else {
            exif.update(getFileName(key), exifInfoItem);
        }
        updateDataBaseAndFile(exif);
    }

    @Override
    public void add(ExifInfoItem exifItem, String key) {
        ExifDataMapHolder exif = get();
        exif.addExifInfoToMap(exifItem, key);
        updateDataBaseAndFile(exif);
        EvLog.u("Added new item: " + key);
    }

    @Override
    public boolean isImageWasUsedForOCRRecognition(String imagePath) {
        return get().isImageWasUsedForOCRRecognition(imagePath) || get().isImageWasUsedForOCRRecognition(getFileName(imagePath));
    }

    @Override
    public boolean isCachedImage(String path) {
        return get().isCachedImage(path) || get().isCachedImage(getFileName(path));
    }

    @Override
    public ExifInfoItem getExifByPathOrCreate(String imagePath) {
        ExifInfoItem exifInfoItem = getByPath(imagePath);
        if (exifInfoItem == null) exifInfoItem = getByPath(getFileName(imagePath));
        // When neither form is found, the holder's own getExifByPathOrCreate is used with the full
        // path. The result is not saved to the database or the file here.
        if (exifInfoItem == null) exifInfoItem = get().getExifByPathOrCreate(imagePath);
        return exifInfoItem;
    }

    /**
     * File.getName returns the last path segment, so a bare name comes back unchanged.
     */
    private String getFileName(String imagePath) {
        return new File(imagePath).getName();
    }
}
