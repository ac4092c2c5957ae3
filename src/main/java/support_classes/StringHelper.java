package support_classes;

public class StringHelper {
	public static String getStrWithOutBadSpaceASCI(String ocr_result) {
		// the white space is represented by %20
		String ocr_result_no_bad_spaces = ocr_result.replaceAll("%20", " ");
		return ocr_result_no_bad_spaces;
	}

	public static String getStrWithOutBadLineASCI(String ocr_result) {
		// the line is represented by -
		String ocr_result_no_bad_lines = ocr_result.replaceAll("-", " ");
		return ocr_result_no_bad_lines;
	}

	/**
	 * Null and empty input both give "". Only the first character is changed.
	 */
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
