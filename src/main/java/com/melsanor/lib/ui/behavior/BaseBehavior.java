/*
 * One main-thread Handler per screen: each message goes to handleCommonAction, and to handleAction
 * only when that returns false; nextWhat hands out ids counting up from FIRST_WHAT.
 */
package com.melsanor.lib.ui.behavior;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsanor.lib.ui.IWXActivity;

public class BaseBehavior implements IBaseBehavior {

	/** Ids below this are the fixed ones the screens use (0-3, 7, 16-20, 100-104). */
	private static final int FIRST_WHAT = 0x1000;
	private int what = FIRST_WHAT;
	private Handler handler;

	public BaseBehavior(final IWXActivity iwxActivity) {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (!iwxActivity.handleCommonAction(msg)) {
					iwxActivity.handleAction(msg);
				}
			}
		};
	}

	@Override
	public int nextWhat() {
		// Pre-increment, so the first id returned is 0x1001 and FIRST_WHAT itself is never handed
		// out.
		return ++what;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}
}
