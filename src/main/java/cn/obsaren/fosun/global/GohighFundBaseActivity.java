/*
 * A base chat screen. onCreate starts the chat SDK instance, runs the library's onCreate,
 * registers this screen as the SDK listener, and then logs the current user in. Every listener
 * callback is empty here, so a subclass overrides only the ones it needs.
 */
package cn.obsaren.fosun.global;

import android.os.Bundle;

import com.melsanor.lib.ui.BaseActivity;
import com.mmi.sdk.qplus.api.login.LoginError;
import com.mmi.sdk.qplus.api.login.QPlusGeneralListener;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;

import java.util.ArrayList;

import cn.obsaren.fosun.service.IChatInstance;

/**
 * A screen that chats: it starts the chat SDK before the screen's hooks use it, and logs the
 * logged-in user in to it once the screen has registered itself.
 */
public abstract class GohighFundBaseActivity extends BaseActivity implements QPlusGeneralListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the SDK exists before the base class's setup hooks run.
		IChatInstance.getInstance(this);
		super.onCreate(savedInstanceState);
		// Registration comes before login, so the login's callbacks already have a listener to
		// reach.
		IChatInstance.registerListener(this);
		IChatInstance.login(this, SessionApp.getInstance_2().getUserId_2());
	}

	@Override
	public void onLoginSuccess(boolean relogin) {
	}

	@Override
	public void onLoginCanceled() {
	}

	@Override
	public void onLoginFailed(LoginError error) {
	}

	@Override
	public void onLogout(LoginError error) {
	}

	@Override
	public void onAddFriend(String userId, boolean ok) {
	}

	@Override
	public void onDeleteFriend(String userId, boolean ok) {
	}

	@Override
	public void onGetFriendList(ArrayList<String> friends) {
	}

	@Override
	public void onGetRes(QPlusMessage message, boolean ok) {
	}

	@Override
	public void onGetNoticeList(ArrayList<QPlusMessage> notices) {
	}

	@Override
	public void onNewNotice() {
	}

	@Override
	public void onGetHistoryMessageList(ArrayList<QPlusMessage> messages, int type, String targetId) {
	}
}
