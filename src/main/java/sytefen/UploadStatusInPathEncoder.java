/*
 * Encodes a file's upload status in its path as "_0" or "_1" placed just before a four-character
 * extension, and can add, strip or read that suffix.
 */
package sytefen;

import dalrato.conpds.utility.RegexUtility;

public class UploadStatusInPathEncoder {

    /**
     * For example, "a/b.jpg" with true gives "a/b_1.jpg". An existing suffix is stripped first, so
     * "a/b_0.jpg" also gives "a/b_1.jpg".
     */
    public static String withUploadingStatus(String path, boolean statusForEncoding) {
        boolean containsUploadingStatus = RegexUtility.containsUploadingStatus(path);

        if(containsUploadingStatus) path = clearUploadingStatus(path);

        String fileExtension = path.substring(path.length()-4);
        int pathWithoutExtensionLength = path.length() - fileExtension.length();

        String pathWithoutExtension = path.substring(0, pathWithoutExtensionLength);

        String status = "_" + (statusForEncoding ? 1 : 0 );

        return pathWithoutExtension + status + fileExtension;
    }

    public static String clearUploadingStatus(String path){
        boolean containsUploadingStatus = RegexUtility.containsUploadingStatus(path);

        if(!containsUploadingStatus) return path;

        String fileExtension = path.substring(path.length()-4);
        // Removes the two status characters just before the extension.
        int pathWithoutExtensionAndWithoutStatusLength = path.length() - fileExtension.length() - 2;

        return path.substring(0, pathWithoutExtensionAndWithoutStatusLength) + fileExtension;
    }

    public static boolean isUploaded(String path){

        boolean containsUploadingStatus = RegexUtility.containsUploadingStatus(path);
        boolean result = false;

        if(!containsUploadingStatus) return result;

        String extension = path.substring(path.length()-4);       //.jpg
        // Reads the single digit before the extension; the path is uploaded only if that digit is
        // 1.
        String status = String.valueOf(path.charAt(path.length() - extension.length() - 1));  //0 or 1

        int statusValue = Integer.parseInt(status);

        result = (statusValue  == 1);

        return result;
    }
}
