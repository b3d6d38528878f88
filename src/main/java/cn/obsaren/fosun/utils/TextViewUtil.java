package cn.obsaren.fosun.utils;

import android.app.Activity;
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
}
