package cn.obsaren.fosun.global;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The server addresses, read from the settings file shipped in assets: config.properties, or for
 * the platform chosen in ContactUsActivity (2 Dev, 3 Test) config2.properties or config3.properties.
 */
public class Configuration {

	public static String APP_PROPERTY_NAME = "config.properties";

	private static Properties properties;

	public static void loadProperty(Context context) {
		Properties loaded = new Properties();
		try {
			int plat = PreferenceManager.getDefaultSharedPreferences(context).getInt("switch_plat_tag", 1);
			InputStream in = context.getAssets().open(plat == 1 ? APP_PROPERTY_NAME : "config" + plat + ".properties");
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
