package com.melsanor.lib.ui.behavior;

import android.os.Handler;

public interface IBaseBehavior {
	/** A new message id for this screen; never 1 or 7, which NetBehavior sends itself. */
	int nextWhat();

	Handler getHandler();
}
