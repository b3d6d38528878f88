package cn.obsaren.fosun.utils;

import java.text.DecimalFormat;

public class StringUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** value as text, or defaultValue when it is null. */
	public static String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : String.valueOf(value);
	}

	public static String getString(String value) {
		return getString(value, "");
	}

	/** An amount with thousands separators and two decimals: "1234.5" → "1,234.50". */
	public static String fmtMicrometer(String amount) {
		try {
			return new DecimalFormat(",##0.00").format(Double.parseDouble(amount));
		} catch (NumberFormatException e) {
			return amount;
		}
	}

	/** An amount with two decimals: 12.5 → "12.50". */
	public static String createTwoDigits(double amount) {
		return new DecimalFormat("0.00").format(amount);
	}
}
