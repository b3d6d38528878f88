package com.melsanor.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static SimpleDateFormat dateFormat_YYYY_MM_DD_HH_MM_SS_SSS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

	/** "yyyy-MM-dd HH:mm:ss" of the time in milliseconds. */
	public static String parseDatelongYYYY_MM_DD_HH_MM_SS(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" split into {year, month, day, weekday, hour, minute, second}; the
	 * weekday is 1 (Sunday) to 7.
	 */
	public static String[] parserDate3(String date) {
		try {
			Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
			return new SimpleDateFormat("yyyy-MM-dd-u-HH-mm-ss", Locale.CHINA).format(parsed).split("-");
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}
}
