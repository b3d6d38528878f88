package cn.obsaren.fosun.global;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The server addresses, read from the settings file shipped in assets.
 */
public class Configuration {

	public static String APP_PROPERTY_NAME = "config.properties";

	private static Properties properties;

	public static void loadProperty(Context context) {
		Properties loaded = new Properties();
		try {
			InputStream in = context.getAssets().open(APP_PROPERTY_NAME);
			loaded.load(in);
			in.close();
		} catch (Exception e) {
			Log.e("Configuration", "cannot read " + APP_PROPERTY_NAME, e);
		}
		properties = loaded;
	}

	public static String getProperty(String key) {
		if (properties == null) {
			loadProperty(SessionApp.getInstance());
		}
		return properties.getProperty(key);
	}
}
