/*
 * Writes every line at error level under a tag taken from a class's simple name.
 */
package com.melsanor.lib.util;

import android.util.Log;

public class LogUtil {

	private String tag;

	private LogUtil(String tag) {
		this.tag = tag;
	}

	public static LogUtil createInstance(Class<?> clazz) {
		return new LogUtil(clazz.getSimpleName());
	}

	public void makeLogText(String text) {
		Log.e(tag, text);
	}
}
