/*
 * Two static helpers: whether the active network is connected, and a Bitmap turned into PNG bytes.
 */
package com.melsanor.lib.util;

import android.graphics.Bitmap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both give false rather than an
		// exception.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The bitmap as PNG bytes, recycled afterwards when asked. */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		if (needRecycle) {
			// Recycled only after compress, once the pixels are already encoded in the stream.
			bitmap.recycle();
		}
		return png.toByteArray();
	}
}
