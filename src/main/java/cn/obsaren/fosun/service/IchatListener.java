package cn.obsaren.fosun.service;

import android.content.Context;

import cn.obsaren.fosun.ui.chat.qplus.api.QplusDataBase;
import cn.obsaren.fosun.ui.group.GroupDetailActivity;

import com.mmi.sdk.qplus.api.session.QPlusGroupListener;
import com.mmi.sdk.qplus.api.session.QPlusSingleChatListener;
import com.mmi.sdk.qplus.api.session.RecordError;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusVoiceMessage;

import java.util.List;

/**
 * Shared base for the SDK chat listeners; list is the shared registration list and delActivity the
 * target for the leave-group marker.
 */
public class IchatListener {

    List list ;
    Context delActivity;

    public IchatListener(List list, Context delActivity) {
        this.list = list;
        this.delActivity = delActivity;
    }

    public void onReceiveMessage(QPlusMessage qPlusMsg){

    }

    public void onRecordError(RecordError error){

    }

    public void onRecording(QPlusVoiceMessage qPlusMsg,int result, long time){

    }

    public void onSendMessage(boolean isSuccess, QPlusMessage msg){
        // The leave-group marker message ends here: it is neither saved nor forwarded, and
        // delActivity must be a GroupDetailActivity.
        if("EDDD8C6120890D04E044005056BE1CB0".equals(new String(msg.getContent()))) {
            if(null != delActivity)
                ((GroupDetailActivity)delActivity).delGroupAction();
            delActivity = null;
            return;
        }
        // A sent message is saved once, with flag "1", the same flag used for history; received
        // single messages use "0". A failed send is not saved. The SDK listener that reports the
        // send tells a private message from a group one. Voice messages are also added once to
        // the local record here, sent or not, before the listeners are notified.
        boolean voice = msg.getType().toString().equals("VOICE");
        if (this instanceof QPlusGroupListener) {
            if (isSuccess)
                DataService.getInstance().saveGroupMsg(msg, msg.getTargetID(),"1");
            if (voice)
                QplusDataBase.addGroupRecord(msg, msg.getTargetID());
        } else {
            if (isSuccess)
                DataService.getInstance().saveUserMsg(msg, msg.getTargetID(),"1");
            if (voice)
                QplusDataBase.addUserRecord(msg, msg.getTargetID());
        }
        for (Object mlistener : list) {
            if (mlistener instanceof QPlusSingleChatListener) {
                ((QPlusSingleChatListener) mlistener).onSendMessage(isSuccess, msg);
            } else if (mlistener instanceof QPlusGroupListener) {
                ((QPlusGroupListener) mlistener).onSendMessage(isSuccess, msg);
            }
        }
    }

    public void onStartVoice(QPlusVoiceMessage qPlusMsg){

    }

    public void onStopVoice(QPlusVoiceMessage qPlusMsg){

    }
}
