package com.melsanor.lib.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time: showing a new one closes the last.
 */
public class DialogUtils {

	public static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String message) {
		showProgressDialog(context, message, true);
	}

	public static void showProgressDialog(Context context, String message, boolean cancelable) {
		cancelProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void cancelProgressDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					// its window is gone with its screen
				}
			}
			dialog = null;
		}
	}
}
