/*
 * Shows one coupon's details, fetched by the id passed in the intent, and lets the user redeem it.
 * initData assigns two message codes and starts the detail GET. handleAction gets the reply
 * string, parses it with Gson, and either renders it through refView or, after a successful use
 * request, fetches the details again. refView sets the status text, the button's look and
 * clickability, the date range and the image. A tap on the use button calls useCoupon, which sends
 * the second request.
 */
package cn.obsaren.fosun.ui.coupon;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CouponDetailEntity;
import cn.obsaren.customer.entity.CouponJsonEntity;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * These codes are assigned at runtime in initData rather than being constants, so handleAction
	 * compares them with if/else. Being static, they are reassigned by each new instance.
	 */
	private static int WHAT_RESULT_COUPONDETAIL;
	private static int WHAT_RESULT_USECOUPON;
	
	private CouponDetailEntity couponDetail;
	
	private String couponId;
	
	private TextView button_use;
	private TextView coupon_status;
	private TextView coupon_name;
	private TextView coupon_username;
	private TextView coupon_time;
	private ImageView coupon_image;
	/**
	 * Ensures the layout listener that resizes the image is added only on the first render, since
	 * refView runs again after each successful use.
	 */
	private boolean imageSized;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_coupon_detail;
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
	protected void initWhat() {

	}

	@Override
	protected void initData() {
		// Must run before getConponDetail, which tags its request with this code.
		WHAT_RESULT_COUPONDETAIL = baseBehavior.nextWhat();
		WHAT_RESULT_USECOUPON = baseBehavior.nextWhat();
		
		couponId = this.getIntent().getStringExtra("CouponID");
		getConponDetail();
	}

	private void getConponDetail() {
		String couponUrl = Configuration.getProperty("coupon_url");
		String urlStr = URLUtils.couponDetailUrlJSON(couponId);
		// The progress dialog appears only if startGet4String reports the request started;
		// handleAction cancels it on any reply.
		if(netBehavior.startGet4String(couponUrl+urlStr, WHAT_RESULT_COUPONDETAIL))
		{
			DialogUtils.showProgressDialog(this, "正在加载数据...");
		}
	}

	@Override
	protected void initView() {
		this.findViewById(R.id.image_left_button).setOnClickListener(this);
		((TextView) this.findViewById(R.id.activity_header_tv_center)).setText("优惠券");
		button_use = (TextView) this.findViewById(R.id.but_coupon_use);
		coupon_status = (TextView) this.findViewById(R.id.coupon_status);
		coupon_name = (TextView) this.findViewById(R.id.coupon_Name);
		coupon_username = (TextView) this.findViewById(R.id.coupon_userName);
		coupon_time = (TextView) this.findViewById(R.id.coupon_time);
		coupon_image = (ImageView) this.findViewById(R.id.coupon_image);
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		// Dismisses the dialog for both reply kinds before the code is checked.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (msg.what == WHAT_RESULT_COUPONDETAIL) {
			try {
				Gson gson=new Gson();
				// A parse exception lands in the catch and shows the same load-failure toast as a
				// null result.
				CouponJsonEntity resultEntity = gson.fromJson(result, new TypeToken<CouponJsonEntity>(){}.getType());
				if(resultEntity!=null){
					if("200".equals(resultEntity.resultCode)){
						couponDetail=resultEntity.couponDetail;
						refView();
					}
				}else {
					ToastUtil.showToast(this, "数据加载失败", ToastUtil.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "数据加载失败", ToastUtil.LENGTH_SHORT);
			}

		}else if(msg.what==WHAT_RESULT_USECOUPON){
			try {
				Gson gson=new Gson();
				CouponJsonEntity resultEntity = gson.fromJson(result, new TypeToken<CouponJsonEntity>(){}.getType());
				if(resultEntity!=null){
					if("200".equals(resultEntity.resultCode)){
						ToastUtil.showToast(this, resultEntity.message, ToastUtil.LENGTH_SHORT);
						// Fetches the details again so refView redraws with the coupon's new
						// status.
						getConponDetail();
					}else {
						ToastUtil.showToast(this, resultEntity.message, ToastUtil.LENGTH_SHORT);
					}
				}else {
					ToastUtil.showToast(this, "数据加载失败", ToastUtil.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "数据加载失败", ToastUtil.LENGTH_SHORT);
			}
		}

	}
	
	private void refView(){
		// A coupon is usable only when isexpired is "0" and status is 0. In the else branch the
		// status-1 text is set after the expired text, so a coupon that is both expired and used
		// shows the used label.
		if("0".equals(couponDetail.isexpired)&&couponDetail.status==0){
			Drawable drawableCanUse=getResources().getDrawable(R.drawable.coupon_status_canuse);
			drawableCanUse.setBounds(0, 0, drawableCanUse.getMinimumWidth(), drawableCanUse.getMinimumHeight());
			coupon_status.setCompoundDrawables(drawableCanUse, null, null, null);
			coupon_status.setText("可用");
			button_use.setBackground(getResources().getDrawable(R.drawable.coupon_canuse_buttonbackground));
			// The use button's listener is registered only here, so the button does nothing until
			// a usable coupon has rendered.
			button_use.setClickable(true);
			button_use.setOnClickListener(this);
		}else {
			Drawable drawableCanUse=getResources().getDrawable(R.drawable.coupon_status_nouse);
			drawableCanUse.setBounds(0, 0, drawableCanUse.getMinimumWidth(), drawableCanUse.getMinimumHeight());
			coupon_status.setCompoundDrawables(drawableCanUse, null, null, null);
			button_use.setBackground(getResources().getDrawable(R.drawable.coupon_nouse_buttonbackground));
			button_use.setClickable(false);
			if("1".equals(couponDetail.isexpired)){
				coupon_status.setText("已过期");
			}
			if(couponDetail.status==1){
				coupon_status.setText("已使用");
			}
		}
		// keep only the date part before the "T"
		String dzBegin=couponDetail.beginDate;
		// For a value shaped like "YYYY-MM-DDThh:mm:ss", indexOf gives 10 and substring keeps the
		// first 10 characters.
		int dzBeginL=dzBegin.indexOf("T");
		dzBegin=dzBegin.substring(0, dzBeginL);
		
		String dzEand=couponDetail.endDate;
		int dzEndL=dzEand.indexOf("T");
		dzEand=dzEand.substring(0, dzEndL);
		
		// Concatenating with an empty string turns a null description into the text "null".
		coupon_name.setText(couponDetail.couponDesc+"");
		coupon_username.setText(couponDetail.vipName);
		coupon_time.setText(dzBegin+"——"+dzEand);

		ImageManager.from(this).displayImage(coupon_image,couponDetail.qRUrl, R.drawable.default_user);
		if(imageSized){
			return;
		}
		imageSized=true;
		// once laid out, make the image a centered square of 80% of its height
		final ViewTreeObserver vto = coupon_image.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coupon_image.getLayoutParams();  
		        params.addRule(RelativeLayout.CENTER_IN_PARENT);  
		        // For example, a height of 300 px gives a 240 by 240 square centred in the
		        // RelativeLayout parent.
		        int h=(int) (coupon_image.getHeight()*0.8);
		        params.width = h;  
				params.height = h;  
				coupon_image.setLayoutParams(params);
				// Removing the listener after the first pass keeps each following layout pass from
				// shrinking the image by another 20 percent.
				vto.removeOnGlobalLayoutListener(this);
			}
		});
	}
	
	private void useCoupon(){
		String couponUrl = Configuration.getProperty("coupon_url");
		// Uses the couponID from the loaded details; this is reachable only after a detail reply,
		// because the listener is set in refView.
		String urlStr = URLUtils.useConponUrl(couponDetail.couponID);
		if(netBehavior.startGet4String(couponUrl+urlStr, WHAT_RESULT_USECOUPON))
		{
			DialogUtils.showProgressDialog(this, "正在使用优惠券...");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left_button:
			finish();
			break;
		case R.id.but_coupon_use:
			// With no break here, control falls into default, which only breaks.
			useCoupon();
		default:
			break;
		}
	}
	
}
