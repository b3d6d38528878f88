/*
 * Reads the screen width in pixels and converts dp to pixels rounded to nearest, e.g. 3dp at
 * density 1.5 is 4.5 + 0.5 = 5.
 */
package cn.obsaren.fosun.utils;

import android.content.Context;

public class DensityUtil {

	public static int getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
