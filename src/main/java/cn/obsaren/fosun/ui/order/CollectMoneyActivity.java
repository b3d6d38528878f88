/*
 * Takes an amount, creates an order for it, updates that order's status and then opens the payment
 * screen, optionally showing a member's details on top. The commit button sends the amount tagged
 * RESULT_COMMIT_ORDER. A reply with ResultCode "0" supplies orderId, which triggers the status
 * request tagged RESULT_SET_ORDER_STATUS. A "0" reply to that request calls jumpToPayActivity.
 * orderId and moneyStr carry state across these round trips. Separately, when the intent carries
 * "userId", onResume fetches that member under WHAT_GET_USER_INFO and fills the member view.
 */
package cn.obsaren.fosun.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.fosun.entity.MemberInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.URLUtilsNew;
import cn.obsaren.fosun.ui.shopping.CommitSelectActivity;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectMoneyActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These three values tell replies apart in handleAction, so they must stay distinct from one
	 * another.
	 */
	private static final int RESULT_SET_ORDER_STATUS = 0;
	private static final int RESULT_COMMIT_ORDER = 17;
	private static final int WHAT_GET_USER_INFO = 18;
	
	private String memberId;//会员卡ID
	private EditText edit_collect_money;//输入金额
	private String orderId;
	private String moneyStr;
	//用户信息列表
	private View mUserView;
    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserBalance;
    private TextView mUserScore;
	
	private MemberInfo memberInfo;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_collect_money;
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
		Intent data = getIntent();
		// Without the "userId" extra, memberId stays null and onResume hides the member view.
		if(data.hasExtra("userId")){
			memberId = data.getStringExtra("userId");
			
		}
	}

	@Override
	protected void initView() {
		findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
		findViewById(R.id.btn_collect_commit).setOnClickListener(this);
		((TextView)findViewById(R.id.activity_header_tv_center)).setText("收款");
		edit_collect_money = (EditText) findViewById(R.id.edit_collect_money);
		findViewById(R.id.ll_left_back);
		
		mUserView = findViewById(R.id.user_score_layout);
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserBalance = (TextView) findViewById(R.id.user_balance);
        mUserScore = (TextView) findViewById(R.id.user_score);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // 判断是否有用户信息
        if (StringUtils.isEmpty(memberId)){
            mUserView.setVisibility(View.GONE);
        }else{
            // 查询user信息
            getMemberInfo();
        }
    }

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		// Every reply closes the progress dialog, whatever its tag, before the switch dispatches
		// it.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		switch (msg.what) {
		case RESULT_COMMIT_ORDER:
			// A null reply is ignored without any message.
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("ResultCode");
					if("0".equals(code)){
						JSONObject data = json.getJSONObject("Data");
						orderId = data.getString("OrderID");
						// When OrderID is empty, nothing further happens and the user sees no
						// message.
						if (!StringUtils.isEmpty(orderId)){
		                    // 更新订单状态
		                    String status_url = URLUtilsNew.getServerUrl("post_9016", "url_vip");
		                    String status_body = URLUtilsNew.setOrderStatus(orderId, SessionApp.getInstance_2().getCustomerId());
		                    // Without a network, the status request is not sent and the payment
		                    // screen never opens.
		                    if (CommonUtils.isNetworkAvailable(this)) {
		                        DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
		                        netBehavior.startGet4String(status_url + status_body, RESULT_SET_ORDER_STATUS);  
		                    }
		                }
					}else{
						ToastUtil.showToast(this,json.getString("Message"),Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(this,"订单提交失败",Toast.LENGTH_SHORT);
				}
			}
			break;
			
		case RESULT_SET_ORDER_STATUS:
		    if (result != null){
                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.getString("ResultCode");
                    // Any ResultCode other than "0" is ignored without a message.
                    if ("0".equals(code)){
                        jumpToPayActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
		    break;
		case WHAT_GET_USER_INFO://扫码获取用户信息
            if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                // A missing IsSuccess or Data key throws JSONException, which is only printed.
                if(obj.getBoolean("IsSuccess")){
                    JSONObject dataObj = obj.getJSONObject("Data");
                    JSONObject menberInfoObj = dataObj.getJSONObject("MemberInfo");
                    Gson gson = new Gson();
                    memberInfo = gson.fromJson(menberInfoObj.toString(), MemberInfo.class);
                    setMemberInfo();
                }else{
                    ToastUtil.showToast(this,obj.getString("Message"),Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
            break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_rl_left:
			terminate(v);
			break;
		case R.id.btn_collect_commit:
			// Stored in a field because jumpToPayActivity reads it two replies later. Trimming
			// turns "  " into "", which is then rejected.
			moneyStr = edit_collect_money.getText().toString().trim();
			if(StringUtil.isEmpty(moneyStr)){
				ToastUtil.showToast(this, "请先输入金额", Toast.LENGTH_SHORT);
				return;
			}
			String url_commit = URLUtilsNew.getServerUrl("post_9016", "invented_order");
			String body_commit = URLUtilsNew.setInventedOrderInfo(moneyStr);
			// Unlike the other two requests, this one shows no progress dialog and does no network
			// check first.
			netBehavior.startGet4String((url_commit + body_commit), RESULT_COMMIT_ORDER);
			break;
		default:
			break;
		}
	}
	
	/**
     * 登录会员
     */
    private void getMemberInfo(){
        Map<String, Object> special = new HashMap<String, Object>();
        special.put("MemberID", memberId);
        String body = URLUtils.getJSONBodyString(special);          
        String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("dev_base_url_2"),
                "Product", "VIP.Login.GetMemberInfo", body);
        if (CommonUtils.isNetworkAvailable(this)) {
            // 弹出对话框
            DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
            netBehavior.startGet4String(url, WHAT_GET_USER_INFO);
        }
    }
	
	/**
     * 将用户数据加载到界面里
     */
    private void setMemberInfo(){
        // The avatar is loaded only when a URL is present. Otherwise the image view keeps what it
        // already shows.
        if(!StringUtils.isEmpty(memberInfo.getImageUrl())){
            ImageLoaderUtil.displayImageByUrl(mUserAvatar, memberInfo.getImageUrl());//获取用户头像
        }
        mUserName.setText(memberInfo.getVipName());
        mUserBalance.setText(String.valueOf(memberInfo.getBalance()));
        mUserScore.setText(String.valueOf(memberInfo.getIntegration()));
    }
    
    private void jumpToPayActivity() {
        Bundle b = new Bundle();
        b.putString("orderId", orderId);
        // The amount is passed as a number parsed from the text the user entered, so "12.5"
        // becomes 12.5.
        b.putDouble("totalPrice", Double.valueOf(moneyStr));
        Intent intent = new Intent(this, CommitSelectActivity.class);
        intent.putExtras(b);
        startActivity(intent);
        // Uses slide animations for the move to the payment screen.
        this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
	
}
