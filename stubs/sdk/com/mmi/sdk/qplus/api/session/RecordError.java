// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): why a recording failed.
package com.mmi.sdk.qplus.api.session;

public enum RecordError {
	NO_MICROPHONE
}
