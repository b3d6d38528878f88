package com.melsanor.lib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
			String[] parts = new SimpleDateFormat("yyyy-MM-dd-u-HH-mm-ss", Locale.CHINA).format(parsed).split("-");
			parts[3] = String.valueOf(Integer.parseInt(parts[3]) % 7 + 1);
			return parts;
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}

	public static SimpleDateFormat dateFormat_YYYY_MM_DD_HH_MM = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.CHINA);

	public static SimpleDateFormat dateFormat_HH_MM = new SimpleDateFormat("HH:mm", Locale.CHINA);

	/** A message time as a chat shows it: the time today, 昨天 and the time, else the date. */
	public static String getDate2Now(long millis) {
		int days = daysAgo(millis);
		if (days == 0) {
			return dateFormat_HH_MM.format(new Date(millis));
		}
		if (days == 1) {
			return "昨天 " + dateFormat_HH_MM.format(new Date(millis));
		}
		return dateFormat_YYYY_MM_DD_HH_MM.format(new Date(millis));
	}

	/** A conversation's last time in a list: the time today, 昨天, else month and day. */
	public static String getDate2NowDispalyZh3(long millis) {
		int days = daysAgo(millis);
		if (days == 0) {
			return dateFormat_HH_MM.format(new Date(millis));
		}
		return days == 1 ? "昨天" : new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(millis));
	}

	public static String parseDatelongYYYY_MM_DD(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/** How far a time (milliseconds as text) is from today in days: 还有3天, 今天 or 3天前. */
	public static String getDate2NowDispalyZh(String millis) {
		int days = daysAgo(DataConversion.parseLong(millis, 0L));
		return days == 0 ? "今天" : days < 0 ? "还有" + -days + "天" : days + "天前";
	}

	/** A date in a list: 今天, 昨天, else the date. */
	public static String getDate2NowNoTime(long millis) {
		int days = daysAgo(millis);
		return days == 0 ? "今天" : days == 1 ? "昨天" : parseDatelongYYYY_MM_DD(millis);
	}

	private static int daysAgo(long millis) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		return (int) (Math.floor((now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 86400000.0)
				- Math.floor((millis + then.get(Calendar.ZONE_OFFSET) + then.get(Calendar.DST_OFFSET)) / 86400000.0));
	}
}
