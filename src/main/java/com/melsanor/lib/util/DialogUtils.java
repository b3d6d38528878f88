package com.melsanor.lib.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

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

	/** A dialog holding content, with an OK button and, when cancelListener is given, a cancel one. */
	public static AlertDialog showDialog(Context context, String okText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, String title, View content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content)
				.setPositiveButton(okText, okListener);
		if (cancelListener != null) {
			builder.setNegativeButton("取消", cancelListener);
		}
		return builder.show();
	}
}
