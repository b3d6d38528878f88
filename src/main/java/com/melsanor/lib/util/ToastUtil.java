/*
 * Short toasts, either shown directly or posted to the main looper so that any thread can call
 * them.
 */
package com.melsanor.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the toast from any thread. */
	public static void postShow(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show(context, text);
			}
		});
	}

	public static void postShow(Context context, int textId) {
		// The string is resolved on the calling thread, then posted like the text form.
		postShow(context, context.getString(textId));
	}
}
