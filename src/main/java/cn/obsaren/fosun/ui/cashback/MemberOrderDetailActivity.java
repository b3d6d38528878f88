/*
 * Static order-detail screen: the base class inflates activity_member_order_detail, initView
 * titles it and makes the back image call terminate, and the data and message hooks are empty.
 */
package cn.obsaren.fosun.ui.cashback;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.zanduoduo.R;

public class MemberOrderDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView imgBack;
	private TextView textTitle;

	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_member_order_detail;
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
		// The back control is the image_left_button view inside this layout, not the
		// activity_header_rl_left area used by other screens.
		imgBack = (ImageView) findViewById(R.id.image_left_button);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		textTitle.setText("订单详情");
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {

	}

	@Override
	public void onClick(View v) {
		// imgBack is the only view given this listener, so the single case covers every click it
		// can receive.
		switch (v.getId()) {
		case R.id.image_left_button:
			this.terminate(v);
			break;
		default:
			break;
		}
	}
}
