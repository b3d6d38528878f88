package com.melsanor.lib.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;

import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.ui.behavior.BaseBehavior;
import com.melsanor.lib.ui.behavior.IBaseBehavior;
import com.melsanor.lib.ui.behavior.ILocationBehavior;
import com.melsanor.lib.ui.behavior.IMMBehavior;
import com.melsanor.lib.ui.behavior.INetBehavior;
import com.melsanor.lib.ui.behavior.MMBehavior;
import com.melsanor.lib.ui.behavior.NetBehavior;

import java.text.DecimalFormat;

/**
 * The screens' base: it lays out getLayoutId(), builds the behaviors (base first, NetBehavior
 * reads its Handler), then calls initWhat, initData, initView and afterViewInit in that order.
 */
public abstract class BaseActivity extends FragmentActivity implements IWXActivity {

	protected IBaseBehavior baseBehavior;
	protected INetBehavior netBehavior;
	protected IMMBehavior mmBehavior;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(getLayoutId());
		initBaseBehavior();
		initNetBehavior();
		initMMBehavior();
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

	@Override
	protected void onResume() {
		super.onResume();
		resumeShow();
	}

	protected void resumeShow() {
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@Override
	public void initNetBehavior() {
		netBehavior = new NetBehavior(this);
	}

	@Override
	public void initBaseBehavior() {
		baseBehavior = new BaseBehavior(this);
	}

	@Override
	public void initLocationBehavior() {
	}

	@Override
	public void initMMBehavior() {
		mmBehavior = new MMBehavior(this);
	}

	@Override
	public INetBehavior getNetBehavior() {
		return netBehavior;
	}

	@Override
	public IBaseBehavior getBaseBehavior() {
		return baseBehavior;
	}

	@Override
	public ILocationBehavior getLocationBehavior() {
		return null;
	}

	@Override
	public IMMBehavior getMMBehavior() {
		return mmBehavior;
	}

	@Override
	public boolean handleCommonAction(Message msg) {
		return false;
	}

	@Override
	public void handleTimeoutException() {
	}

	@Override
	public void handleLocateException() {
	}

	@Override
	public void showDefaultPage() {
	}

	@Override
	public void handleJsonParseException() {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public void hideKeyborad() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/** 12.5 → "12.50". */
	public String standaredAmount(double amount) {
		return new DecimalFormat("0.00").format(amount);
	}

	/** The string resource with its %1$s, %2$s … filled from args. */
	public String stringReplace(int strId, Object... args) {
		return getString(strId, args);
	}

	/** The string resource with its %1$s filled by value, shown in the colour colorId. */
	public CharSequence textcolorReplace(int strId, int colorId, String value) {
		String text = getString(strId);
		int start = text.indexOf("%1$s");
		SpannableStringBuilder builder = new SpannableStringBuilder(text.replace("%1$s", value));
		if (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), start,
					start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
