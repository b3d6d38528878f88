/*
 * Sets the background or image resource of a child found by id under parent; an id not in the tree
 * makes findViewById return null and the setter throw.
 */
package cn.obsaren.fosun.utils;

import android.view.View;
import android.widget.ImageView;

public class ImageViewUtil {

	/** A null resId clears the background. */
	public static void setViewBackgroundResource(View parent, int viewId, Integer resId) {
		View view = parent.findViewById(viewId);
		if (resId == null) {
			view.setBackground(null);
		} else {
			view.setBackgroundResource(resId);
		}
	}

	public static void setImageSrcId(View parent, int viewId, int resId) {
		((ImageView) parent.findViewById(viewId)).setImageResource(resId);
	}
}
