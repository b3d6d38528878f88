/*
 * Opens the system chooser for a plain-text ACTION_SEND whose subject is the title and whose body
 * is the title, description and link on separate lines.
 */
package cn.obsaren.fosun.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a page through the system's share sheet: its title, description and link.
 */
public class ShareUtil {

	public static void showShare(Context context, String title, String desc, String imageUrl, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The parts are joined by string concatenation, so a null part shows up as the text
		// "null".
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + link);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public static void showShare(Context context, String title, String desc, String imageUrl, String link,
			String extra) {
		showShare(context, title, desc, imageUrl, link);
	}
}
