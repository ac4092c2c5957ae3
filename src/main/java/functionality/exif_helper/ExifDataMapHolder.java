/*
 * Maps each image path to an ExifInfoItem. The map is persisted either as one JSON file at a fixed
 * path or, through the ORMLite annotations, as a database row that holds the map as a serialized
 * blob. Callers look up or create entries by path and query their OCR and upload flags.
 * saveExifMapInFile writes the whole map back, and readMapFromFileHolder rebuilds it from that
 * file. getAllExifInfo returns the live map, so changes made through it are saved too.
 */
package functionality.exif_helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import separated.SeparatedConstants;

import support_classes.FileUtils;

import dalrato.conpds.doc.CConstant;

/**
 * Utility class for store exif info in map for all photos
 */
public class ExifDataMapHolder {

    @DatabaseField(generatedId=true)
    private int id;
    /**
     * Stored as a single serialized column, which is why ExifInfoItem implements Serializable.
     */
    @DatabaseField(dataType= DataType.SERIALIZABLE)
    private HashMap<String, ExifInfoItem> allExifInfo = new HashMap<>();

    /**
     * Built by plain concatenation, so any path separator must come from the constants. Because it
     * is static, Gson leaves it out of the JSON.
     */
    public final static String pathToExifInfoHolderFile = SeparatedConstants.STR_DEFAULT_USERDIRECTORY +
            CConstant.EXIF_INFO_HOLDER_FILE;

    public ExifDataMapHolder() {
    }

    public ExifDataMapHolder(HashMap<String, ExifInfoItem> allExifInfo) {
        this.allExifInfo = allExifInfo;
    }

    public String toJson(){
        return new Gson().toJson(this);
    }

    /**
     * Lenient parsing accepts slightly malformed JSON. Gson returns null for empty input, and
     * readMapFromFileHolder treats that as a bad file.
     */
    public static  ExifDataMapHolder fromJson(String data){
        Gson gson = new GsonBuilder().setLenient().create();
        return gson.fromJson(data, ExifDataMapHolder.class);
    }

    /**
     * The first item stored for a path wins and a later call with the same path is ignored; use
     * update to replace an entry.
     */
    public void addExifInfoToMap(ExifInfoItem exifInfoItem, String imagePath){
        Map<String, ExifInfoItem> map = getAllExifInfo();
        if (!map.containsKey(imagePath)){
            map.put(imagePath, exifInfoItem);
        }
    }

    public boolean isImageWasUsedForOCRRecognition(String path){
        Map<String, ExifInfoItem> map = getAllExifInfo();
        boolean isImageWasUsedForOCRRecognition = false;
        if (map.containsKey(path)){
            ExifInfoItem exifItem = map.get(path);
            isImageWasUsedForOCRRecognition = exifItem.isTagMakeNeed();
        }
        return isImageWasUsedForOCRRecognition;
    }

    /**
     * A path with no entry, or one mapped to null, counts as not uploaded.
     */
    public boolean isCachedImage(String path){
        Map<String, ExifInfoItem> map = getAllExifInfo();
        boolean isImageCached = false;
        if (map.containsKey(path)){
            ExifInfoItem exifItem = map.get(path);
            if (exifItem != null){
                isImageCached = exifItem.isUploaded();
            }
        }
        return isImageCached;
    }

    private static ExifDataMapHolder readMapFromFileHolder() {
        File file = new File(pathToExifInfoHolderFile);
        ExifDataMapHolder exifDataMapHolder = new ExifDataMapHolder(new HashMap<String, ExifInfoItem>());
        if (file.exists()) {
            String fileContent = FileUtils.readFileByPath(pathToExifInfoHolderFile);
            ExifDataMapHolder tempExifDataMapHolder = fromJson(fileContent);
            if (tempExifDataMapHolder != null){
                exifDataMapHolder = tempExifDataMapHolder;
            } else {
                // When the content parses to null, the file is deleted and the empty holder
                // created above is returned.
                file.delete();
            }
        }
        return exifDataMapHolder;
    }

    public void saveExifMapInFile() {
        String exifMap = toJson();
        File file = new File(pathToExifInfoHolderFile);
        try {
            if (file.exists()) {
                // The old file is removed before a new one is created. If createNewFile returns
                // false nothing is written, and an IOException is only printed, so callers get no
                // signal that a save failed.
                org.apache.commons.io.FileUtils.forceDelete(file);
            }
            if (file.createNewFile()){
                org.apache.commons.io.FileUtils.writeStringToFile(file, exifMap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Map<String , ExifInfoItem> getAllExifInfo() {
        return allExifInfo;
    }

    /**
     * A missing or null entry is replaced by an empty item stored under the path, so later calls
     * return the same instance and edits to it land in the map.
     */
    public ExifInfoItem getExifByPathOrCreate(String path){
        ExifInfoItem exifItem = allExifInfo.get(path);
        if (exifItem == null){
            exifItem = new ExifInfoItem();
            allExifInfo.put(path, exifItem);
        }
        return exifItem;
    }

    public void update(String path, ExifInfoItem exifInfoItem){
        allExifInfo.remove(path);
        allExifInfo.put(path, exifInfoItem);
    }
}
