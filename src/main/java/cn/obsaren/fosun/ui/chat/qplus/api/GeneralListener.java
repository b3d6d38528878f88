/*
 * Gives the QPlus login, logout, friend, notice, resource and history callbacks empty bodies, so a
 * subclass overrides only the events it cares about. Being abstract, the class cannot be created
 * as it is. The friend-list result is the one callback with behaviour, and it only writes each
 * received user ID to the debug log.
 */
package cn.obsaren.fosun.ui.chat.qplus.api;

import android.util.Log;

import com.mmi.sdk.qplus.api.login.LoginError;
import com.mmi.sdk.qplus.api.login.QPlusGeneralListener;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;

import java.util.ArrayList;

public abstract class GeneralListener implements QPlusGeneralListener {

	@Override
	public void onLoginSuccess(boolean relogin) {

	}

	@Override
	public void onLoginCanceled() {

		
	}

	@Override
	public void onLogout(LoginError error) {

	}

	@Override
	public void onAddFriend(String friendID, boolean isSuccessful) {

	}

	@Override
	public void onDeleteFriend(String friendID, boolean isSuccessful) {

	}

	@Override
	public void onGetFriendList(ArrayList<String> userList) {
		// A null list is skipped, so nothing is logged for it; the IDs are only logged and are not
		// stored anywhere.
		if (userList != null) {
			for (String userID : userList) {
				Log.d("onGetFriendList", userID);
			}

		}

	}

	@Override
	public void onGetRes(QPlusMessage message, boolean isSuccessful) {

	}

	@Override
	public void onGetNoticeList(ArrayList<QPlusMessage> noticeList) {

	}

	@Override
	public void onNewNotice() {

	}

	@Override
	public void onLoginFailed(LoginError error) {

	}

	@Override
	public void onGetHistoryMessageList(ArrayList<QPlusMessage> msgs,
			int targetType, String targetID) {

	}

}
