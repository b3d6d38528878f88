// Stand-in for the gesture lock library com.wujay.fund (the real one can't be had): checks the gesture password.
package com.wujay.fund;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.zanduoduo.R;

/**
 * Extras: gesturePwd (String), requestCode (int). A matching pattern returns RESULT_OK with
 * isVeri=true; after MAX_TRIES wrong patterns it returns RESULT_CANCELED.
 */
public class GestureVerifyActivity extends Activity implements GestureLockView.OnPatternListener {

	public static final int MAX_TRIES = 5;

	private TextView hint;
	private GestureLockView lockView;
	private String gesturePwd;
	private int triesLeft = MAX_TRIES;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_verify);
		gesturePwd = getIntent().getStringExtra("gesturePwd");
		((TextView) findViewById(R.id.activity_header_tv_center)).setText(R.string.gesture_verify_title);
		findViewById(R.id.image_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		hint = (TextView) findViewById(R.id.gesture_hint);
		lockView = (GestureLockView) findViewById(R.id.gesture_lock_view);
		lockView.setOnPatternListener(this);
	}

	@Override
	public void onPatternDone(String pattern) {
		if (pattern.equals(gesturePwd)) {
			setResult(RESULT_OK, new Intent().putExtra("isVeri", true));
			finish();
			return;
		}
		triesLeft--;
		if (triesLeft <= 0) {
			Toast.makeText(this, R.string.gesture_no_tries, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String msg = getString(R.string.gesture_wrong, triesLeft);
		lockView.showWrong();
		hint.setText(msg);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPatternTooShort(String pattern) {
		hint.setText(R.string.gesture_too_short);
		Toast.makeText(this, R.string.gesture_too_short, Toast.LENGTH_SHORT).show();
	}
}
