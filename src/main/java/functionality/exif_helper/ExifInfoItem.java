/*
 * Holds what is recorded about one photo. That covers whether it was taken for OCR, the recognized
 * container and confidence, and user comments joined into one string. It also holds the GPS
 * position, already in EXIF rational form with hemisphere letters, and whether and when the photo
 * was uploaded. ExifWriter fills and reads the GPS and OCR fields, and ExifDataMapHolder keys
 * these items by image path. isDateExpired uses the upload time stamped by trackDate to decide
 * when the item has passed its history window.
 */
package functionality.exif_helper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dalrato.conpds.doc.MyApplication;

public class ExifInfoItem implements Serializable{

    public static final long serialVersionUID = -6576616726042710162L;
    private String recognizedContainer;
    private String confidence;
    private String comments;
    /**
     * When true, ExifWriter sets the Make tag, adds the confidence field and marks the photo type
     * as OCR.
     */
    private boolean isTagMakeNeed = false;
    /**
     * Strings in the degrees/1,minutes/1,seconds/1000 form that ExifWriter produces, which it sets
     * as they are into the GPS tags.
     */
    private String attributeGPSLatitude;
    private String attributeGPSLongitude;
    private String attributeGPSLatitudeRef;
    private String attributeGPSLongitudeRef;
    //true if photo was uploaded
    private boolean uploaded;
    /**
     * Null until trackDate is called.
     */
    private Date uploadDate;


    public ExifInfoItem(boolean isTagMakeNeed, String attributeGPSLatitude,
                        String attributeGPSLongitude, String attributeGPSLatitudeRef,
                        String attributeGPSLongitudeRef, String confidence) {
        this.isTagMakeNeed = isTagMakeNeed;
        this.attributeGPSLatitude = attributeGPSLatitude;
        this.attributeGPSLongitude = attributeGPSLongitude;
        this.attributeGPSLatitudeRef = attributeGPSLatitudeRef;
        this.attributeGPSLongitudeRef = attributeGPSLongitudeRef;
        this.confidence = confidence;
    }

    public ExifInfoItem() {
    }

    public boolean isTagMakeNeed() {
        return isTagMakeNeed;
    }

    public void setIsTagMakeNeed(boolean isTagMakeNeed) {
        this.isTagMakeNeed = isTagMakeNeed;
    }

    public String getAttributeGPSLatitude() {
        return attributeGPSLatitude;
    }

    public void setAttributeGPSLatitude(String attributeGPSLatitude) {
        this.attributeGPSLatitude = attributeGPSLatitude;
    }

    public String getAttributeGPSLongitude() {
        return attributeGPSLongitude;
    }

    public void setAttributeGPSLongitude(String attributeGPSLongitude) {
        this.attributeGPSLongitude = attributeGPSLongitude;
    }

    public String getAttributeGPSLatitudeRef() {
        return attributeGPSLatitudeRef;
    }

    public void setAttributeGPSLatitudeRef(String attributeGPSLatitudeRef) {
        this.attributeGPSLatitudeRef = attributeGPSLatitudeRef;
    }

    public String getAttributeGPSLongitudeRef() {
        return attributeGPSLongitudeRef;
    }

    public void setAttributeGPSLongitudeRef(String attributeGPSLongitudeRef) {
        this.attributeGPSLongitudeRef = attributeGPSLongitudeRef;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void trackDate(){
        this.uploadDate = new Date();
    }

    /**
     * Adds the history length in days to the upload time and reports expiry only once now is
     * strictly later. With 14 days, an item uploaded at noon on day 0 expires just after noon on
     * day 14. An item that was never stamped is never expired.
     */
    public boolean isDateExpired(){
        if (uploadDate == null){
            return false;
        }
        int historyLength = getHistoryLength();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(uploadDate);
        calendar.add(Calendar.DAY_OF_YEAR, historyLength);
        Calendar calendarNow = Calendar.getInstance();
        return calendarNow.after(calendar);
    }

    private int getHistoryLength(){
        int defaultHistoryLength = 14;
        if (MyApplication.extraActionsConfigFile == null){
            return defaultHistoryLength;
        }
        Integer historyLength = MyApplication.extraActionsConfigFile.getHistoryLength();
        // A configured value is used only if it is from 7 to 90 inclusive. 30 stays 30, while 5,
        // 120 or null fall back to 14.
        if (historyLength != null && historyLength >= 7 && historyLength <= 90){
            return historyLength;
        }
        return defaultHistoryLength;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Each comment is followed by a semicolon and a space, so [a, b] becomes "a; b; ". An empty
     * list gives an empty string, which ExifWriter then leaves out of the user comment.
     */
    public void setComments(List<String> comments) {
        this.comments = "";
        for (String comment : comments) {
            this.comments = this.comments + comment +"; ";
        }
    }

    public String getRecognizedContainer() {
        return recognizedContainer;
    }

    public void setRecognizedContainer(String recognizedContainer) {
        this.recognizedContainer = recognizedContainer;
    }

    public String getConfidence() {
        return confidence;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }
}
