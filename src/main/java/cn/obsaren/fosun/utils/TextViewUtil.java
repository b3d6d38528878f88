/*
 * Finds a TextView by id under an activity or a parent view, sets its text and returns it for
 * further changes.
 */
package cn.obsaren.fosun.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

public class TextViewUtil {

	public static TextView setText(Activity activity, int id, CharSequence text) {
		TextView view = (TextView) activity.findViewById(id);
		view.setText(text);
		return view;
	}

	public static TextView setText(View parent, int id, String text) {
		TextView view = (TextView) parent.findViewById(id);
		view.setText(text);
		return view;
	}

	/** Strikes the text through, as for a price that no longer holds. */
	public static void setTextCenterLine(TextView view) {
		// setFlags replaces every paint flag, leaving only strike-through and anti-aliasing set.
		view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}
}
