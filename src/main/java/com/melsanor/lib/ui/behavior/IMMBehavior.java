package com.melsanor.lib.ui.behavior;

/**
 * Phone, camera and gallery, each another app reached by Intent.
 */
public interface IMMBehavior {
	void callPhone(String phone);
}
