/*
 * Shows a QR code fetched from the cashback service, then polls every few seconds with the paraTmp
 * value that came with the code until the service reports a user behind it. onResume either
 * resumes that polling or requests the code, and handleAction parses both kinds of response.
 * getUserInfo schedules userInfoRunnable on mHandler, and the runnable sends the lookup. When a
 * user is found, polling stops, the user and open ids go into SessionApp, and OrderCommitActivity
 * opens. onPause cancels the pending lookup and clears the flag that lets new lookups be
 * scheduled.
 */
package cn.obsaren.fosun.ui.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.member.MemberInfoActivity;
import cn.obsaren.fosun.utils.DefaultImageLoaderListener;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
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

/**
 * @类名称: OrderScanActivity
 * @类描述: 二维码页面
 *
 */
public class OrderScanActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Request codes passed to netBehavior and matched again in handleAction.
     */
    private static final int WHAT_GET_QRCODE = 101;
    private static final int WHAT_GET_USER_ID = 102;

    private ImageView mQrcode;
    private Button mPrintBtn;
    private Button mJumpBtn;
    /**
     * Token from the QR code response; every lookup sends it, and the jump button passes it on.
     */
    private String paraTmp;
    /**
     * Set once a lookup returns a user; after that, onResume requests a new QR code instead of
     * resuming the lookup.
     */
    private boolean hasUserId = false;
    /**
     * Cleared in onPause and onDestroy so a response arriving in the background or after
     * destruction does not schedule another lookup; set again in onResume.
     */
    private boolean isGettingUserInfo = true;

    @Override
    protected void initWhat() {


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash_qrcode;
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
        ((TextView) findViewById(R.id.activity_header_tv_center)).setText("二维码");// 标题
        mQrcode = (ImageView) findViewById(R.id.qrcode);
        mPrintBtn = (Button) findViewById(R.id.print);
        mJumpBtn = (Button) findViewById(R.id.jump);
        mPrintBtn.setOnClickListener(this);
        mJumpBtn.setOnClickListener(this);

    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        switch (msg.what) {
            case WHAT_GET_QRCODE:

                try {
                    JSONObject obj = new JSONObject(result);
                    Log.e("test", "code --->" + result);
                    // Both responses use the same envelope: IsSuccess, with Data on success or
                    // Message on failure.
                    boolean isSuccess = obj.getBoolean("IsSuccess");
                    if (isSuccess) {

                        JSONObject data = obj.getJSONObject("Data");
                        // The image size is fixed only once loading completes: a square half the
                        // screen width, centered under line_1 with a 30 dp top margin. On a 1080
                        // px wide screen that is 540 by 540 px.
                        ImageLoaderUtil.displayImageByUrl(mQrcode, data.getString("imageUrl"), new DefaultImageLoaderListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);

                                int width = (int) (DensityUtil.getWidthInPx(OrderScanActivity.this) / 2.0f);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                params.addRule(RelativeLayout.BELOW, R.id.line_1);
                                params.topMargin = DensityUtil.dip2px(OrderScanActivity.this, 30);
                                mQrcode.setLayoutParams(params);
                                mQrcode.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        });
                        // paraTmp is saved and the first lookup is scheduled; from here,
                        // handleAction keeps rescheduling until a user is found.
                        paraTmp = data.getString("paraTmp");
                        getUserInfo();

                    } else {
                        // On failure no lookup is scheduled.
                        ToastUtil.showToast(this, obj.getString("Message"), ToastUtil.LENGTH_SHORT);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case WHAT_GET_USER_ID:
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean isSuccess = obj.getBoolean("IsSuccess");
                    if (isSuccess) {
                        JSONObject data = obj.getJSONObject("Data");
                        JSONObject content = data.getJSONObject("content");
                        // Status 0 means no user yet, so another lookup is queued unless the
                        // screen is paused. Any other status is taken as a found user.
                        if (content.getString("status").equals("0")) {
                            if (isGettingUserInfo)
                                getUserInfo();
                        } else {
                            hasUserId = true;
                            // Dropping everything pending on mHandler stops the polling before the
                            // app moves to the order screen.
                            mHandler.removeCallbacksAndMessages(null);
                            SessionApp.VipID = content.getString("userId");
                            SessionApp.openId = content.getString("openId");
                            Intent intent = new Intent(this, OrderCommitActivity.class);
                            // Forwards the caller's isFromShoppingCar flag, with false as the
                            // default.
                            intent.putExtra("isFromShoppingCar", getIntent().getBooleanExtra("isFromShoppingCar", false));
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    } else {
                        // A failed lookup, like a parse error, is not rescheduled, so polling
                        // halts until the next onResume.
                        ToastUtil.showToast(this, obj.getString("Message"), ToastUtil.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag alone cannot cancel a runnable that is already posted, so the pending lookup is
        // removed here too.
        mHandler.removeCallbacksAndMessages(null);
        isGettingUserInfo = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isGettingUserInfo = true;
        // When a QR code has no user yet, the lookup resumes; otherwise, on first show or after a
        // user was found, a QR code is requested. For example, on the first resume paraTmp is
        // empty, so the code is fetched; returning from the order screen with hasUserId true
        // fetches a fresh code.
        if (!StringUtils.isEmpty(paraTmp) && !hasUserId)
            getUserInfo();
        else {
            Map<String, Object> specialMap = new HashMap<String, Object>();
            specialMap.put("unitId", "");
            specialMap.put("VipDCode", "2");
            specialMap.put("UnitId", SessionApp.unitId);
            String json = URLUtils.getJSONBodyString(specialMap);
            String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("cashback_url"), "Product", "getDimensionalCode", json);

            // Without a network nothing is sent and no progress dialog appears.
            if (CommonUtils.isNetworkAvailable(this)) {
                DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
                netBehavior.startGet4String(url, WHAT_GET_QRCODE);
            }
        }

    }

    /**
     * 根据paraTmp查询用户信息
     */
    private void getUserInfo() {
        // Every lookup waits 3000 ms, which sets the polling interval. Only one lookup is pending.
        mHandler.removeCallbacks(userInfoRunnable);
        // While paused or destroyed, the removal above still runs, so nothing stays queued.
        if (isGettingUserInfo)
            mHandler.postDelayed(userInfoRunnable, 3000);
    }

    /**
     * Posted through mHandler, whose no-argument constructor binds it to the thread that creates
     * the activity. Unlike the QR request, this lookup nests paraTmp under a special key.
     */
    Runnable userInfoRunnable = new Runnable() {

        @Override
        public void run() {
            Map<String, Object> specialMap = new HashMap<String, Object>();
            specialMap.put("unitId", "");
            specialMap.put("paraTmp", paraTmp);
            Map<String, Object> paraspecialMap = new HashMap<String, Object>();
            paraspecialMap.put("special", specialMap);
            String json = URLUtils.getJSONBodyString(paraspecialMap);

            String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("cashback_url"), "Product", "getDimensionalCodeByVipInfo", json);

            // If the network is down, no request goes out and no response arrives to reschedule,
            // so polling stops until onResume.
            if (CommonUtils.isNetworkAvailable(getActivity()))
                netBehavior.startGet4String(url, WHAT_GET_USER_ID);
        }
    };

    private Handler mHandler = new Handler();

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.jump:
                Bundle bundle = new Bundle();
                // paraTmp is null here until a QR code response has arrived.
                bundle.putString("paraTmp", paraTmp);
                jumpActivityWithBundle(MemberInfoActivity.class, bundle);
                break;
            case R.id.activity_header_rl_left:
                terminate(v);
                break;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isGettingUserInfo = false;
    }
}
