/*
 * Lets the user change a password. checkPassword validates and trims the three input fields into
 * instance fields, submitData hashes the old and confirmed passwords and posts them as JSON, and
 * handleAction reads the reply under the request code drawn in initWhat. The fields that
 * checkPassword sets are the ones submitData sends, so submitData must run only after a successful
 * check, as onClick arranges. Success shows a notice and closes the screen, a server refusal shows
 * the server's description, and an unreadable reply shows a toast.
 */
package cn.obsaren.fosun.ui.user;

import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.fosun.global.Constants;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.MD5;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {


	private EditText metOldPassword;
	private EditText metNewPassword;
	private EditText metConfirmPassword;
	private Button mbtConfirmModify;

	protected int WHAT_RESET_PASSWORD;
	private RelativeLayout mIncludeLayLeft;
	private TextView mIncludeTvTitle;
	private RelativeLayout mIncludeLayRight;

	private String oldPassword;
	private String newPassword;
	private String confirmPassword;

	@Override
	protected void initWhat() {
		// The request code comes from baseBehavior.nextWhat, and handleAction compares each reply
		// against this value.
		WHAT_RESET_PASSWORD = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reset_password;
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
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		// The left header area closes the screen; the right one is hidden.
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.resetPSWDTitle);
	}

	@Override
	protected void initView() {
		initTitleView();
		
		metOldPassword = (EditText) findViewById(R.id.activity_reset_password_et_oldPassword);
		metNewPassword = (EditText) findViewById(R.id.activity_reset_password_et_newPassword);
		metConfirmPassword = (EditText) findViewById(R.id.activity_reset_password_et_confirmPassword);
		mbtConfirmModify = (Button) findViewById(R.id.activity_reset_password_bt_confirm);
		mbtConfirmModify.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;

		if (what == WHAT_RESET_PASSWORD) {
			String result = (String) msg.obj;
			DialogUtils.cancelProgressDialog();
			CWFResponse jsonData;
			try {
				jsonData = GsonUtils.convertBeanFromJson(result,
						CWFResponse.class);
				// The code is compared as the string "200", with the literal first, so a null code
				// goes to the else branch instead of throwing.
				if ("200".equals(jsonData.code)) {
					showOneButtonDialog(getString(R.string.noteTitle),
							getString(R.string.resetPSWDResultTitle),
							getString(R.string.GotIt));
					finish();
				} else {
					showOneButtonDialog(getString(R.string.noteTitle),
							jsonData.description, getString(R.string.GotIt));
				}
			} catch (Exception e) {
				// Any failure to convert or read the reply lands here; the outcome stays unknown
				// to the user, so the toast asks them to retry later.
				e.printStackTrace();
				ToastUtil.showToast(this, "密码修改结果未知，请稍后重试", Toast.LENGTH_SHORT);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.equals(mbtConfirmModify)) {
			// 重置密码
			if (checkPassword()) {
				submitData();
			}
		}
	}

	private boolean checkPassword() {
		// 密码的规则设定是6-16位
		oldPassword = metOldPassword.getText().toString().trim();
		newPassword = metNewPassword.getText().toString().trim();
		confirmPassword = metConfirmPassword.getText().toString().trim();

		// Length is checked on the confirmation only; because the new password must later equal
		// it, the new one is held to 6–16 characters too, e.g. a 5-character "abc12" is rejected
		// here before the empty checks.
		if (confirmPassword.length() < 6) {
			ToastUtil.showToast(this, "密码至少6位", Toast.LENGTH_SHORT);
			return false;
		}
		if (confirmPassword.length() > 16) {
			ToastUtil.showToast(this, "密码最多16位", Toast.LENGTH_SHORT);
			return false;
		}

		if (oldPassword == null || "".equals(oldPassword)) {
			ToastUtil.showToast(this, "请输入原密码", Toast.LENGTH_SHORT);
			return false;
		}

		// 新密码是否为空
		if (newPassword == null || "".equals(newPassword)) {
			ToastUtil.showToast(this, "请输入新密码", Toast.LENGTH_SHORT);
			return false;
		}
		// 确认密码是否为空
		if (confirmPassword == null || "".equals(confirmPassword)) {
			ToastUtil.showToast(this, "请输入确认密码", Toast.LENGTH_SHORT);
			return false;
		}
		// 新密码与确认密码是否一致
		if (!newPassword.equals(confirmPassword)) {
			ToastUtil.showToast(this, "请确保两次输入的密码一致", Toast.LENGTH_SHORT);
			return false;
		}
		// 新密码与旧密码是否一样
		if (oldPassword.equals(newPassword)) {
			ToastUtil.showToast(this, "您的新密码跟旧密码一样，请确认之后重新点击保存！",
					Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	/**
	 * 提交密码
	 */
	private void submitData() {
		DialogUtils.showProgressDialog(this, getString(R.string.submitting));
		// 隐藏虚拟键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard through the window token of the focused view before the request
		// starts.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// Both passwords go through MD5.md5 before they are built into the body; the confirmation
		// is sent as the new password, which equals it after checkPassword.
		String body = URLUtils.getResetPasswordJSON(MD5.md5(oldPassword),
				MD5.md5(confirmPassword));
		netBehavior.startPost4JsonString(Constants.RESET_PASSWORD_JSON(),
				WHAT_RESET_PASSWORD, body);
	}

	@Override
	public void handleJsonParseException() {
		DialogUtils.cancelProgressDialog();
	}

}
