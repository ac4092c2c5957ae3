package database;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite single-row store of the last known good date (local midnight, in ms). Not
 * java.time.LocalTime.
 */
public class LocalTime {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private long time;

    /**
     * No-arg constructor used by ORMLite when reading rows.
     */
    public LocalTime() {
    }

    public LocalTime(long time) {
        this.time = time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long time() {
        return time;
    }
}
