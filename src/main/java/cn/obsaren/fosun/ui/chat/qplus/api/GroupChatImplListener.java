/*
 * Records group chat traffic in the shared QplusDataBase history. A received message, and each
 * voice message when its voice starts, is appended under the message's target ID. Recording
 * progress, voice stop and send results are ignored.
 */
package cn.obsaren.fosun.ui.chat.qplus.api;

import cn.obsaren.fosun.service.IChatInstance;

import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;

public class GroupChatImplListener extends GroupListener {

	@Override
	public void onReceiveMessage(QPlusMessage message) {
		super.onReceiveMessage(message);
		QplusDataBase.addGroupRecord(message, message.getTargetID());

	}

	@Override
	public void onStartVoice(QPlusVoiceMessage voiceMessage) {
		// Any voice already playing is stopped before the new voice message is filed.
		IChatInstance.stopPlayVoice();
		QplusDataBase.addGroupRecord(voiceMessage, voiceMessage.getTargetID());

	}

	@Override
	public void onRecording(QPlusVoiceMessage voiceMessage, int dataLength,
			long duration) {

	}

	@Override
	public void onStopVoice(QPlusVoiceMessage voiceMessage) {

	}

	@Override
	public void onSendMessage(boolean isExcuteOK, QPlusMessage msg) {

	}

}
