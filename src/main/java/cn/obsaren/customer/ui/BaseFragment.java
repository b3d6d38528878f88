/*
 * An abstract Fragment base that lets fragments act as an IWXActivity. onCreateView builds the
 * base and network behaviors, both bound to this fragment, and then defers to Fragment's default
 * view creation. The location and MM behaviors are never created, and every message and exception
 * hook is left empty for subclasses to override.
 */
package cn.obsaren.customer.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsanor.lib.ui.IWXActivity;
import com.melsanor.lib.ui.behavior.BaseBehavior;
import com.melsanor.lib.ui.behavior.IBaseBehavior;
import com.melsanor.lib.ui.behavior.ILocationBehavior;
import com.melsanor.lib.ui.behavior.IMMBehavior;
import com.melsanor.lib.ui.behavior.INetBehavior;
import com.melsanor.lib.ui.behavior.NetBehavior;

public abstract class BaseFragment extends Fragment implements IWXActivity {

	protected IBaseBehavior baseBehavior;
	protected INetBehavior netBehavior;
	protected IMMBehavior mmBehavior;
	protected ILocationBehavior locationBehavior;

	public BaseFragment() {
		super();
	}

	/**
	 * Both behaviors exist only after this method runs, so a getter called earlier returns null; a
	 * subclass that overrides it must call super to get them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 初始化服务
		initBaseBehavior();
		initNetBehavior();
		
		// The default android.app.Fragment implementation returns null, so a subclass has to
		// inflate and return its own view.
		return super.onCreateView(inflater, container, savedInstanceState);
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
	}

	@Override
	public INetBehavior getNetBehavior() {
		return netBehavior;
	}

	@Override
	public IBaseBehavior getBaseBehavior() {
		return baseBehavior;
	}

	/**
	 * Always null here, because initLocationBehavior creates nothing; getMMBehavior below behaves
	 * the same way.
	 */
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
		// Returns false for every message, leaving it to the subclass to decide what counts as
		// handled.
		return false;
	}

	@Override
	public void handleAction(Message msg) {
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
