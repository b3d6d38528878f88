// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): a voice message. Recording needs a microphone, so
// this stand-in never makes one; the type is here for the app's code that reads them.
package com.mmi.sdk.qplus.api.session.beans;

import java.io.File;

public class QPlusVoiceMessage extends QPlusMessage {
	private long duration;
	private File resFile;

	public QPlusVoiceMessage() {
		setType(QPlusMessageType.VOICE);
	}

	/** Milliseconds. */
	public long getDuration() {
		return duration;
	}

	public File getResFile() {
		return resFile;
	}
}
