package cn.obsaren.fosun.utils;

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
}
