/*
 * Shows a member's avatar, name, balance and points for a member id passed in the launching
 * intent. initData reads the "userId" extra, and onResume either hides the info panel when there
 * is no id or sends a GetMemberInfo request through the base class's netBehavior under
 * WHAT_GET_USER_INFO. The reply comes back in handleAction, which reads the JSON envelope, maps
 * its "MemberInfo" object into memberInfo with Gson and fills the views through setMemberInfo.
 * Both onResume and setMemberInfo use the view fields assigned in initView.
 */
package cn.obsaren.fosun.ui.member;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.fosun.entity.MemberInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 会员中心界面
 * 
 */
public class MemberInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code given to netBehavior and matched against msg.what in handleAction.
     */
    private static final int WHAT_GET_USER_INFO = 101;//获取会员信息

    /**
     * Stays unset when the intent has no "userId" extra, for example when MemberQrcodeActivity
     * opens this screen from its jump button; onResume then hides the panel and sends no request.
     */
    private String memberId;//会员id
    
    /**
     * Replaced on each successful reply and read only by setMemberInfo.
     */
    private MemberInfo memberInfo;//会员信息
    
    private View mUserView;//用于显示用户信息
    private ImageView mUserAvatar;//用户头像
    private TextView mUserName;//用户名称
    private TextView mUserBalance;//用户余额
    private TextView mUserScore;//会员积分
    
    @Override
    protected void initWhat() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_info;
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
    	if(data.hasExtra("userId")){//会员id(二维码需要)
    		memberId = data.getStringExtra("userId");
    	}
    }

    @Override
    protected void initView() {
    	findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
    	((TextView)findViewById(R.id.activity_header_tv_center)).setText("会员中心");
    	mUserView = findViewById(R.id.user_score_layout);
        mUserAvatar = (ImageView)findViewById(R.id.user_avatar);
        mUserName = (TextView)findViewById(R.id.user_name);
        mUserBalance = (TextView)findViewById(R.id.user_balance);
        mUserScore = (TextView)findViewById(R.id.user_score);
    }

    @Override
    protected void afterViewInit() {
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so each return to this screen refetches the member info while
        // an id is present.
        if (StringUtils.isEmpty(memberId)) {
            mUserView.setVisibility(View.GONE);
        } else {
            getMemberInfo();
        }
    }
    
    /**
     * 获取会员信息
     */
    private void getMemberInfo() {
        //获取会员接口（二维码使用）
        Map<String, Object> specialMap = new HashMap<String, Object>();
        // The id goes into the JSON body under "MemberID", which is encoded into a GET URL on the
        // "dev_base_url_2" base.
        specialMap.put("MemberID", memberId);
        String json = URLUtils.getJSONBodyString(specialMap);
        String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("dev_base_url_2")
                , "Product",
                "VIP.Login.GetMemberInfo", json);
        // Without a network, nothing is sent and no dialog is shown, so the views keep whatever
        // they showed before.
        if (CommonUtils.isNetworkAvailable(this)) {
            DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
            netBehavior.startGet4String(url, WHAT_GET_USER_INFO);
        }
    }
    
    @Override
    public void handleAction(Message msg) {
        // The dialog is dismissed first, for every message, so it closes whether or not parsing
        // succeeds.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        switch (msg.what) {
            case WHAT_GET_USER_INFO:
                try {
                    // A reply that is not JSON, or lacks IsSuccess, Data or MemberInfo, falls into
                    // the catch; the error is only printed and the views stay unchanged.
                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("IsSuccess")) {
                        JSONObject data = obj.getJSONObject("Data");
                        JSONObject content = data.getJSONObject("MemberInfo");
                        Gson gson = new Gson();
                        memberInfo = gson.fromJson(content.toString(), MemberInfo.class);
                        setMemberInfo();
                    }else {
                    	ToastUtil.showToast(MemberInfoActivity.this, obj.getString("Message"), ToastUtil.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        default:
            break;
        }
    }
    
    /**
     * 显示会员信息
     */
    private void setMemberInfo() {
        // An empty image URL skips loading, so the avatar keeps its current image.
        if (!StringUtils.isEmpty(memberInfo.getImageUrl())) {
            //显示头像
            ImageLoaderUtil.displayImageByUrl(mUserAvatar, memberInfo.getImageUrl());
        }
        mUserName.setText(memberInfo.getVipName());//用户名称
        // Balance and points are shown in their plain String.valueOf form, with no number
        // formatting.
        mUserBalance.setText(String.valueOf(memberInfo.getBalance()));//会员余额
        mUserScore.setText(String.valueOf(memberInfo.getIntegration()));//会员积分
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header's left control is registered with this listener, in initView.
		case R.id.activity_header_rl_left:
			terminate(v);
			break;
		default:
			break;
		}
	}
}
