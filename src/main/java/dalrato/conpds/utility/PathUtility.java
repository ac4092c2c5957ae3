package dalrato.conpds.utility;

import java.io.File;

import separated.SeparatedConstants;

public class PathUtility {

    /**
     * Create directory for the full container number inside the ISO code directory
     *
     * @param ISOCode9511
     */
    public static void makeDirForContainerNumberFull(String ISOCode9511, String containerNumberFull) {
        // mkdir creates only the last level, so the ISO code directory must already exist. A
        // failed mkdir is ignored.
        File makedirForContainerNumberFull = new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY + ISOCode9511 + "/" + containerNumberFull);
        if (!makedirForContainerNumberFull.exists()) {
            makedirForContainerNumberFull.mkdir();
        }
    }

    /**
     * Create directory with ISOCode, full container number and date, and return its path
     *
     * @param ISOCode9511
     */
    public static String makeDirForContainerNumberFullAndDate(String ISOCode9511, String containerNumberFull, String date) {
        // mkdir creates only the last level, so makeDirForContainerNumberFull must have run first.
        // The path is returned even if creation failed.
        String absoluteDirectory = SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY + ISOCode9511 + "/" + containerNumberFull + "/" + date;
        File makedirForContainerNumberFull = new File(absoluteDirectory);
        if (!makedirForContainerNumberFull.exists()) {
            makedirForContainerNumberFull.mkdir();
        }
        return absoluteDirectory;
    }
}
