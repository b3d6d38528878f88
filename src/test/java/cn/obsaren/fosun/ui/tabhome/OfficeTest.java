/*
 * Covers the office part of the app that is reached after the main login. It tests the office
 * login with a wrong and a right password and the remember box, the office web home's session URL
 * and reload, the three-tab host's sliding bar, and the More tab's contact screen, version and
 * log-out. officeLogin, started, office and confirm are shared by the tests. started drains every
 * started intent from the application, so each call counts only the screens started since the
 * previous one.
 */
package cn.obsaren.fosun.ui.tabhome;

import static cn.obsaren.Screens.barX;
import static cn.obsaren.Screens.named;
import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.tab;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.ui.LoginActivity;
import cn.obsaren.fosun.service.IChatInstance;
import cn.obsaren.fosun.ui.more.ContactUsActivity;
import cn.obsaren.stub.Office;
import cn.obsaren.stub.Users;
import cn.obsaren.zanduoduo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfficeTest {

	@After
	public void logOut() {
		// The chat session is ended after each test, so one test's login does not carry into the
		// next.
		IChatInstance.getInstance(RuntimeEnvironment.getApplication());
		IChatInstance.Logout();
	}

	/** Logs in to the app, then to the office with the password typed; the screen once it has the reply. */
	static TabOALoginActivity officeLogin(String password, boolean remember) {
		Screens.logIn();
		TabOALoginActivity login = Robolectric.buildActivity(TabOALoginActivity.class, named(TabOALoginActivity.class))
				.setup().get();
		// The user field is already filled from the main login before anything is typed.
		assertEquals("wangxiao", ((EditText) login.findViewById(R.id.activity_login_et_user)).getText().toString());
		((EditText) login.findViewById(R.id.activity_login_et_password)).setText(password);
		// One click toggles the remember box. The tests expect the saved auto flag to be "0" with
		// the box cleared and "1" with it left as it was.
		if (!remember) {
			login.findViewById(R.id.activity_login_cb_remberPass).performClick();
		}
		login.findViewById(R.id.activity_login_bt_login).performClick();
		// The login button is disabled while the request runs, so its return to enabled marks the
		// reply.
		waitFor(() -> login.findViewById(R.id.activity_login_bt_login).isEnabled());
		return login;
	}

	/** How many of the screens started since the last look are of that class. */
	static int started(Class<?> screen) {
		int count = 0;
		Intent next;
		// Each getNextStartedActivity call removes the intent it returns, so the loop empties the
		// queue and leaves nothing for later counts.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			count += screen.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
		}
		return count;
	}

	static SharedPreferences office() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("oa_user_info", Context.MODE_PRIVATE);
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theOfficeLoginRefusesAWrongPasswordAndOpensTheTabsWithTheRightOne() {
		TabOALoginActivity wrong = officeLogin("bad", true);
		assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused login shows the error dialog, clears the password field and starts no tab
		// host.
		assertEquals("", ((EditText) wrong.findViewById(R.id.activity_login_et_password)).getText().toString());
		assertEquals(0, started(TabMainActivity.class));

		TabOALoginActivity right = officeLogin("oa123", false);
		assertEquals(1, started(TabMainActivity.class));
		// The right password stays in the field and is saved with the user id. auto is "0" because
		// remember was cleared.
		assertEquals("oa123", ((EditText) right.findViewById(R.id.activity_login_et_password)).getText().toString());
		assertEquals("wangxiao", office().getString("userId", ""));
		assertEquals("oa123", office().getString("pswd", ""));
		assertEquals("0", office().getString("auto", ""));
	}

	@Test
	public void theOfficeHomeLogsInWithTheSavedLoginReloadsAndAsksBeforeQuitting() {
		officeLogin("oa123", true);
		assertEquals("1", office().getString("auto", ""));
		TabOALogicActivity home = Robolectric.buildActivity(TabOALogicActivity.class, named(TabOALogicActivity.class))
				.setup().get();
		// The web view is found as the first child of its container.
		WebView page = (WebView) ((ViewGroup) home.findViewById(R.id.activity_webview_ll_webview)).getChildAt(0);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		String first = shadowOf(page).getLastLoadedUrl();
		assertTrue(first.startsWith("http://127.0.0.1:18080/oa/home.do?sessionkey="));
		// The session key is the part of the URL after '='. The stub maps it back to the user who
		// logged in.
		assertEquals("wangxiao", Office.loginOf(first.substring(first.indexOf('=') + 1)));

		home.findViewById(R.id.image_right_button1).performClick();
		// The reload asks for a new session, so the URL changes but still maps to the same user.
		waitFor(() -> !first.equals(shadowOf(page).getLastLoadedUrl()));
		String again = shadowOf(page).getLastLoadedUrl();
		assertEquals("wangxiao", Office.loginOf(again.substring(again.indexOf('=') + 1)));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the home asks for confirmation. Accepting it finishes the screen.
		confirm();
		assertTrue(home.isFinishing());
	}

	/** The office tab host, opened by a successful office login. */
	static TabMainActivity tabs() {
		return next(officeLogin("oa123", true), TabMainActivity.class);
	}



	@Test
	public void theTabsSwitchWithTheBar() throws Exception {
		TabMainActivity tabs = tabs();
		// The bar is a third of the display wide and moves one slot per tab. For example, on a
		// 480-wide display the slot is 160, so tab 2 puts the bar at 320.
		int slot = tabs.getWindowManager().getDefaultDisplay().getWidth() / 3;
		assertEquals(slot, tabs.findViewById(R.id.activity_tab_iv_bar).getLayoutParams().width);
		assertTrue(tab(tabs, 1) instanceof TabCommunicationActivity);
		assertEquals(slot, barX(tabs), 0.5f);
		assertTrue(tab(tabs, 2) instanceof TabMoreActivity);
		assertEquals(2 * slot, barX(tabs), 0.5f);
		assertTrue(tab(tabs, 0) instanceof TabOrderActivity);
		assertEquals(0, barX(tabs), 0.5f);
	}

	@Test
	public void moreOpensContactUsShowsTheVersionAndLogsOut() throws Exception {
		TabMainActivity tabs = tabs();
		TabMoreActivity more = (TabMoreActivity) tab(tabs, 2);
		assertEquals("version:1.0", ((TextView) more.findViewById(R.id.activity_tabmore_version_text)).getText().toString());
		shadowOf((ListView) more.findViewById(R.id.common_list)).performItemClick(0);
		assertEquals(ContactUsActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// The user's push channel is bound while logged in, and log-out removes it.
		assertTrue(Users.boundChannel("u001") != null);

		more.findViewById(R.id.activity_tabmore_bt_exit).performClick();
		confirm();
		waitFor(() -> more.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
		assertNull(Users.boundChannel("u001"));
		// Log-out blanks both saved passwords. The default "x" would be returned only if the key
		// were removed rather than blanked.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("password", "x"));
		assertEquals("", office().getString("pswd", "x"));
	}
}
