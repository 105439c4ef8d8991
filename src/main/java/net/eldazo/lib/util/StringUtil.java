/*
 * String checks and number formatting for display.
 */
package net.eldazo.lib.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 11位手机号 */
	public static boolean isMobilePhone(String str) {
		// matches covers the whole string: "1" followed by exactly ten more digits passes, while
		// 10 or 12 digits in all fail.
		return str != null && str.matches("1\\d{10}");
	}

	/** 保留两位小数 */
	public static String format(float value) {
		// 1.5f gives "1.50"; String.format uses the default locale, so the decimal separator may
		// be a comma.
		return String.format("%.2f", value);
	}

	public static String format(int value) {
		return String.valueOf(value);
	}

	/** 取整 */
	public static String format0(float value) {
		return String.format("%.0f", value);
	}

	/** 保留一位小数 */
	public static String format1(float value) {
		return String.format("%.1f", value);
	}
}
