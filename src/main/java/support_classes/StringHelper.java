/*
 * Cleans OCR text by turning "%20" and "-" into spaces. capitalize upper-cases the first
 * character: "abc" gives "Abc", and null or "" gives "".
 */
package support_classes;

public class StringHelper {
	public static String getStrWithOutBadSpaceASCI(String ocr_result) {
		// the white space is represented by %20
		return ocr_result.replaceAll("%20", " ");
	}

	public static String getStrWithOutBadLineASCI(String ocr_result) {
		// the line is represented by -
		return ocr_result.replaceAll("-", " ");
	}

	public static String capitalize(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		char firstChar = str.charAt(0);

		if (Character.isUpperCase(firstChar)) {
			return str;
		} else {
			return Character.toUpperCase(firstChar) + str.substring(1);
		}
	}

}
