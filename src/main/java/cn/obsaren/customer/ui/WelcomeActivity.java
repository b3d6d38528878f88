/*
 * Shows a splash image, plays the loging animation on it, and opens the next screen when the
 * animation ends. That screen is the first-start guide or the login screen, depending on the
 * session's "first" flag, and the activity then finishes itself. initData hands WeixinUtils an app
 * id. The other BaseActivity hooks are left empty, and getTitleType and getTitleLayout both return
 * 0.
 */
package cn.obsaren.customer.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.weixin.WeixinUtils;

/**
 * 欢迎页，动画结束后进入登录页。
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mImageView;

	Animation animation;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {

		return R.layout.activity_welcome;
	}

	@Override
	protected int getTitleType() {
		return 0;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected void initView() {
		mImageView = (ImageView) findViewById(R.id.imageView1);
		// The listener is attached before startAnimation below, so onAnimationEnd is in place when
		// the animation completes.
		animation = AnimationUtils.loadAnimation(this, R.anim.loging);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Calling finish() after starting login removes the welcome screen from the back
				// stack, so Back from login does not return here.
				// The first run shows the guide, which goes on to login.
				Intent intent = new Intent(WelcomeActivity.this,
						SessionApp.getInstance_2().isFirstStart("first") ? FirstStartActivity.class : LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mImageView.startAnimation(animation);

	}

	@Override
	protected void initData() {
		// Passes this activity as context together with the app id string.
		WeixinUtils.initWeiXinApi(this, "YOUR_WEIXIN_APP_ID");
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {

	}

	@Override
	public void onClick(View v) {

	}
}
