/*
 * Signs a user in. Saved credentials from the "user_info" preferences fill the form, and when the
 * stored "auto" flag is "1" they trigger an immediate login. doLogin sends a GET request carrying
 * the lowercase MD5 of the password, and the response comes back to handleAction under its what
 * code. On success handleAction copies the returned user into SessionApp and writes it back to
 * preferences. It then starts a two-second timer that sends the push-binding request once
 * BaiduPushUtils reports a binding, and opens MainHomeActivity.
 */
package cn.obsaren.customer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponseByBean;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.base.EasyWebViewActivity;
import cn.obsaren.fosun.ui.set.ForgetPwdActivity;
import cn.obsaren.fosun.utils.BaiduPushUtils;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.MD5;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录模块
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText metUserName;

	private EditText metUserPassword;

	private Button mbtForgetPassword; // 忘记密码

	private Button mbtLogin; // 登录

	/**
	 * Login name from the form, lowercased and trimmed, which doLogin checks for emptiness.
	 */
	private String loginName;

	/**
	 * Trimmed password text; doLogin sends only its MD5 digest.
	 */
	private String password;

	/**
	 * Set in handleAction from the response; only a parsed code of 0 makes it true.
	 */
	private boolean isLoginSuccess;

	/**
	 * Message code for the login response, assigned in initWhat and matched in handleAction.
	 */
	private static int WHAT_LOGIN_GET_USER_INFO;

	private ImageView activity_login_iv_loginlogo;

	private Button btnReg;

	/**
	 * Set to true in initData and never changed, so every successful login stores "auto" as "1"
	 * and the next start logs in by itself.
	 */
	private boolean needSavePswd;

	/**
	 * Stored "auto" value, defaulting to "0"; showUserName must load it before initView tests it.
	 */
	private String autoLogin;

	/**
	 * Keys written to the "user_info" preferences after a successful login.
	 */
	private static final String PREFERENCES_KEY_USERNAME = "userName";
	private static final String PREFERENCES_KEY_CUSTOMER = "customerName";
	private static final String PREFERENCES_KEY_CUSTOMERID = "customerId";
	private static final String PREFERENCES_KEY_CLIENT = "clientId";
	private static final String PREFERENCES_KEY_USER = "name";
	private static final String PREFERENCES_KEY_PASSWORD = "password";
	private static final String PREFERENCES_KEY_USERID = "userId";
	private static final String PREFERENCES_KEY_CUSTOMER_COMPANY = "cusCompanyName";

	private UserBean userBean;

	private IWXAPI api;
	/**
	 * Non-null from messageBind until doMessageBind cancels it.
	 */
	private Timer messageBindTimer;// 定时进行推送消息绑定定时器

	/**
	 * Message code for the push-binding request; handleAction only re-enables the login button and
	 * closes the progress dialog for it.
	 */
	private static int WHAT_MESSAGE_BIND;

	@Override
	protected void initWhat() {
		WHAT_LOGIN_GET_USER_INFO = baseBehavior.nextWhat();
		WHAT_MESSAGE_BIND = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected int getTitleType() {
		return 0;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected void initData() {
		needSavePswd = true;
		// 启动百度推送
		SessionApp.getInstance_2().baiduPushStart();
	}

	@Override
	protected void initView() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		String APP_ID = "YOUR_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		// 将该app注册到微信
		api.registerApp(APP_ID);
		metUserName = (EditText) findViewById(R.id.user_name);
		metUserPassword = (EditText) findViewById(R.id.user_password);
		mbtForgetPassword = (Button) findViewById(R.id.activity_login_bt_help);
		btnReg = (Button) findViewById(R.id.activity_login_bt_re);
		mbtLogin = (Button) findViewById(R.id.activity_login_bt_login);
		activity_login_iv_loginlogo = (ImageView) findViewById(R.id.activity_login_iv_loginlogo);
		// The underline markup makes these two buttons read as links.
		mbtForgetPassword.setText(Html.fromHtml("<u>" + getString(R.string.longin_forgetPasswordText) + "</u>"));
		btnReg.setText(Html.fromHtml("<u>" + getString(R.string.longin_reg) + "</u>"));
		mbtForgetPassword.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		mbtLogin.setOnClickListener(this);
		activity_login_iv_loginlogo.setOnClickListener(this);

		// Must run before the reads below: it fills both fields from preferences and sets
		// autoLogin, which the auto-login test dereferences.
		showUserName();

		// Same normalization as the login click: lowercase, then trim, so "Alice " becomes
		// "alice".
		loginName = metUserName.getText().toString().toLowerCase().trim();
		password = metUserPassword.getText().toString().trim();
		SessionApp.getInstance_2().setFirstStart("first", false);
		
		 // Auto-login needs both saved fields non-empty and the flag equal to "1" (case ignored);
		 // otherwise the user presses the login button.
		 if (loginName.length()>0 && password.length()>0 && autoLogin.equalsIgnoreCase("1")) {
			 doLogin();
		 }
		
	}

	/**
	 * Restores the last successful login: name and password go into the fields, userId and
	 * customerId go into SessionApp with "0" as the default, and the name goes into
	 * SessionApp.loginName.
	 */
	private void showUserName() {
		SharedPreferences settings = getSharedPreferences("user_info", 0);
		String username = settings.getString(PREFERENCES_KEY_USER, "");
		String password = settings.getString(PREFERENCES_KEY_PASSWORD, "");
		autoLogin = settings.getString("auto", "0");
		metUserName.setText(username);
		metUserPassword.setText(password);

		SessionApp.getInstance_2().setUserId(settings.getString(PREFERENCES_KEY_USERID, "0"));
		SessionApp.getInstance_2().setCustomerId(settings.getString(PREFERENCES_KEY_CUSTOMERID, "0"));

		SessionApp.loginName = username;
	}

	@Override
	protected void afterViewInit() {
		
	}

	/**
	 * Polls every 2000 ms, starting at once, on the timer's thread. The first poll where hasBind
	 * is true sends the request and stops the polling.
	 */
	private void messageBind() {
		messageBindTimer = new Timer();
		messageBindTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e("test", "messageBind schedule");
				if (BaiduPushUtils.hasBind(LoginActivity.this))// 已经绑定了
				{
					doMessageBind();
				}
			}
		}, 0, 2 * 1000);
	}

	/**
	 * 进行消息绑定
	 */
	private void doMessageBind() {
		String url = URLUtils.messageBindUrlJSON();
		Log.e("test", "doMessageBind--->" + url);
		netBehavior.startGet4String(url, WHAT_MESSAGE_BIND);
		// Cancelling here ends the polling after one request; the field is cleared so a later
		// messageBind starts a new timer.
		messageBindTimer.cancel();
		messageBindTimer = null;

	}

	/**
	 * 登录错误提示框
	 */
	private void loginErrorDialog(String message) {
		// The button handler is empty, so pressing it only closes the dialog and leaves the form
		// for another attempt.
		new AlertDialog.Builder(this).setTitle(R.string.noteTitle).setMessage(message)
				.setPositiveButton(R.string.replay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	@Override
	public void handleAction(Message msg) {
		// Every message first re-enables the login button and closes the progress dialog; only the
		// login response is parsed further.
		mbtLogin.setEnabled(true);
		DialogUtils.cancelProgressDialog();
		if (msg.what == WHAT_LOGIN_GET_USER_INFO) {
			String result = (String) msg.obj;
			CWFResponseByBean<UserBean> jsonData;
			try {
				jsonData = GsonUtils.convertBeanFromJson(result,
						new TypeToken<CWFResponseByBean<UserBean>>() {
						});
				// The code arrives as a string. A non-numeric code or a null parse result throws
				// into the catch below and counts as a failed login.
				int code = Integer.valueOf(jsonData.code);
				if (code == 0) {
					isLoginSuccess = true;
					userBean = jsonData.bean;
				} else {
					String message = jsonData.message;
					loginErrorDialog(message);
					ToastUtil.showToast(this, message, Toast.LENGTH_SHORT);
					isLoginSuccess = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isLoginSuccess = false;
				ToastUtil.showToast(this, "登录失败，请稍后重试", Toast.LENGTH_SHORT);
			}

			// On failure the password field is cleared and both buttons are re-enabled.
			if (!isLoginSuccess) {
				metUserPassword.setText("");
				mbtLogin.setEnabled(true);
				setButtonStatus(true);
			}

			else if (isLoginSuccess) {
				// The plain field text, not the MD5 digest, is what gets saved under "password"
				// below.
				String password = metUserPassword.getText().toString().trim();
				SessionApp.getInstance_2().setUserId(userBean.userId);
				SessionApp.getInstance_2().setCustomerId(userBean.customerId);
				SessionApp.getInstance_2().setCusCompanyName(userBean.customerName);
				SessionApp.getInstance_2().setUserName(userBean.userName);
				// Falls back to the typed login name when the server returns no user name.
				if (TextUtils.isEmpty(SessionApp.getInstance_2().getUserName()))
					SessionApp.getInstance_2().setUserName(SessionApp.loginName);
				System.out.println(userBean.unitId + "=============================================" + userBean.userId);
				// An empty or missing role list leaves the previous SessionApp.roleCodeList in
				// place.
				if (userBean.roleCodeList != null && userBean.roleCodeList.size() > 0)
					SessionApp.roleCodeList = userBean.roleCodeList;
				// 获取用户名称，存入本地变量供系统使用
				SessionApp.loginName = metUserName.getText().toString();
				// 登录用户绑定的单位id
				SessionApp.unitId = userBean.unitId;

				SessionApp.getInstance_2().initDbaccess();

				// Each key is committed in its own edit, so each value is written before the next
				// one.
				SharedPreferences settings = getSharedPreferences("user_info", 0);
				settings.edit().putString(PREFERENCES_KEY_CUSTOMER_COMPANY, SessionApp.getInstance_2().getCusCompanyName())
						.commit();
				settings.edit().putString(PREFERENCES_KEY_USERNAME, SessionApp.getInstance_2().getUserName()).commit();
				settings.edit().putString(PREFERENCES_KEY_CUSTOMER, SessionApp.getInstance_2().getCustomerName())
						.commit();

				// 存储登录信息到本地
				settings.edit().putString(PREFERENCES_KEY_USER, SessionApp.loginName).commit();
				settings.edit().putString(PREFERENCES_KEY_PASSWORD, password).commit();
				settings.edit().putString(PREFERENCES_KEY_CLIENT, SessionApp.clientId).commit();
				settings.edit().putString(PREFERENCES_KEY_USERID, SessionApp.getInstance_2().getUserId_2()).commit();
				settings.edit().putString(PREFERENCES_KEY_CUSTOMERID, SessionApp.getInstance_2().getCustomerId())
						.commit();
				if (needSavePswd) {
					settings.edit().putString("auto", "1").commit();
				} else {
					settings.edit().putString("auto", "0").commit();
				}

				// 开启baidu绑定
				messageBind();
				// messageBind runs before this activity finishes, and the timer keeps using
				// LoginActivity.this for hasBind.
				goMainView();
			} else {
				mbtLogin.setEnabled(true);
			}
		}
	}

	/**
	 * The update prompt's confirm button opens SessionApp.updateURL with a VIEW intent. The cancel
	 * button is added only when IsMandatory is "0", so for a mandatory update confirm is the only
	 * button.
	 */
	private void updateAppVersion(String message) {
		// 显示更新对话框
		AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.noteTitle).setMessage(message)
				.setPositiveButton(R.string.updateSure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(SessionApp.updateURL));
						startActivity(viewIntent);
					}
				});
		if ("0".equals(SessionApp.IsMandatory)) {

			alert.setNeutralButton(R.string.updateCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling reuses the shared progress dialog if it is already showing,
					// changing its text instead of opening a second one.
					if (DialogUtils.dialog != null && DialogUtils.dialog.isShowing()) {
						DialogUtils.dialog.setMessage(getString(R.string.progressDialogMessageUpdateDate));
					} else {
						DialogUtils.showProgressDialog(LoginActivity.this,
								getString(R.string.progressDialogMessageUpdateDate));
					}
				}
			});
		}
		alert.show();
	}

	private void goMainView() {
		Intent intent = new Intent(this, MainHomeActivity.class);
		startActivity(intent);
		// finish() takes the login screen off the back stack once the home screen starts.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Resetting the password needs a name first; the trimmed name goes to ForgetPwdActivity
		// under "UserName".
		if (v.equals(mbtForgetPassword)) {
			if ("".equals(metUserName.getText().toString().trim())) {
				ToastUtil.showToast(getActivity(), "请先输入用户名", Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(this, ForgetPwdActivity.class);
				intent.putExtra("UserName", metUserName.getText().toString().trim());
				startActivity(intent);
			}

		} else if (v.equals(mbtLogin)) {
			loginName = metUserName.getText().toString().toLowerCase().trim();
			password = metUserPassword.getText().toString().trim();
			// Disabled to block double submits; handleAction and the empty-field branch of doLogin
			// turn it back on.
			mbtLogin.setEnabled(false);
			doLogin();

		} else if (v.equals(btnReg)) {
			// The registration page is built from the configured root_url and shown in
			// EasyWebViewActivity.
			String root_urlStr = Configuration.getProperty("root_url");
			String urlStr = root_urlStr
					+ "/HtmlApps/html/public/allsales/sales_register.html?customerId=b2c13fbfd8044ea7a935727e88b27bf0&1=1&APP_TYPE=SUBSCIBE ";
			Intent intentSug = new Intent(this, EasyWebViewActivity.class);
			intentSug.putExtra("url", urlStr);
			startActivity(intentSug);

		}

	}

	/**
	 * 执行登录功能
	 */
	private void doLogin() {

		// Checks the values captured by the caller (initView or the login click), not the live
		// text; an empty name or password only shows a toast.
		if ("".equals(loginName) || "".equals(password)) {
			setButtonStatus(true);
			Toast.makeText(LoginActivity.this, R.string.EnterUserNamePasswordMsg, Toast.LENGTH_SHORT).show();

		} else {
			hideKeyborad();
			// The request uses the trimmed field text as typed, without the lowercasing applied to
			// loginName.
			String phone = metUserName.getText().toString().trim();
			// Locale.US keeps the lowercased hex digest the same whatever the device locale is.
			String url = URLUtils.loginUrlJSON(phone, MD5.md5(password).toLowerCase(Locale.US), "赞多多");
			Log.d("TAG", Configuration.APP_PROPERTY_NAME);
			// 登录地址含密码摘要，不写入日志
			Log.e("test", "login request--->" + phone);
			// The progress dialog appears only when startGet4String reports the request as
			// started; handleAction closes it.
			if (netBehavior.startGet4String(url, WHAT_LOGIN_GET_USER_INFO)) {
				DialogUtils.showProgressDialog(this, "正在加载...");
			}
		}
	}

	private void setButtonStatus(boolean status) {
		mbtForgetPassword.setEnabled(status);
		mbtLogin.setEnabled(status);

	}

	private int clickCount = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls SessionApp.killStage and closes this screen; every key, back included,
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			SessionApp.killStage();
			finish();
			return false;
		}
		return false;
	}

}
