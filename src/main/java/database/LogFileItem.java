package database;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * ORMLite row for one log file under the logs directory, so old and uploaded logs can be removed.
 */
public class LogFileItem {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Column name "path" is queried by LogFilesRepositoryImpl.find.
     */
    @DatabaseField
    private String path;

    @DatabaseField
    private Date creationDate;

    @DatabaseField
    private boolean uploaded;

    /**
     * Set together with uploaded; files modified after it are kept.
     */
    @DatabaseField
    private Date uploadingDate;

    /**
     * No-arg constructor used by ORMLite when reading rows.
     */
    public LogFileItem() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Date getUploadingDate() {
        return uploadingDate;
    }

    public void setUploadingDate(Date uploadingDate) {
        this.uploadingDate = uploadingDate;
    }
}
