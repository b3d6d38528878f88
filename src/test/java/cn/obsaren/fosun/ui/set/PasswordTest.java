/*
 * Tests changing a password from the Me tab, the server refusing an old password that has changed
 * meanwhile, and resetting a forgotten password with a code sent by SMS. changeForm opens the form
 * from the tab, and change types the three fields and submits. Refusals decided on the client are
 * read at once, while server outcomes are waited for. Success is proved by logging in again with
 * the new password through Screens.logInAgain.
 */
package cn.obsaren.fosun.ui.set;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.obsaren.Screens;
import cn.obsaren.customer.ui.LoginActivity;
import cn.obsaren.customer.ui.MainHomeActivity;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.stub.Account;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static ChangePwdActivity changeForm() {
		MainHomeActivity home = Screens.meTab();
		home.findViewById(R.id.change_pwd).performClick();
		return next(home, ChangePwdActivity.class);
	}

	private static void change(ChangePwdActivity form, String old, String now, String again) {
		type(form, R.id.old_pwd, old);
		type(form, R.id.new_pwd, now);
		type(form, R.id.new_sec_pwd, again);
		form.findViewById(R.id.change_pwd_ok).performClick();
	}

	@Test
	public void changesThePasswordThenTheUserLogsInWithTheNewOne() {
		ChangePwdActivity form = changeForm();
		change(form, "wrong", "new123", "new123");
		// This toast and the mismatch toast below are read without waiting, so both are shown
		// during the click itself.
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		change(form, "sale123", "new123", "new456");
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());

		change(form, "sale123", "new123", "new123");
		// A successful change starts the login screen, so the new password is tested by logging in
		// again.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(Screens.logInAgain("wangxiao", "new123"));
	}

	@Test
	public void theServerRefusesAnOldPasswordChangedElsewhere() {
		ChangePwdActivity form = changeForm();
		Map<String, Object> change = new HashMap<String, Object>();
		change.put("OldPwd", "sale123");
		change.put("NewPwd", "other1");
		// The same AlterPwd request is sent directly, outside the app, so the server's password no
		// longer matches the one the form sends.
		HttpUtil.getStringByGet(URLUtils.createCSGetURLJSON(Configuration.getProperty("user_url"), "Product", "AlterPwd",
				URLUtils.getJSONBodyString(change)));

		change(form, "sale123", "new123", "new123");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The server refuses the change and no activity is started.
		assertTrue(shadowOf(form).peekNextStartedActivity() == null);
	}

	@Test
	public void resetsAForgottenPasswordWithTheCodeSentToThePhone() {
		Screens.startServer();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.user_name, "13900000001");
		login.findViewById(R.id.activity_login_bt_help).performClick();
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		forget.findViewById(R.id.get_vertify_code).performClick();
		// Once the code is sent, the stub has recorded it and the get-code button is disabled.
		waitFor(() -> Account.lastCode("13900000001") != null && !forget.findViewById(R.id.get_vertify_code).isEnabled());

		type(forget, R.id.new_pwd, "reset1");
		// This picks a code certain to differ from the real one: 111111 if the sent code is
		// 000000, otherwise 000000.
		type(forget, R.id.vertify_code, "000000".equals(Account.lastCode("13900000001")) ? "111111" : "000000");
		forget.findViewById(R.id.set_pwd_commit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(forget, R.id.vertify_code, Account.lastCode("13900000001"));
		forget.findViewById(R.id.set_pwd_commit).performClick();
		waitFor(() -> forget.isFinishing());
		// With the real code the screen finishes, and the new password works for login.
		assertNotNull(Screens.logInAgain("13900000001", "reset1"));
	}
}
