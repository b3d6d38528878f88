// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): one-to-one chat callbacks, on the main thread.
package com.mmi.sdk.qplus.api.session;

import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;

public interface QPlusSingleChatListener {
	void onStartVoice(QPlusVoiceMessage message);

	void onRecording(QPlusVoiceMessage message, int dataLength, long duration);

	void onStopVoice(QPlusVoiceMessage message);

	void onSendMessage(boolean isSuccessful, QPlusMessage message);

	void onReceiveMessage(QPlusMessage message);

	void onRecordError(RecordError error);
}
