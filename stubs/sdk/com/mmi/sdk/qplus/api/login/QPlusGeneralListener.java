// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): session-wide callbacks, on the main thread.
package com.mmi.sdk.qplus.api.login;

import java.util.ArrayList;

import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;

public interface QPlusGeneralListener {
	void onLoginSuccess(boolean relogin);

	void onLoginCanceled();

	void onLoginFailed(LoginError error);

	void onLogout(LoginError error);

	void onAddFriend(String friendID, boolean isSuccessful);

	void onDeleteFriend(String friendID, boolean isSuccessful);

	void onGetFriendList(ArrayList<String> userList);

	void onGetRes(QPlusMessage message, boolean isSuccessful);

	void onGetNoticeList(ArrayList<QPlusMessage> noticeList);

	void onNewNotice();

	/** type 3 is a group's history, 0 a user's; oldest first, and null when the request failed. */
	void onGetHistoryMessageList(ArrayList<QPlusMessage> msgs, int type, String targetID);
}
