/*
 * Static checks and edits of file names and group ids based on regular expressions.
 */
package dalrato.conpds.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtility {

    /**
     * Matches an uppercase letter, ten word characters, then _dddd-dd-dd_dddddd_d; find() accepts
     * such a match anywhere in the name.
     */
    private static final String CONTAINER_WITH_UPLOAD_STATUS_PATTERN = "[A-Z]\\w{10}_[\\d]{4}-[\\d]{2}-[\\d]{2}_[\\d]{6}_[\\d]";

    /**
     * The * lets the empty string match as well.
     */
    private static final String DIG_LET_PATTERN = "^[a-zA-Z0-9]*$";

    /**
     * Private constructor to prevent creation instance of this class
     */
    private RegexUtility() {

    }

    public static String removeDuplicateContainerIdFix(String name) {
        // Removes each four-letter, seven-digit, underscore prefix that is not at the start, so
        // 'ABCD1234567_ABCD1234567_x' becomes 'ABCD1234567_x'.
        return name.replaceAll("(?<!^)[A-Z]{4}[0-9]{7}_", "");
    }

    public static boolean isDigitsAndLettersOnly(String groupId) {
        return groupId.matches(DIG_LET_PATTERN);
    }

    public static boolean containsUploadingStatus(String fileName)
    {
        Matcher matcher = Pattern.compile(CONTAINER_WITH_UPLOAD_STATUS_PATTERN).matcher(fileName);
        return matcher.find();
    }
}
