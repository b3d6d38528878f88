package com.melsanor.lib.ui;

import android.app.Activity;
import android.os.Message;

import com.melsanor.lib.ui.behavior.IBaseBehavior;
import com.melsanor.lib.ui.behavior.ILocationBehavior;
import com.melsanor.lib.ui.behavior.IMMBehavior;
import com.melsanor.lib.ui.behavior.INetBehavior;

/**
 * A screen that owns the behaviors: its base behavior's Handler hands every reply to
 * handleCommonAction, then to handleAction when that did not take it.
 */
public interface IWXActivity {
	void initNetBehavior();

	void initBaseBehavior();

	void initLocationBehavior();

	void initMMBehavior();

	INetBehavior getNetBehavior();

	IBaseBehavior getBaseBehavior();

	ILocationBehavior getLocationBehavior();

	IMMBehavior getMMBehavior();

	boolean handleCommonAction(Message msg);

	void handleAction(Message msg);

	void handleTimeoutException();

	void handleLocateException();

	void showDefaultPage();

	void handleJsonParseException();

	Activity getActivity();
}
