/*
 * An activity on the shared BaseActivity that only supplies the activity_web_view layout. Its
 * title type and title layout are both 0, and every init hook and handleAction are empty.
 */
package cn.obsaren.customer.ui;

import android.os.Message;

import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.zanduoduo.R;

public class BaseWebView extends  BaseActivity{

	@Override
	protected void initWhat() {
		
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_web_view;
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
		
	}
	
	@Override
	protected void afterViewInit() {
		
	}
	
	@Override
	public void handleAction(Message msg) {
	}
}
