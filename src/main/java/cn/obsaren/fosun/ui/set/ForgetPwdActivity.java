/*
 * Resets a forgotten password with an SMS code for the phone number passed in the "UserName"
 * extra. Tapping the code button checks the number and sends GetCodeByPhone. A successful reply
 * stores ValidationID and starts a 30-second countdown that keeps the button disabled. The commit
 * button sends NewPwd, ValidationID and Code in a ForgetPwd request; success calls
 * terminate(null), and a failure shows the server's Message. Both replies arrive in handleAction,
 * told apart by their what tags, while the countdown runs on its own Handler.
 */
package cn.obsaren.fosun.ui.set;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{

    // 提交新密码
    private static final int WHAT_SET_PWD_COMMIT  = 16;
    // 获取验证码
    private static final int WHAT_GET_VERTIFY_CODE = 17;

    // 控件
    private EditText user_phone, new_pwd, vertify_code;
    /**
     * This button also shows the countdown text while it is disabled.
     */
    private TextView get_vertify_code;
    /**
     * Stays null until a code request succeeds; the commit sends whatever value it holds at that
     * moment.
     */
    private String validationID;

    @Override
    protected void initWhat() {

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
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
        ((TextView)findViewById(R.id.activity_header_tv_center)).setText("设置新密码");
        // 控件
        user_phone = (EditText) findViewById(R.id.new_pwd_phone);
        // The phone field cannot be edited, so the number always comes from the intent extra.
        user_phone.setEnabled(false);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        vertify_code = (EditText) findViewById(R.id.vertify_code);

        
        get_vertify_code = (TextView) findViewById(R.id.get_vertify_code);
        get_vertify_code.setOnClickListener(this);
        findViewById(R.id.set_pwd_commit).setOnClickListener(this);
        
        // 获取传值
        String username = getIntent().getStringExtra("UserName");
        // If the extra is missing, setText(null) leaves the field empty, and the code request is
        // then refused with the empty-number toast.
        user_phone.setText(username);
    }

    @Override
    protected void afterViewInit() {
        
    }

    @Override
    public void handleAction(Message msg) {
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        Log.e("result -->", "" + result);
        if (result != null) {
            switch (msg.what) {
                case WHAT_SET_PWD_COMMIT:
                    try {
                        JSONObject obj = new JSONObject(result);
                        // On success no toast is shown here; on failure the server's Message
                        // explains why.
                        if (obj.getBoolean("IsSuccess")) {
                            terminate(null);
                        } else {
                            ToastUtil.showToast(ForgetPwdActivity.this,
                                    obj.getString("Message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(ForgetPwdActivity.this,
                                "密码重置失败，请重试", Toast.LENGTH_SHORT);
                    }
                    break;
                case WHAT_GET_VERTIFY_CODE:
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getBoolean("IsSuccess")) {
                            JSONObject data = obj.getJSONObject("Data");
                            // Kept so the later commit can pair the typed code with this
                            // particular request.
                            validationID = data.getString("ValidationID");
                            // The button is disabled before the first tick so it cannot send a
                            // second request during the countdown.
                            get_vertify_code.setEnabled(false);
                            handler.sendEmptyMessage(CHANGE_SECOND);
                        } else {
                            ToastUtil.showToast(ForgetPwdActivity.this,
                                    obj.getString("Message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the button stays enabled and no
                        // countdown starts.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Seconds left on the countdown; it is reset to 30 when a countdown ends, so the next request
     * starts from the full value.
     */
    int time = 30;// 倒计时
    /**
     * Tag used only by the countdown handler below, never by network replies.
     */
    private static final int CHANGE_SECOND = 18;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Post-decrement shows the value, then lowers it: the first tick shows 30 and leaves
            // 29, and the tick that shows 0 leaves -1 and ends the countdown. That makes 31 labels
            // about one second apart.
            get_vertify_code.setText((time--) + "秒后重新获取");
            if(time < 0) {
                time = 30;
                get_vertify_code.setEnabled(true);
                get_vertify_code.setText("获取验证码");
                // Removes any tick still queued, so no stray message restarts the label after the
                // reset.
                handler.removeMessages(CHANGE_SECOND);
            } else {
                // Each tick schedules the next one, so the countdown keeps itself going until time
                // drops below zero.
                handler.sendEmptyMessageDelayed(CHANGE_SECOND, 1000);
            }
        };
    };
    
    @Override
    public void onClick(View v) {
        // The map and base URL are built on every click, including the back button, which uses
        // neither.
        Map<String,Object> specialMap = new HashMap<String, Object>();
        String baseUrl = Configuration.getProperty("user_url");
        String json;
        String url;
        switch (v.getId()) {
            case R.id.activity_header_rl_left:
                finish();
                break;
            case R.id.get_vertify_code: // 获取验证码
                String phone = user_phone.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showToast(getActivity(), "请输入手机号", Toast.LENGTH_SHORT);
                } else if (!StringUtils.isMobileNO(phone)) {
                    ToastUtil.showToast(getActivity(), "手机格式不正确", Toast.LENGTH_SHORT);
                } else {
                    // The request carries the app name from resources under "Sign" next to the
                    // phone number.
                    specialMap.put("Sign", getActivity().getString(R.string.app_name));
                    specialMap.put("Phone", phone);
                    json = URLUtils.getJSONBodyStrings(specialMap);
                    url = URLUtils.createCSGetURLJSON(baseUrl, "Product", "GetCodeByPhone", json);
                    if(CommonUtils.isNetworkAvailable(this)){
                        DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle),false);
                        netBehavior.startGet4String(url, WHAT_GET_VERTIFY_CODE);
                    }
                }
                break;
            case R.id.set_pwd_commit:
                // The new password and code are sent untrimmed and without local checks, so only
                // the server's reply decides whether they are accepted.
                specialMap.put("NewPwd", new_pwd.getText().toString());
                specialMap.put("ValidationID", validationID);
                specialMap.put("Code", vertify_code.getText().toString());
                json = URLUtils.getJSONBodyStrings(specialMap);
                url = URLUtils.createCSGetURLJSON(baseUrl, "Product", "ForgetPwd", json);
                // With no network the commit does nothing and shows no message.
                if(CommonUtils.isNetworkAvailable(this)){
                    DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle),false);
                    netBehavior.startGet4String(url, WHAT_SET_PWD_COMMIT);
                }
                break;
            default:
                break;
        }
    }

}
