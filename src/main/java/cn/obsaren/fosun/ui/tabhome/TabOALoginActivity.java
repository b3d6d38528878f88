/*
 * Shows a login form for an office service and turns a successful sign-in into a session for the
 * main tabs. The fields are prefilled from the "oa_user_info" preferences, or from
 * SessionApp.loginName when no user is stored there. Tapping login takes the trimmed name
 * (lowercased) and password, sends them in a GET request through netBehavior tagged with
 * WHAT_LOGIN_GET_USER_INFO, and shows a loading overlay. handleAction parses the JSON reply; a
 * non-empty "sessionkey" counts as success, and goMainView then saves the credentials to
 * preferences and SessionApp and opens TabMainActivity.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.fosun.global.GohighFundBaseActivity;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.utils.AppInfoUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.JsonHelper;

import java.util.HashMap;

public class TabOALoginActivity extends GohighFundBaseActivity implements View.OnClickListener {
	/**
	 * Set in initWhat from baseBehavior.nextWhat(); handleAction only reacts to messages whose
	 * what equals it, so it must be assigned before doLogin sends a request.
	 */
	private static int WHAT_LOGIN_GET_USER_INFO;
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private EditText metUserName;
	private EditText metUserPassword;
	private Button mbtLogin;
	private CheckBox mbtRemberPass;
	private String loginName;
	private String password;
	private String sessionKey;
	/**
	 * Starts true in initData and flips on every checkbox click; goMainView turns it into the
	 * stored "auto" flag.
	 */
	private boolean needSavePswd;
	private LinearLayout loadingLayout;
	/**
	 * Becomes true only when a reply carries a non-empty sessionkey, and decides whether
	 * handleAction opens the main screen.
	 */
	private boolean isLoginSuccess;

	@Override
	protected void initWhat() {
		WHAT_LOGIN_GET_USER_INFO = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_oa;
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
		needSavePswd=true;
	}

	/**
	 * Hides both side areas of the shared header so only the centered title shows.
	 */
	private void initTitleView() {
		mIncludeLayLeft=(RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setVisibility(View.GONE);
		mIncludeLayRight=(RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle=(TextView)findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText("\u529e\u516c");
	}

	@Override
	protected void initView() {
		initTitleView();
		loadingLayout=(LinearLayout) findViewById(R.id.view_loading_layout);
		
		metUserName = (EditText) findViewById(R.id.activity_login_et_user);
		metUserPassword = (EditText) findViewById(R.id.activity_login_et_password);
		mbtLogin = (Button) findViewById(R.id.activity_login_bt_login);
		mbtLogin.setOnClickListener(this);
		mbtRemberPass = (CheckBox) findViewById(R.id.activity_login_cb_remberPass);
		mbtRemberPass.setOnClickListener(this);
		showUserName();
		// Captures the prefilled values right away; onClick reads the fields again before each
		// login.
		loginName = metUserName.getText().toString().toLowerCase().trim();
		password = metUserPassword.getText().toString().trim();
		
		TextView versionNameTV=(TextView) findViewById(R.id.version_name);
		versionNameTV.setText("V"+getAppVersion(this));
	}

	/**
	 * Supplies the version name for the label that initView prefixes with "V".
	 */
	public static String getAppVersion(Context context) {
		return AppInfoUtil.getVersionNameStr(context);
	}
	
	/**
	 * A stored userId takes priority over SessionApp.loginName, while the password field always
	 * gets the stored value, or an empty string when none was saved.
	 */
	private void showUserName() {
		SharedPreferences userName=getSharedPreferences("oa_user_info", MODE_PRIVATE);
		String username=userName.getString("userId","");
		String password=userName.getString("pswd","");
		if((username!=null)&&(username.length()>0)){
			metUserName.setText(username);
		}else{
			metUserName.setText(SessionApp.loginName);
		}
		
		metUserPassword.setText(password);
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		if(msg.what==WHAT_LOGIN_GET_USER_INFO){
			// Re-enables the button first, so it stays usable even if parsing the reply throws.
			mbtLogin.setEnabled(true);
			String result=(String)msg.obj;
			
			try {
				JsonHelper<HashMap> helper=new JsonHelper<HashMap>();
				HashMap map=helper.fromJsonByClass(result, HashMap.class);
				if(map!=null){
					sessionKey=(String)map.get("sessionkey");
					// A missing or empty sessionkey is a failed login, and the reply's "error"
					// text is shown in a dialog whose button only dismisses it.
					if((sessionKey==null)||(sessionKey.length()<=0)){
						final String errorDesc=(String)map.get("error");
						new AlertDialog.Builder(this).setTitle(R.string.noteTitle).setMessage(errorDesc)
								.setPositiveButton(R.string.replay,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												
											}
										}).show();
					}else{
						isLoginSuccess=true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The overlay is hidden whatever the outcome, including after a parse exception.
			loadingLayout.setVisibility(LinearLayout.INVISIBLE);
			loadingLayout.setFocusable(false);
			
			// On failure the password field is cleared so the user must type it again.
			if(!isLoginSuccess){
				metUserPassword.setText("");
				mbtLogin.setEnabled(true);
				setButtonStatus(true);
			}else if (isLoginSuccess) {
				goMainView();
			} else {
				mbtLogin.setEnabled(true);
				loadingLayout.setVisibility(LinearLayout.INVISIBLE);
			}
		}
	}
	
	private void goMainView() {
		SharedPreferences oaUserMsg=getSharedPreferences("oa_user_info", MODE_PRIVATE);
		SessionApp.OAUserId=loginName;
		SessionApp.OAPswd=password;
		// Each value goes through its own edit and a synchronous commit before the next screen
		// starts.
		oaUserMsg.edit().putString("userId", SessionApp.OAUserId).commit();
		oaUserMsg.edit().putString("pswd", SessionApp.OAPswd).commit();
		// "auto" is stored as "1" when needSavePswd is true and "0" otherwise.
		if(needSavePswd){
			oaUserMsg.edit().putString("auto","1").commit();
		}else{
			oaUserMsg.edit().putString("auto","0").commit();
		}
		SessionApp.isFirstLoginOA=true;
		Intent intent=new Intent(this,TabMainActivity.class);
		startActivity(intent);
		// Finishing here removes the login screen, so back from the main tabs does not return to
		// it.
		this.finish();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(mbtLogin)){
			loginName = metUserName.getText().toString().toLowerCase().trim();
			password = metUserPassword.getText().toString().trim();
			// Disabled while a request is pending; doLogin or handleAction turns it back on.
			mbtLogin.setEnabled(false);
			doLogin();
			
		}else if(v.equals(mbtRemberPass)){
			needSavePswd=needSavePswd?false:true;
		} 
	}

	private void doLogin() {
		// If either value is empty, no request is sent and the button is re-enabled at once.
		if(("".equals(loginName))||("".equals(password))){
			this.setButtonStatus(true);
			Toast.makeText(this, R.string.EnterUserNamePasswordMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		loadingLayout.setFocusable(true);
		loadingLayout.setVisibility(LinearLayout.VISIBLE);
		hideKeyborad();
		// Both values are passed through Uri.encode, so for example the name "a b" is sent as
		// loginid=a%20b.
		StringBuffer urlSB=new StringBuffer(URLUtils.getOaUrl(this)+"/client.do?method=login&clienttype=Webclient");
		urlSB.append("&loginid=");
		urlSB.append(Uri.encode(loginName));
		urlSB.append("&password=");
		urlSB.append(Uri.encode(password));
		netBehavior.startGet4String(urlSB.toString(), WHAT_LOGIN_GET_USER_INFO);
	}

	private void setButtonStatus(boolean status){
		mbtLogin.setEnabled(status);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, so back does not close the screen by itself; only the
		// dialog's confirm button calls SessionApp.killStage and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.noteTitle)
					.setMessage(getString(R.string.SureQuit))
					.setPositiveButton(R.string.sureTitle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SessionApp.killStage();
									TabOALoginActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.cancelTitle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

		}
		return false;
	}
}
