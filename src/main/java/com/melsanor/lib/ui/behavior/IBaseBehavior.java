package com.melsanor.lib.ui.behavior;

import android.os.Handler;
import android.os.Message;

public interface IBaseBehavior {
	/** A new message id for this screen; never 1 or 7, which NetBehavior sends itself. */
	int nextWhat();

	Handler getHandler();

	/** Hands msg to the screen's handleAction on the main thread. */
	void sendMessage(Message msg);
}
