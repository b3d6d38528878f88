package com.melsanor.lib.util;

/**
 * Lenient number parsing for values that arrive as strings from the server or the database.
 */
public class DataConversion {

	private DataConversion() {
	}

	/** The whole number in s (surrounding spaces allowed), or def when s is null or not one. */
	public static int parseInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The whole number in s (surrounding spaces allowed), or def when s is null or not one. */
	public static long parseLong(String s, long def) {
		if (s == null) {
			return def;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
