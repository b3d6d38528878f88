package com.melsanor.lib.ui;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.Message;

import com.melsanor.lib.global.AppManager;

/**
 * The tab screens' base: like BaseActivity it lays out getLayoutId(), which holds the TabHost,
 * then calls initWhat, initData, initView and afterViewInit in that order.
 */
public abstract class BaseTabHostActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(getLayoutId());
		initWhat();
		initData();
		initView();
		afterViewInit();
	}

	protected abstract void initWhat();

	protected abstract int getLayoutId();

	protected abstract int getTitleType();

	protected abstract int getTitleLayout();

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void afterViewInit();

	public abstract void handleAction(Message msg);

	public void handleJsonParseException() {
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
