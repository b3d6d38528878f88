/*
 * Covers the login screen against StubServer. The tests take in a good login, a wrong password, an
 * automatic login from saved credentials, the help, register and back controls, and the
 * forgotten-password page. Before each test the server is restarted and a fresh LoginActivity is
 * built. Typing fills the two EditTexts, and the login button posts to the server. waitFor then
 * runs the main looper until the screen finishes or a dialog shows. Session results are read back
 * from SessionApp.
 */
package cn.obsaren.customer.ui;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.EasyWebViewActivity;
import cn.obsaren.fosun.ui.set.ForgetPwdActivity;
import cn.obsaren.stub.StubServer;
import cn.obsaren.stub.Users;
import cn.obsaren.zanduoduo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	@Before
	public void open() {
		// startServer also resets the server, so counters such as the SetMessageBind count start
		// again for each test.
		Screens.startServer();
		login = Robolectric.setupActivity(LoginActivity.class);
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	@Test
	public void logsInOpensTheMainScreenAndBindsPushOnce() throws Exception {
		type(R.id.user_name, "wangxiao");
		type(R.id.user_password, "sale123");
		login.findViewById(R.id.activity_login_bt_login).performClick();
		waitFor(() -> login.isFinishing());
		next(login, MainHomeActivity.class);
		// The session must hold the user and customer ids returned by the server, plus all three
		// of this user's role codes.
		assertEquals("u001", SessionApp.getInstance_2().getUserId_2());
		assertEquals("c001", SessionApp.getInstance_2().getCustomerId());
		assertEquals(3, SessionApp.roleCodeList.size());

		// Push binding happens after login without blocking it, so the test first waits for a
		// bound channel and then checks that it equals the app's client id.
		waitFor(() -> Users.boundChannel("u001") != null);
		assertEquals(SessionApp.clientId, Users.boundChannel("u001"));
		// The pause gives any repeated bind call time to arrive, so a count of 1 shows the bind is
		// sent once, not merely first.
		Thread.sleep(2500);
		assertEquals(1, StubServer.count("SetMessageBind"));
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndClearsTheField() {
		type(R.id.user_name, "wangxiao");
		type(R.id.user_password, "wrong");
		login.findViewById(R.id.activity_login_bt_login).performClick();
		// A rejected login shows an AlertDialog rather than a toast; it also empties the password
		// field and leaves the screen open.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户名或密码错误", shadowOf(error).getMessage().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.user_password)).getText().toString());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void savedCredentialsFillTheFormAndLogInByThemselves() {
		// Logging in once saves the credentials; clearing the session ids afterwards makes the
		// next screen restore them from saved data.
		Screens.logIn();
		SessionApp.getInstance_2().setUserId(null);
		SessionApp.getInstance_2().setCustomerId(null);

		// Nothing is typed here: the name is prefilled, the ids come back, and the screen logs in
		// and finishes by itself.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("wangxiao", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
		assertEquals("u001", SessionApp.getInstance_2().getUserId_2());
		assertEquals("c001", SessionApp.getInstance_2().getCustomerId());
		waitFor(() -> again.isFinishing());
		next(again, MainHomeActivity.class);
	}

	@Test
	public void forgottenPasswordNeedsTheNameFirst() {
		// Without a name, help only shows a toast; with one, it opens ForgetPwdActivity and passes
		// the name as UserName.
		login.findViewById(R.id.activity_login_bt_help).performClick();
		assertEquals("请先输入用户名", ShadowToast.getTextOfLatestToast());

		type(R.id.user_name, "wangxiao");
		login.findViewById(R.id.activity_login_bt_help).performClick();
		Intent forget = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), forget.getComponent().getClassName());
		assertEquals("wangxiao", forget.getStringExtra("UserName"));
	}

	@Test
	public void registerOpensTheRegisterPageAndBackQuits() {
		login.findViewById(R.id.activity_login_bt_re).performClick();
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(EasyWebViewActivity.class.getName(), register.getComponent().getClassName());
		assertTrue(register.getStringExtra("url").startsWith("http://127.0.0.1:18080/HtmlApps/html/public/allsales/sales_register.html?"));

		// Back is delivered straight to onKeyDown, and the login screen finishes on it.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	@Test
	public void theForgottenPasswordPageLoadsFromTheSettings() {
		ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class,
				Screens.named(ForgetPasswordActivity.class)).setup().get();
		// The web view is added at runtime as the first child of the container, so it is fetched
		// by index.
		WebView page = (WebView) ((ViewGroup) forgot.findViewById(R.id.comon_webview_ll_webview)).getChildAt(0);
		assertEquals("http://127.0.0.1:18080/HtmlApps/html/public/allsales/forget_password.html",
				shadowOf(page).getLastLoadedUrl());
	}
}
