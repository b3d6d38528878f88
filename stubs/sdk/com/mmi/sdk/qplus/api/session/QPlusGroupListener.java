// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): group chat callbacks (not a single chat listener: the app tells the two apart by type), on the main thread.
package com.mmi.sdk.qplus.api.session;

import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;

public interface QPlusGroupListener {
	void onStartVoice(QPlusVoiceMessage message);

	void onRecording(QPlusVoiceMessage message, int dataLength, long duration);

	void onStopVoice(QPlusVoiceMessage message);

	void onSendMessage(boolean isSuccessful, QPlusMessage message);

	void onReceiveMessage(QPlusMessage message);

	void onRecordError(RecordError error);
}
