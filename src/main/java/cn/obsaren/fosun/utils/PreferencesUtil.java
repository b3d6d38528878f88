/*
 * Reads and writes strings and ints in one private preferences file named "preferences"; every put
 * commits synchronously before returning.
 */
package cn.obsaren.fosun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across runs: the chosen address, the cart's count.
 */
public class PreferencesUtil {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	public static void put(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	public static int getInt(Context context, String key) {
		// A key never written reads as 0, which can't be told apart from a stored 0.
		return preferences(context).getInt(key, 0);
	}
}
