/*
 * Gives fragments the same start-up as the screens' base activity, but builds only the base and
 * net behaviors. initMMBehavior and initLocationBehavior do nothing, and their getters return
 * null, so callers must handle a missing behavior. The other IWXActivity callbacks are empty for
 * subclasses to override.
 */
package com.melsanor.lib.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsanor.lib.ui.behavior.BaseBehavior;
import com.melsanor.lib.ui.behavior.IBaseBehavior;
import com.melsanor.lib.ui.behavior.ILocationBehavior;
import com.melsanor.lib.ui.behavior.IMMBehavior;
import com.melsanor.lib.ui.behavior.INetBehavior;
import com.melsanor.lib.ui.behavior.NetBehavior;

/**
 * A fragment with the screens' hooks: it inflates getLayoutId(), builds the behaviors, then calls
 * initWhat, initData, initView and afterViewInit.
 */
public abstract class BaseFragment extends Fragment implements IWXActivity {

	protected IBaseBehavior baseBehavior;
	protected INetBehavior netBehavior;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(getLayoutId(), container, false);
		// The behaviors are built before initWhat, so every hook can already use baseBehavior and
		// netBehavior.
		initBaseBehavior();
		initNetBehavior();
		initWhat();
		initData();
		// The root is passed in because getView() stays null until onCreateView returns.
		initView(root);
		afterViewInit();
		return root;
	}

	protected abstract void initWhat();

	protected abstract int getTitleType();

	protected abstract int getTitleLayout();

	protected abstract int getLayoutId();

	protected abstract void initData();

	protected abstract void initView(View root);

	protected abstract void afterViewInit();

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
		return null;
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
}
