/*
 * Wraps the QPlus chat SDK behind static methods and a lazily built singleton that receives the
 * SDK's general callbacks. UI objects register in a shared static list. The same list object is
 * handed to the single-chat and group listeners created in init. Received, sent and history
 * messages are stored through QplusDataBase and DataService, then forwarded to the registered
 * objects that implement the matching SDK listener interface. getInstance must run before any
 * static method that uses mAPI, since init is what assigns it. History is fetched in pages of 20
 * and prepended to the local records, with the static lock flag allowing one load-more request at
 * a time.
 */
package cn.obsaren.fosun.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.chat.ChatListAdapter;
import cn.obsaren.fosun.ui.chat.qplus.api.QplusDataBase;
import cn.obsaren.fosun.ui.group.GroupDetailActivity;

import com.mmi.sdk.qplus.api.QPlusAPI;
import com.mmi.sdk.qplus.api.WhineMode;
import com.mmi.sdk.qplus.api.login.LoginError;
import com.mmi.sdk.qplus.api.login.QPlusGeneralListener;
import com.mmi.sdk.qplus.api.session.QPlusGroupListener;
import com.mmi.sdk.qplus.api.session.QPlusSingleChatListener;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IChatInstance implements QPlusGeneralListener {

    /**
     * SDK handle shared by every static method; it stays null until the first getInstance call
     * runs init.
     */
    private static QPlusAPI mAPI;

    /**
     * Registered UI objects. Because this list object itself is passed to both chat listeners in
     * init, objects registered later are also seen by them. registerListener keeps duplicates out
     * using equals, while login and the send methods match entries by identity.
     */
    private static List list = new ArrayList<Object>();
    private static List showImglist = new ArrayList<Object>();
    private static IChatInstance ourInstance;
    /**
     * Passed to the chat listeners when init builds them, and reassigned by
     * sendLeaveGroupMsgTextMessge.
     */
    private static Context delActivity;
    /**
     * True while a load-more history request is pending; loadMoreGroupMsg and loadMoreUserMsg set
     * it, and onGetHistoryMessageList clears it even when the reply carries no messages.
     */
    private static boolean lock = false;

    private List<Object> msgs = new ArrayList<Object>();

    private QPlusSingleChatListener singleListener;
    private QPlusGroupListener groupListener;

    /**
     * Creates and initialises the singleton on the first call only; later calls return the same
     * object until Logout clears it.
     */
    public static IChatInstance getInstance(Context context) {
        if (null == ourInstance) {
            ourInstance = new IChatInstance();
            ourInstance.init();
        }
        return ourInstance;
    }

    public static void registerListener(Object object) {
        if (!list.contains(object)) {
            list.add(object);
        }
    }

    public static void unRegisterListener(Object object) {
        if (list.contains(object)) {
            list.remove(object);
        }
    }

    public static void registerShowImg(Object object) {
        if (!showImglist.contains(object)) {
            showImglist.add(object);
        }
    }

    public static void unRegisterShowImg(Object object) {
        if (showImglist.contains(object)) {
            showImglist.remove(object);
        }
    }

    public static void removeGeneralListener(QPlusGeneralListener mListener) {
        mAPI.removeGeneralListener(mListener);
    }

    public static void removeGroupListener(QPlusGroupListener mListener) {
        mAPI.removeGroupListener(mListener);
    }

    public static void removeSingleListener(QPlusSingleChatListener mListener) {
        mAPI.removeSingleChatListener(mListener);
    }

    /**
     * Registers this object for general SDK callbacks, creates the two chat listeners over the
     * shared list, then initialises the local message store with the application instance.
     */
    private void init() {
        mAPI = QPlusAPI.getInstance();
        mAPI.init("YOUR_QPLUS_APP_KEY", SessionApp.getInstance_2());
        mAPI.addGeneralListener(this);
        singleListener = new IchatSingleListener(list, delActivity);
        groupListener = new IchatGroupListener(list, delActivity);
        mAPI.addSingleChatListener(singleListener);
        mAPI.addGroupChatListener(groupListener);
        QplusDataBase.init(SessionApp.getInstance_2());
    }

    public List<Object> getMsgs() {
        return msgs;
    }

    /**
     * Logs in only when the given context is a registered object, compared by identity, and
     * switches relogin on first; with an empty list nothing happens.
     */
    public static void login(Context context, String userId) {
        for (int i = 0; i < list.size(); i++) {
            if (context == list.get(i)) {
                mAPI.setRelogin(true);
                mAPI.login(userId);
            }
        }
    }


    public static void stopPlayVoice() {
        mAPI.stopPlayVoice();
    }

    /**
     * The null check lets Logout run even when no singleton exists, but mAPI must already have
     * been set by an earlier getInstance call.
     */
    public static void Logout() {
        if (null != ourInstance) {
            mAPI.removeGeneralListener(ourInstance);
            mAPI.removeSingleChatListener(ourInstance.singleListener);
            mAPI.removeGroupListener(ourInstance.groupListener);
        }
        // Clearing the singleton makes the next getInstance build a new one and run init again.
        ourInstance = null;
        setRelogin(false);
        mAPI.logout();
    }

    public static boolean startVoiceToGroup(String groupID, WhineMode mode) {
        return mAPI.startVoiceToGroup(groupID, mode);
    }

    public static void stopVoiceToGroup(String groupID) {
        mAPI.stopVoiceToGroup(groupID);
    }

    public static boolean startVoiceToUser(String targetID, WhineMode mode) {
        return mAPI.startVoiceToUser(targetID, mode);
    }

    public static void stopVoiceToUser(String targetID) {
        mAPI.stopVoiceToUser(targetID);
    }

    public static QPlusMessage sendTextMessgeToGroup(String groupNum, String msg) {
        return mAPI.sendTextMessgeToGroup(groupNum, msg);
    }

    /**
     * 会话插件的登录状态，void
     *
     * @param b
     */
    public static void setRelogin(boolean b) {
        mAPI.setRelogin(b);
    }

    /********************   单聊开始 ********************/

    /**
     * 发送单聊文本消息 QPlusMessage
     *
     * @param mListener
     * @param userId       接收者ID
     * @param msg
     * @return
     */
    public static QPlusMessage sendTextMessageToUser(QPlusSingleChatListener mListener, String userId, String msg) {
        // Stays null, and nothing is sent, unless mListener is the same object as a registered
        // entry. For example, an activity that never called registerListener gets null back.
        QPlusMessage qPlusMsg = null;
        for (int i = 0; i < list.size(); i++) {
            if (mListener == list.get(i)) {
                qPlusMsg = mAPI.sendTextMessageToUser(userId, msg);
                break;
            }
        }
        return qPlusMsg;
    }

    /**
     * 发送单聊图片消息 QPlusMessage
     *
     * @param mListener
     * @param userId     接收者ID
     * @param bitmap     图片
     * @return
     */
    public static QPlusMessage sendPicMessageToUser(QPlusSingleChatListener mListener, String userId, Bitmap bitmap) {
        // Same identity gate as sendTextMessageToUser: null is returned when mListener is not
        // registered.
        QPlusMessage qPlusMsg = null;
        for (int i = 0; i < list.size(); i++) {
            if (mListener == list.get(i)) {
                qPlusMsg = mAPI.sendPicMessageToUser(userId, bitmap);
                break;
            }
        }
        return qPlusMsg;
    }

    public static QPlusMessage sendPicMessageToGroup(String groupId, Bitmap bitmap) {
        return mAPI.sendPicMessageToGroup(groupId, bitmap);
    }

    @Override
    public void onAddFriend(String arg0, boolean arg1) {

    }

    @Override
    public void onDeleteFriend(String arg0, boolean arg1) {

    }

    @Override
    public void onGetFriendList(ArrayList<String> arg0) {

    }

    /** 获取聊天记录回调
     * @see com.mmi.sdk.qplus.api.login.QPlusGeneralListener#onGetHistoryMessageList(java.util.ArrayList, int, java.lang.String)
     */
    @Override
    public void onGetHistoryMessageList(ArrayList<QPlusMessage> msgs, int type, String sign) {
        // Released first, so another load-more can be requested even when this reply is null or
        // empty.
        lock = false;
        if (null != msgs) {

            // type 3 is group chat history, anything else is single chat
            if (3 != type) {
            for (QPlusMessage msg : msgs) {
                // The check is made against the record as it stood before this reply, because the
                // batch is added only after the loop. On a first load with no record, every
                // message is saved with flag "1". A page that arrives while a record exists saves
                // none.
                if (null == QplusDataBase.getUserRecord(sign)) {
                    DataService.getInstance().saveUserMsg(msg,msg.getTargetID(),"1");
                }
            }

                // An empty batch leaves the local record untouched.
                if(msgs.size()>0)
                QplusDataBase.addUserRecordIndexFirst(msgs, sign);
            } else {
                for (QPlusMessage msg : msgs) {
                    if (null == QplusDataBase.getGroupRecord(sign)) {
                        DataService.getInstance().saveGroupMsg(msg,msg.getTargetID(),"1");
                    }
                }

                if(msgs.size()>0)
                QplusDataBase.addGroupRecordIndexFirst(msgs, sign);
            }

            // Forwarded after storage to every registered object, each cast to
            // QPlusGeneralListener.
            for (Object mlistener : list) {
                ((QPlusGeneralListener) mlistener).onGetHistoryMessageList(msgs, type, sign);
            }
        }
    }

    @Override
    public void onGetNoticeList(ArrayList<QPlusMessage> arg0) {

    }

    @Override
    public void onGetRes(QPlusMessage msg, boolean isSuccess) {
        // Only VOICE_FILE and BIG_IMAGE results are handled; other resource types are ignored.
        QPlusMessageType type = msg.getType();
        if (type.equals(QPlusMessageType.VOICE_FILE)) {
            if (isSuccess) {
                // A finished voice download is played at once from the QPlus folder on external
                // storage. The file is named after the message ID with an .amr suffix, and a
                // failed download does nothing.
                String amrPath = Environment.getExternalStorageDirectory() + "/QPlus/" + msg.getId()+".amr";
                startPlayVoice(new File(amrPath));
            }
        } else if (type.equals(QPlusMessageType.BIG_IMAGE)) {
            // After a successful download the image is decoded once for each IShowImage
            // listener, and stored in SessionApp.imageCache before showImage() runs.
            String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QPlus/" + msg.getId();
            if (isSuccess)
            for (Object mlistener : list) {
                if(mlistener instanceof IShowImage){
                    SessionApp.imageCache = BitmapFactory.decodeFile(imgPath);
                    ((IShowImage) mlistener).showImage();
                }
            }
        }
    }

    @Override
    public void onLoginCanceled() {

    }

    @Override
    public void onLoginFailed(LoginError arg0) {
        for (Object mlistener : list) {
            // Relogin is switched on once per registered object; with no registered objects it is
            // not called at all.
            setRelogin(true);
            if(mlistener instanceof QPlusGeneralListener) {
                ((QPlusGeneralListener) mlistener).onLoginFailed(arg0);
            }
        }
    }

    @Override
    public void onLoginSuccess(boolean isRelogin) {
        for (Object mlistener : list) {
            // A fresh login, as opposed to a relogin, switches relogin on. Because this happens
            // inside the loop, it is skipped when no object is registered.
            if(!isRelogin){
                setRelogin(true);
            }
            if(mlistener instanceof QPlusGeneralListener) {
                ((QPlusGeneralListener) mlistener).onLoginSuccess(isRelogin);
            }
        }
    }

    @Override
    public void onLogout(LoginError arg0) {

    }

    @Override
    public void onNewNotice() {

    }

    /**
     * Asks the SDK for the latest 20 group messages, history type 3, only when the group has no
     * local record or an empty one; the reply arrives in onGetHistoryMessageList. The int is
     * turned into the record key with "" + mSign, so 42 becomes "42".
     */
    public static void initGroupMsg(int mSign) {

        if( null == QplusDataBase.getGroupRecord("" + mSign) || 0 == QplusDataBase.getGroupRecord("" + mSign).size()) {
            mAPI.reqGetHistoryMessages(3, "" + mSign, null, 20);
        }
    }

    /**
     * Single-chat counterpart of initGroupMsg, using history type 0 and the user ID as the key.
     */
    public static void initUserMsg(String mSign) {
        if( null == QplusDataBase.getUserRecord(mSign) || 0 == QplusDataBase.getUserRecord("" + mSign).size()) {
            mAPI.reqGetHistoryMessages(0, "" + mSign, null, 20);
        }
    }

    public static void downloadRes(QPlusMessage qPlusMsg, String cachePath, ChatListAdapter mChatAdapter) {
        mAPI.downloadRes(qPlusMsg, cachePath, mChatAdapter);
    }

    public static void startPlayVoice(File downloadFile) {
        mAPI.startPlayVoice(downloadFile);
    }


    public static void setPlayListener(ChatListAdapter mChatAdapter) {
        mAPI.setPlayListener(mChatAdapter);
    }

    /**
     * 加载更多聊天记录
     *
     * @param sign
     */
    public static void loadMoreGroupMsg(String sign) {
        // Pages backwards from the first entry of the local record, where earlier pages were
        // prepended, asking for 20 more. It is skipped when no record exists yet or while lock
        // marks a request as pending.
        ArrayList<QPlusMessage> msgs = QplusDataBase.getGroupRecord(sign);
        if (msgs != null && msgs.size() > 0 && !lock) {
            mAPI.reqGetHistoryMessages(3, "" + sign, msgs.get(0), 20);
            lock = true;
        }
    }

    /**
     * @param sign
     * @category 加载更多聊天记录
     */
    public static void loadMoreUserMsg(String sign) {
        // User-chat version of loadMoreGroupMsg, with history type 0.
        ArrayList<QPlusMessage> msgs = QplusDataBase.getUserRecord(sign);
        if (msgs != null && msgs.size() > 0 && !lock) {
            mAPI.reqGetHistoryMessages(0, "" + sign, msgs.get(0), 20);
            lock = true;
        }
    }

    /**
     * Keeps the group detail screen in delActivity and sends the fixed marker text to the group.
     * When the send is reported, IchatListener.onSendMessage recognises that text, skips storing
     * it, and calls delGroupAction on its own delActivity if that is set.
     */
    public static void sendLeaveGroupMsgTextMessge(GroupDetailActivity groupDetailActivity, String groupID) {
        delActivity = groupDetailActivity;
        sendTextMessgeToGroup(groupID, "EDDD8C6120890D04E044005056BE1CB0");
    }
}
