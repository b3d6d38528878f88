/*
 * Shows the withdrawal layout and closes when the back view is tapped. Its other lifecycle hooks
 * do nothing.
 */
package cn.obsaren.fosun.ui.user;

import android.os.Message;
import android.view.View;

import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.zanduoduo.R;

/**
 * 提现
 */
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_withdrawal;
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
	protected void initData() {
	}

	@Override
	protected void initView() {
		// The activity handles clicks itself and routes them by view id in onClick.
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	public void handleAction(Message msg) {
	}

	@Override
	public void onClick(View v) {
		
		// Only the back view is registered, so every other id falls through to the empty default.
		switch (v.getId()) {
		case R.id.back:
		
			finish();
			break;

		default:
			break;
		}
	}

}
