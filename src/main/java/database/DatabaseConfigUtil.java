/*
 * Standalone program that writes ORMLite's table configuration for the four listed entity classes
 * into ormlite_config.txt.
 */
package database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import functionality.exif_helper.ExifDataMapHolder;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Adding a new entity class means listing it here and running main again.
     */
    private static final Class<?>[] classes = new Class[] {
            ContainerInfoTable.class, AppWorkInformation.class, LogFileItem.class, ExifDataMapHolder.class
    };

    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile("ormlite_config.txt", classes);
    }
}
