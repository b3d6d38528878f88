/*
 * Scales a drawable resource to a given width, keeping its aspect ratio.
 */
package cn.obsaren.fosun.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	/** The drawable scaled to width, keeping its proportions. */
	public static Bitmap zoomImgByWidth(Context context, int drawableId, int width) {
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableId);
		// A 200×100 source at width 300 gives 100*300/200 = 150; the floor of 1 keeps a very wide
		// source from getting zero height.
		int height = Math.max(1, source.getHeight() * width / source.getWidth());
		return Bitmap.createScaledBitmap(source, width, height, true);
	}
}
