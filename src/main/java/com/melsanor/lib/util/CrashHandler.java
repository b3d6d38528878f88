package com.melsanor.lib.util;

import android.content.Context;
import android.util.Log;

/**
 * Network errors are reported to the log; there is no log server to send them to.
 */
public class CrashHandler {

	private static CrashHandler instance = new CrashHandler();

	public static CrashHandler getInstance() {
		return instance;
	}

	public void sendLogFile(Context context) {
		Log.e("CrashHandler", "network error in " + context.getPackageName());
	}
}
