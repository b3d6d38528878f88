/*
 * Receives group-chat callbacks from the QPlus SDK. Received messages and finished voice
 * recordings are stored in the local group record and through DataService, then forwarded to
 * registered objects that implement QPlusGroupListener. Send reports go to
 * IchatListener.onSendMessage, and the other recording callbacks pass on to its empty bodies.
 */
package cn.obsaren.fosun.service;

import android.content.Context;

import cn.obsaren.fosun.ui.chat.qplus.api.QplusDataBase;

import com.mmi.sdk.qplus.api.session.QPlusGroupListener;
import com.mmi.sdk.qplus.api.session.RecordError;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;

import java.util.List;

public class IchatGroupListener extends IchatListener implements
        QPlusGroupListener {

    public IchatGroupListener(List list, Context delActivity) {
        super(list, delActivity);
    }

    @Override
    public void onReceiveMessage(QPlusMessage msg) {
        // Group messages are keyed by target ID, the group, whereas single-chat messages are keyed
        // by sender.
        QplusDataBase.addGroupRecord(msg, msg.getTargetID());
        DataService.getInstance().saveGroupMsg(msg,msg.getTargetID());

        for (Object mlistener : list) {
            if (mlistener instanceof QPlusGroupListener) {
                ((QPlusGroupListener) mlistener).onReceiveMessage(msg);
            }
        }
    }

    @Override
    public void onRecordError(RecordError error) {
        super.onRecordError(error);
    }


    @Override
    public void onRecording(QPlusVoiceMessage msg, int volume, long time) {
        super.onRecording(msg, volume, time);
    }

    @Override
    public void onSendMessage(boolean isSuccess, QPlusMessage msg) {
        super.onSendMessage(isSuccess, msg);
    }

    @Override
    public void onStartVoice(QPlusVoiceMessage msg) {
        super.onStartVoice(msg);
    }

    @Override
    public void onStopVoice(QPlusVoiceMessage msg) {
        super.onStopVoice(msg);
        // A finished voice recording is stored, then delivered to group listeners through
        // onReceiveMessage, the same path an incoming message takes.
        QplusDataBase.addGroupRecord(msg, msg.getTargetID());
        DataService.getInstance().saveGroupMsg(msg,msg.getTargetID());
        for (Object mlistener : list) {
            if (mlistener instanceof QPlusGroupListener) {
                ((QPlusGroupListener) mlistener).onReceiveMessage(msg);
            }
        }

    }
}
