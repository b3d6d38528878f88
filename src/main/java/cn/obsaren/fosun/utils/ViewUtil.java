/*
 * Wraps findViewById on an activity or view, with one setter each for visibility, click listener
 * and background; an id not in the tree returns null and the setter then throws.
 */
package cn.obsaren.fosun.utils;

import android.app.Activity;
import android.view.View;

public class ViewUtil {

	public static View findViewById(Activity activity, int id) {
		return activity.findViewById(id);
	}

	public static void setViewVisibility(Activity activity, int id, int visibility) {
		activity.findViewById(id).setVisibility(visibility);
	}

	public static void setViewOnClickListener(Activity activity, int id, View.OnClickListener listener) {
		activity.findViewById(id).setOnClickListener(listener);
	}

	public static void setViewBackgroundResource(View parent, int id, int resId) {
		parent.findViewById(id).setBackgroundResource(resId);
	}
}
