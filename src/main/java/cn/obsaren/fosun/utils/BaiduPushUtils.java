package cn.obsaren.fosun.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Push: the push service can't be had here, so this stands in for its binding. Starting it gives
 * the device a channel id, kept across runs, and the binding counts as done.
 */
public class BaiduPushUtils {

	private static final String PREFS = "push_channel";

	public static String startWork(Context context) {
		String channel = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("channelId", null);
		if (channel == null) {
			channel = UUID.randomUUID().toString().replace("-", "");
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("channelId", channel).commit();
		}
		return channel;
	}

	public static boolean hasBind(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains("channelId");
	}
}
