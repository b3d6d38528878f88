/*
 * Changes the logged-in user's password after comparing the entered old password with the one
 * saved under "password" in the "user_info" preferences. onClick checks the old password and that
 * both new entries agree, then sends OldPwd and NewPwd in a GET request tagged WHAT_CHANGE_PWD.
 * handleAction receives the reply text, shows the server's Message, and on success blanks the
 * saved password and jumps to the login screen. The progress dialog opened before the request is
 * closed at the start of handleAction.
 */
package cn.obsaren.fosun.ui.set;

import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.ui.LoginActivity;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{

    // 修改密码
    private static final int WHAT_CHANGE_PWD = 0;
    // 控件
    private TextView old_pwd, new_pwd, new_sec_pwd;
    @Override
    protected void initWhat() {

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pwd;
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

    @Override
    protected void initView() {
        findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.activity_header_tv_center)).setText("修改密码");
        // 注册控件
        old_pwd = (TextView) findViewById(R.id.old_pwd);
        new_pwd = (TextView) findViewById(R.id.new_pwd);
        new_sec_pwd = (TextView) findViewById(R.id.new_sec_pwd);
        findViewById(R.id.change_pwd_ok).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        
    }

    @Override
    public void handleAction(Message msg) {
        // The dialog is closed before anything else, so it goes away even when the reply is null
        // or cannot be parsed.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        Log.e("result -->", "" + result);
        // A null reply skips all handling, so the user gets no message and stays on this screen.
        if (result != null) {
            switch (msg.what) {
                case WHAT_CHANGE_PWD:
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Message is shown whether or not the change succeeded, so the server's
                        // text is the only feedback in both cases.
                        ToastUtil.showToast(getActivity(),
                                obj.getString("Message"), Toast.LENGTH_SHORT);
                        if (obj.getBoolean("IsSuccess")) {
                            obj.getJSONObject("Data");
                            SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
                            preferences.getString("password", "");
                            // Once the server accepts the change, the stored password is blanked,
                            // so the old value no longer matches any non-empty entry in the check
                            // below.
                            preferences.edit().putString("password", "").commit();
                            SessionApp.getInstance_2().fileList();
                            jumpActivity(LoginActivity.class);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON, or that lacks Message or IsSuccess, ends up
                        // here; the server may still have applied the change, so the outcome is
                        // reported as unknown.
                        ToastUtil.showToast(getActivity(), "密码修改结果未知，请稍后重试", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_header_rl_left:
                finish();
                break;
            case R.id.change_pwd_ok: // 确认修改密码
                // All three entries are trimmed, so leading or trailing spaces never count toward
                // a password.
                String old_pwd_str = old_pwd.getText().toString().trim();
                String new_pwd_str = new_pwd.getText().toString().trim();
                String new_sec_pwd_str = new_sec_pwd.getText().toString().trim();
                SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
                String password = preferences.getString("password", "");
                // When nothing is stored, the default "" is used, and only an empty old-password
                // entry passes this check.
                if (!old_pwd_str.equals(password)) {
                    ToastUtil.showToast(getActivity(), "原密码不正确", Toast.LENGTH_SHORT);
                } else if (!new_pwd_str.equals(new_sec_pwd_str)) {
                    ToastUtil.showToast(getActivity(), "新密码与确认密码不一致", Toast.LENGTH_SHORT);
                } else {// 调用接口修改密码
                    Map<String,Object> specialMap = new HashMap<String, Object>();
                    specialMap.put("OldPwd", old_pwd_str);
                    specialMap.put("NewPwd", new_pwd_str);
                    // The map becomes a JSON string, which is built into a GET URL on the user_url
                    // endpoint with the Product and AlterPwd pair.
                    String json = URLUtils.getJSONBodyString(specialMap);
                    String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("user_url"), "Product", "AlterPwd", json);
                    // With no network the tap does nothing at all: no request is sent and no
                    // message is shown.
                    if (CommonUtils.isNetworkAvailable(this)) {
                        DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
                        // The tag given here is the msg.what value that handleAction switches on
                        // to find this reply.
                        netBehavior.startGet4String(url, WHAT_CHANGE_PWD);
                    }
                }
                break;
            default:
                break;
        }
    }

}
