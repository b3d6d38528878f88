/*
 * Handles single-chat callbacks from the QPlus SDK. An incoming message is stored locally under
 * its sender and forwarded to registered QPlusSingleChatListener objects, while send reports go to
 * IchatListener.onSendMessage.
 */
package cn.obsaren.fosun.service;

import android.content.Context;

import cn.obsaren.fosun.ui.chat.qplus.api.QplusDataBase;

import com.mmi.sdk.qplus.api.session.QPlusSingleChatListener;
import com.mmi.sdk.qplus.api.session.RecordError;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;

import java.util.List;

public class IchatSingleListener extends IchatListener implements QPlusSingleChatListener {

    public IchatSingleListener(List list,Context delActivity) {
        super(list, delActivity);
    }


    @Override
    public void onReceiveMessage(QPlusMessage msg) {

        // Keyed by sender ID, so incoming messages collect under the other user. DataService gets
        // flag "0", where sent and history messages use "1".
        QplusDataBase.addUserRecord(msg, msg.getSenderID());
        DataService.getInstance().saveUserMsg(msg, msg.getSenderID(),"0");

        for (Object mlistener : list) {
            if (mlistener instanceof QPlusSingleChatListener) {
                ((QPlusSingleChatListener) mlistener).onReceiveMessage(msg);
            }
        }
    }

    @Override
    public void onRecordError(RecordError error) {
        super.onRecordError(error);
    }


    @Override
    public void onRecording(QPlusVoiceMessage qPlusMsg, int result, long time) {
        super.onRecording(qPlusMsg, result, time);
    }

    @Override
    public void onSendMessage(boolean isSuccess, QPlusMessage msg) {
        super.onSendMessage(isSuccess, msg);
    }

    @Override
    public void onStartVoice(QPlusVoiceMessage qPlusMsg) {
        super.onStartVoice(qPlusMsg);
    }

    @Override
    public void onStopVoice(QPlusVoiceMessage qPlusMsg) {
        // Unlike in the group listener, a finished recording is neither stored nor forwarded here,
        // and the superclass body is empty.
        super.onStopVoice(qPlusMsg);

    }
}
