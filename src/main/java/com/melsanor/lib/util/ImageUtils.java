package com.melsanor.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures: picking and cropping them in the gallery and crop apps, scaling and saving them.
 */
public class ImageUtils {

	private static final int MAX_SIDE = 1024;
	private static ImageUtils instance = new ImageUtils();

	public static ImageUtils makeImage() {
		return instance;
	}

	/** Picks a picture in the gallery, cropped to outX × outY into output. */
	public static void openGalley(Activity activity, Uri output, int aspectX, int aspectY, int outX, int outY,
			int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		cropExtras(intent, output, aspectX, aspectY, outX, outY);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Crops the picture at uri to outX × outY; the crop app returns it as "data" and, for a file, into it. */
	public static void photoZoom(Activity activity, Uri uri, String type, int aspectX, int aspectY, int outX,
			int outY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, type);
		cropExtras(intent, "file".equals(uri.getScheme()) ? uri : null, aspectX, aspectY, outX, outY);
		activity.startActivityForResult(intent, requestCode);
	}

	private static void cropExtras(Intent intent, Uri output, int aspectX, int aspectY, int outX, int outY) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("return-data", true);
		if (output != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		}
	}

	public String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The picture scaled down so that its longer side is at most 1024 pixels. */
	public Bitmap compressByScale(Bitmap bitmap) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= MAX_SIDE) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
				bitmap.getHeight() * MAX_SIDE / side, true);
	}

	/** Saves the picture as a JPEG named name in dir. */
	public void saveBitmap2File(Bitmap bitmap, String dir, String name) {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The picture in data, scaled so that its longer side is at most maxSide. */
	public Bitmap decodeBitmap(byte[] data, int maxSide) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= maxSide) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side,
				bitmap.getHeight() * maxSide / side, true);
	}

	/** The picture turned a quarter to the right. */
	public Bitmap turnRight(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
