/*
 * A global connect timeout that is not final, so any code can reassign it at run time.
 */
package com.melsanor.lib.global;

public class Constants {
	/** Seconds. */
	public static int NET_CONNECT_TIMEOUT = 20;
}
