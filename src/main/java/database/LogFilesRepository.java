/*
 * Declares storage of log file records: create, delete, update, list, lookup by path and removal
 * by age.
 */
package database;

import java.util.Date;
import java.util.List;

public interface LogFilesRepository {
    void create(LogFileItem logFileItem);

    void delete(LogFileItem logFileItem);

    void update(LogFileItem logFileItem);

    List<LogFileItem> getAll();

    LogFileItem find(String path);

    void removeOlderThan(Date date, boolean onlyUploaded);
}
