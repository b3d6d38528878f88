/*
 * Shows a QR code fetched from the cashback service and then polls, one request every 3000 ms,
 * until a member is linked to that code, at which point it opens MemberServiceActivity. onResume
 * picks the path: with a paraTmp and no user yet it resumes polling; otherwise it requests a code
 * with WHAT_GET_QRCODE. The code reply loads the image, stores paraTmp and starts getUserInfo.
 * Each WHAT_GET_USER_ID reply with status "0" schedules the next poll, while any other status
 * saves openId and userId to SessionApp and jumps. mHandler holds at most one queued poll; onPause
 * and onBackPressed clear it, and userPollInFlight stops onResume from starting a second chain
 * while a reply is pending.
 */
package cn.obsaren.fosun.ui.cashback;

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

public class CashQrcodeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Fixed message codes, not drawn from nextWhat, since initWhat is empty; handleAction switches
	 * on them.
	 */
	private static final int WHAT_GET_QRCODE = 101;
	private static final int WHAT_GET_USER_ID = 102;
	private ImageView mQrcode;
	private Button mPrintBtn,mJumpBtn;
	private Handler mHandler = new Handler();
	/**
	 * Token from the QR reply. Every poll sends it, and it is passed on to MemberServiceActivity
	 * and UserScoreActivity. It is null until the first QR reply arrives.
	 */
	private String paraTmp;
	/**
	 * Checked only in onResume: once true, the next resume requests a fresh code instead of
	 * polling.
	 */
	private boolean hasUserId = false;
	/**
	 * True while a user poll request has been sent and its reply has not yet arrived.
	 */
	private boolean userPollInFlight = false;
	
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
		((TextView) this.findViewById(R.id.activity_header_tv_center))
		.setText("面对面服务");
		mQrcode = (ImageView) findViewById(R.id.qrcode);
		mPrintBtn = (Button)findViewById(R.id.print);
		mJumpBtn = (Button)findViewById(R.id.jump);
		mPrintBtn.setOnClickListener(this);
		mJumpBtn.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		// Runs for every message, including poll replies that never opened a dialog.
		DialogUtils.cancelProgressDialog();
		// Cleared before the null and JSON checks, so onResume can restart polling even after a
		// failed or unparsable reply.
		if(msg.what == WHAT_GET_USER_ID) userPollInFlight = false;
		String result = (String)msg.obj;
		Log.e("result -->", String.valueOf(result));
		// A null result schedules nothing further, so a failed poll ends the chain until the next
		// onResume.
		if(result != null)
		{
			switch (msg.what) {
			case WHAT_GET_QRCODE:
				try {
					JSONObject in = new JSONObject(result);
					if(in.getBoolean("IsSuccess")){
						JSONObject body = in.getJSONObject("Data");
						ImageLoaderUtil.displayImageByUrl(mQrcode,body.getString("imageUrl"), new DefaultImageLoaderListener(){
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								// The image is made a square half the screen width, for example
								// 540 by 540 px on a 1080 px screen, and FIT_XY stretches the
								// bitmap to fill it.
								int width = (int) (DensityUtil.getWidthInPx(CashQrcodeActivity.this) / 2f);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);  
								params.addRule(RelativeLayout.CENTER_HORIZONTAL);
								params.addRule(RelativeLayout.BELOW, R.id.line_1);
								params.topMargin = DensityUtil.dip2px(CashQrcodeActivity.this, 30f);
								mQrcode.setLayoutParams(params);
								mQrcode.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						});
						// Stored before getUserInfo because the queued runnable reads paraTmp when
						// it fires 3000 ms later.
						paraTmp = body.getString("paraTmp");
						getUserInfo();
					}else{
						ToastUtil.showToast(this, in.getString("Message"), ToastUtil.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case WHAT_GET_USER_ID:
				try {
					JSONObject in = new JSONObject(result);
					if(in.getBoolean("IsSuccess")){
						JSONObject body = in.getJSONObject("Data");
						JSONObject con = body.getJSONObject("content");
						// Only "0" keeps polling; any other status, not just one particular value,
						// is treated as a linked member.
						if(con.getString("status").equals("0")){
							getUserInfo();
						}else{
							hasUserId = true;
							// Drops any queued poll before leaving, so no request fires after the
							// jump.
							mHandler.removeCallbacksAndMessages(null);
							SessionApp.getInstance().openId = con.getString("openId");
							SessionApp.getInstance().VipID = con.getString("userId");
							Bundle bundle = new Bundle();
							bundle.putString("userId", con.getString("userId"));
							bundle.putString("paraTmp", paraTmp);
							jumpActivityWithBundle(MemberServiceActivity.class, bundle);
						}
					}else{
						// An unsuccessful reply only shows a toast and schedules no further poll.
						ToastUtil.showToast(this, in.getString("Message"), ToastUtil.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		//退出前关闭发送请求
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//退出前关闭发送请求
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Example: returning mid-poll with paraTmp set and hasUserId false resumes polling,
		// skipped if a reply is still pending; first launch or a return after a member was found
		// fetches a new code.
		if(!StringUtils.isEmpty(paraTmp) && !hasUserId)
		{
			if(!userPollInFlight) getUserInfo();
		}else{
			Map<String, Object> specialMap = new HashMap<String, Object>();
			// Unlike the poll, these parameters are sent at top level rather than nested under
			// "special".
			specialMap.put("unitId", "");
			String json = URLUtils.getJSONBodyString(specialMap);
			String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("cashback_url"), "Product",
					"getDimensionalCode", json);
			// With no network, neither the dialog nor the request starts, and nothing is retried.
			if (CommonUtils.isNetworkAvailable(this)) {
				DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle),
						false);
				netBehavior.startGet4String(url, WHAT_GET_QRCODE);
			}
		}
	}
	
	private void getUserInfo()
	{
		// Each call queues exactly one request after 3000 ms, replacing any still queued. The
		// response handler queues the next. If the network is down when it fires, the chain stops.
		mHandler.removeCallbacksAndMessages(null);
		// mHandler is created on the activity's thread, so run executes there, and it reads
		// paraTmp at fire time.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				Map<String, Object> specialMap = new HashMap<String, Object>();
				specialMap.put("unitId", "");
				specialMap.put("paraTmp", paraTmp);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("special", specialMap);
				String json = URLUtils.getJSONBodyString(parameters);
				String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("cashback_url"), "Product",
						"getDimensionalCodeByVipInfo", json);
				if (CommonUtils.isNetworkAvailable(getActivity())) {
					// Set only when a request is actually sent, so with no network the flag stays
					// false and onResume can retry.
					userPollInFlight = true;
					netBehavior.startGet4String(url, WHAT_GET_USER_ID);
				}
			}
			
		}, 3000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_rl_left:
			this.terminate(v);
			break;
		case R.id.jump:
			Bundle b = new Bundle();
			// Passes the current paraTmp, which is null if pressed before the first QR reply.
			b.putString("paraTmp", paraTmp);
			jumpActivityWithBundle(UserScoreActivity.class, b);
			break;
		default:
			break;
		}
	}
}
