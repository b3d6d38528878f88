package com.melsanor.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** 1 when millis falls on today, 0 for an earlier day: a chat spaces out only today's times. */
	public static int isYestoday(long millis) {
		return day(new Date(millis)).equals(day(new Date())) ? 1 : 0;
	}

	/** Whether the time "yyyy-MM-dd HH:mm" is on today. */
	public static boolean isToday(String time) {
		return time != null && time.startsWith(day(new Date()));
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
