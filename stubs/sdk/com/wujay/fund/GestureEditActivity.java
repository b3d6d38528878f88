// Stand-in for the gesture lock library com.wujay.fund (the real one can't be had): sets the gesture password.
package com.wujay.fund;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.zanduoduo.R;

/** Draw a pattern twice; a match is saved to SharedPreferences "user_gesture_pwd" / "gesture_password". */
public class GestureEditActivity extends Activity implements GestureLockView.OnPatternListener {

	public static final String PREFS_NAME = "user_gesture_pwd";
	public static final String KEY_PASSWORD = "gesture_password";

	private TextView hint;
	private GestureLockView lockView;
	private String first;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_edit);
		// Callers pass {flag:"analy"}; the lock itself does not depend on it.
		flag = getIntent().getStringExtra("flag");
		((TextView) findViewById(R.id.activity_header_tv_center)).setText(R.string.gesture_edit_title);
		findViewById(R.id.image_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hint = (TextView) findViewById(R.id.gesture_hint);
		lockView = (GestureLockView) findViewById(R.id.gesture_lock_view);
		lockView.setOnPatternListener(this);
	}

	@Override
	public void onPatternDone(String pattern) {
		if (first == null) {
			first = pattern;
			lockView.clearPattern();
			hint.setText(R.string.gesture_draw_again);
		} else if (first.equals(pattern)) {
			getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PASSWORD, pattern).commit();
			Toast.makeText(this, R.string.gesture_set_ok, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			first = null;
			lockView.showWrong();
			hint.setText(R.string.gesture_mismatch);
			Toast.makeText(this, R.string.gesture_mismatch, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPatternTooShort(String pattern) {
		hint.setText(R.string.gesture_too_short);
		Toast.makeText(this, R.string.gesture_too_short, Toast.LENGTH_SHORT).show();
	}
}
