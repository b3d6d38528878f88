// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): why a login failed.
package com.mmi.sdk.qplus.api.login;

public enum LoginError {
	/** The server does not know the user. */
	REFUSED,
	/** The server could not be reached. */
	NETWORK
}
