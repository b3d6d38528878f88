/*
 * Writes a Bitmap to a PNG file, creating its folders first.
 */
package cn.obsaren.customer.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	/** Saves the picture as a PNG file at path. */
	public static void savePicByPNG(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			// A bare file name has no parent, so folders are made only when the path names one.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
