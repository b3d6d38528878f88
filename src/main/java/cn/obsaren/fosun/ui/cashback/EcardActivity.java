/*
 * Static member e-voucher screen: the base class inflates activity_ecard, initView titles it and
 * wires the back image to terminate, and no data, network codes or messages are handled.
 */
package cn.obsaren.fosun.ui.cashback;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.zanduoduo.R;

public class EcardActivity extends BaseActivity implements View.OnClickListener{

	private ImageView imgBack;
	private TextView textTitle;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ecard;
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
		// Looked up by id in the inflated layout; if activity_ecard lacks image_left_button, the
		// next line fails.
		imgBack = (ImageView) findViewById(R.id.image_left_button);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		textTitle.setText("会员电子卷");
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {

	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so every other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.image_left_button:
			this.terminate(v);
			break;
		default:
			break;
		}
	}
}
