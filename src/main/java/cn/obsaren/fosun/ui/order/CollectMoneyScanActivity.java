/*
 * Shows a payment QR code and polls the server until a member is tied to it, then opens
 * CollectMoneyActivity with that member's id. onResume requests the code under WHAT_GET_QRCODE,
 * unless a paraTmp is already held with no user found, in which case it only resumes polling. The
 * QR reply shows the image, stores paraTmp and starts polling: getUserInfo posts userInfoPoller
 * after 3000 ms, and each WHAT_GET_USER_ID reply either ends the loop on a found user or schedules
 * the next poll. The flags isPaused, hasUserId and isGettingUserInfo decide whether polling
 * continues, and onPause clears any pending poll.
 */
package cn.obsaren.fosun.ui.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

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

public class CollectMoneyScanActivity extends BaseActivity implements View.OnClickListener {
	
	private static final int WHAT_GET_QRCODE = 101;
	private static final int WHAT_GET_USER_ID = 102;
	
	private ImageView mQrcode;
	private ImageButton image_arrow;
	private SlidingDrawer mDrawer;
	private EditText edit_phone;
	private Button btn_phone_login;
	/**
	 * Set by the drawer listeners: true while the drawer is open, false once it closes.
	 */
	private Boolean flag = false;
	private String paraTmp;
	/**
	 * Once true, the next onResume requests a fresh QR code instead of polling for the old one.
	 */
	private boolean hasUserId = false;
	private boolean isPaused = false;
	/**
	 * Cleared in onDestroy so that a reply arriving after destruction does not schedule another
	 * poll.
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
		((TextView)findViewById(R.id.activity_header_tv_center)).setText("当面收款");
		mQrcode = (ImageView) findViewById(R.id.qrcode);
		image_arrow = (ImageButton) findViewById(R.id.handle);
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		btn_phone_login = (Button) findViewById(R.id.btn_phone_login);
		btn_phone_login.setOnClickListener(this);
		//根据手机打开抽屉事件
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				flag = true;
				image_arrow.setImageResource(R.drawable.down);
			}
		});
		//根据手机关闭抽屉事件
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				flag = false;
				image_arrow.setImageResource(R.drawable.up);
			}
		});
	}

	@Override
	protected void afterViewInit() {
		
	}

	private Handler mHandler = new Handler();
	
	@Override
	public void handleAction(Message msg) {
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		// A null reply returns early, after the dialog is closed. For a poll reply this ends the
		// loop, because no next poll is scheduled until onResume.
		if(result == null) return ;
		switch (msg.what) {
		case WHAT_GET_QRCODE:
			try {
				JSONObject obj = new JSONObject(result);
				Log.e("test", "code --->" + result);
				if(obj.getBoolean("IsSuccess")){
					JSONObject dataObj = obj.getJSONObject("Data");
					ImageLoaderUtil.displayImageByUrl(mQrcode, dataObj.getString("imageUrl"),new DefaultImageLoaderListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// The QR view is made a square half the screen width, so a 1080 px
							// wide screen gives 540 x 540. It sits below line_1 with a 30 dp top
							// margin, and FIT_XY stretches the image to fill it.
							int mWidthInPx = (int) (DensityUtil.getWidthInPx(CollectMoneyScanActivity.this) / 2.0F);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(mWidthInPx, mWidthInPx);
							layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
							layoutParams1.addRule(RelativeLayout.BELOW,R.id.line_1);
							layoutParams1.topMargin = DensityUtil.dip2px(CollectMoneyScanActivity.this, 30.0F);
							mQrcode.setLayoutParams(layoutParams1);
							mQrcode.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					});
					// paraTmp is what identifies this code in each poll request.
					paraTmp = dataObj.getString("paraTmp");
					// Reset so that a pause and resume keep polling for this new code.
					hasUserId = false;
					//开始轮询获取用户数据
					getUserInfo();
				}else{
					ToastUtil.showToast(this,obj.getString("Message"),Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case WHAT_GET_USER_ID:
			try {
				JSONObject obj = new JSONObject(result);
				if(obj.getBoolean("IsSuccess")){
					JSONObject dataObj = obj.getJSONObject("Data");
					JSONObject contentObj = dataObj.getJSONObject("content");
					// Any status other than "0" counts as a user found. On "0", another poll is
					// scheduled while the activity is alive and not paused.
					if(contentObj == null || !(contentObj.getString("status")).equals("0")){
						hasUserId = true;
						// Drops any poll still pending, so none fires after the member is found.
						mHandler.removeCallbacksAndMessages(null);
						// The found ids are written into static SessionApp fields before leaving
						// this screen.
						SessionApp.VipID = contentObj.getString("userId");
						SessionApp.openId = contentObj.getString("openId");
						Intent intent = new Intent(this, CollectMoneyActivity.class);
	                    intent.putExtra("userId", contentObj.getString("userId"));
	                    startActivity(intent);
	                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}else{
						//获取用户信息
						if(isGettingUserInfo)getUserInfo();
					}
				}else{
					ToastUtil.showToast(this,obj.getString("Message"),Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Removes the pending poll. isPaused also makes getUserInfo ignore replies that arrive
        // while paused.
        mHandler.removeCallbacksAndMessages(null);
    } 

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears any pending poll on back press as well as in onPause.
        mHandler.removeCallbacksAndMessages(null);
    }   
    
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// Returning from CollectMoneyActivity (hasUserId true) loads a new code. Resuming after a
		// pause mid-poll (paraTmp set, no user yet) only restarts polling. The first launch
		// (paraTmp null) loads a code.
		if(!StringUtils.isEmpty(paraTmp) && hasUserId == false){
			getUserInfo();
		}else{
			Map<String, Object> special = new HashMap<String, Object>();
			special.put("unitId", "");
			special.put("VipDCode", "2");
			special.put("UnitId", SessionApp.unitId);
			String body = URLUtils.getJSONBodyString(special);          
			String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("cashback_url"),
					"Product", "getDimensionalCode", body);
			if (CommonUtils.isNetworkAvailable(this)) {
				DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
				netBehavior.startGet4String(url, WHAT_GET_QRCODE);
			}
		}
	}
	
	private void getUserInfo(){
		// Schedules a single poll 3000 ms from now, unless paused (onResume starts it again). Each
		// reply schedules the next one.
		if(isPaused) return;
		// Removing first keeps at most one poll pending, even when onResume and a reply both call
		// this.
		mHandler.removeCallbacks(userInfoPoller);
		mHandler.postDelayed(userInfoPoller, 3000);
	}
	
	Runnable userInfoPoller = new Runnable() {
		@Override
		public void run() {
			Map<String, Object> special = new HashMap<String, Object>();
			special.put("unitId", "");
			special.put("paraTmp", paraTmp);
			Map<String, Object> body = new HashMap<String, Object>();
			// Here the parameters are nested under a "special" key, whereas the QR request sends
			// its map as the body directly.
			body.put("special", special);
			String json = URLUtils.getJSONBodyString(body);          
			String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("cashback_url"),
					"Product", "getDimensionalCodeByVipInfo", json);
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				netBehavior.startGet4String(url, WHAT_GET_USER_ID);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_rl_left:
			terminate(v);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replies that arrive after this point no longer schedule a poll, because the poll branch
		// checks this flag.
		isGettingUserInfo = false;
	}
}
