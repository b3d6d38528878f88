/*
 * Supplies empty bodies for the QPlus single-chat callbacks: voice start, recording progress,
 * voice stop, send result, receive and record error. Subclasses override only what they need.
 * Being abstract, the class cannot be created directly.
 */
package cn.obsaren.fosun.ui.chat.qplus.api;

import com.mmi.sdk.qplus.api.session.QPlusSingleChatListener;
import com.mmi.sdk.qplus.api.session.RecordError;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;

public abstract class SingleChatListener implements QPlusSingleChatListener {

	@Override
	public void onStartVoice(QPlusVoiceMessage voiceMessage) {

	}

	@Override
	public void onRecording(QPlusVoiceMessage voiceMessage, int dataLength, long duration) {

	}

	@Override
	public void onStopVoice(QPlusVoiceMessage voiceMessage) {

	}

	@Override
	public void onSendMessage(boolean isSuccessful, QPlusMessage message) {

	}

	@Override
	public void onReceiveMessage(QPlusMessage message) {

	}

	@Override
	public void onRecordError(RecordError error) {

	}

}
