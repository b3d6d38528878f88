/*
 * An activity with no behaviour of its own: every BaseActivity override is empty or returns 0, so
 * it loads no data and handles no messages.
 */
package cn.obsaren.fosun.ui.coupon;

import android.os.Message;

import com.melsanor.lib.ui.BaseActivity;

public class CouponListActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return 0;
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
	protected void initWhat() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {

	}

}
