package cn.obsaren.fosun.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.obsaren.zanduoduo.R;

public class DialogUtil {

	/**
	 * The photo picker at the bottom of the screen: open_camera, open_pic, head_cancel; the
	 * caller sets their listeners.
	 */
	public static Dialog showDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.photo_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	/** A message with a button that closes it and a button that runs listener. */
	public static AlertDialog showAlert(Activity activity, String title, String message, boolean cancelable,
			String closeText, String okText, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setNegativeButton(closeText, null).setPositiveButton(okText, listener).show();
	}

	/** A message dialog with a positive and a negative button, each with its listener (may be null). */
	public static AlertDialog createDialog(Context context, int title, int message, int positive,
			DialogInterface.OnClickListener positiveListener, int negative, DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).show();
	}
}
