package com.melsanor.lib.global;

import android.app.Application;
import android.util.Log;

/**
 * The library's view of the application; the app's own SessionApp extends it, so both name one
 * object.
 */
public class SessionApp extends Application {

	protected static SessionApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SessionApp getInstance() {
		return instance;
	}

	public static void appendLogString(String log) {
		Log.e("SessionApp", log);
	}
}
