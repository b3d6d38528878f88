/*
 * Shows a payment QR code for an order and polls the server every three seconds until the order
 * reports paid. afterViewInit either encodes the passed URL into a QR bitmap itself, when it
 * starts with "weixin", or downloads it as an image. It then starts polling by running the shared
 * runnable once. Each run sends an isOrderPaid request, whose reply reaches handleAction under
 * WHAT_GET_ORDER_STATUS. A Status of "1", while isGettingUserInfo is still true, clears the flag,
 * drops pending polls and opens the home tab. onPause stops the loop and onResume restarts it, but
 * only while the flag is still true.
 */
package cn.obsaren.fosun.ui.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.tabhome.TabHomeActivity;
import cn.obsaren.fosun.utils.DefaultImageLoaderListener;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.QrCodeUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayScanActivity extends BaseActivity implements View.OnClickListener {

	// result 返回的内容标识
	private static final int	WHAT_GET_ORDER_STATUS	= 102;
	/**
	 * Stays true until a paid reply is handled or the activity is destroyed. It lets the success
	 * branch run at most once and decides whether onResume restarts polling.
	 */
	private boolean				isGettingUserInfo		= true;
	/**
	 * From the "url" extra. It is either a scheme string that is encoded locally into a QR bitmap
	 * or an image address to download.
	 */
	private String				url;
	private ImageView			mQrcode;
	private Button				mPrintBtn;
	private Button				mJumpBtn;

	private String				orderId;
	private String				clientId;
	/**
	 * Created during construction on the main thread, so the runnable and every delayed post run
	 * there. Scheduling and cancelling both go through this one handler.
	 */
	private Handler				mHandler				= new Handler();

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
		// With no extras, url, orderId and clientId all stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			orderId = bundle.getString("orderId");
			clientId = bundle.getString("clientId");
		}
	}

	@Override
	protected void initView() {
		findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_header_tv_center)).setText("扫码支付");
		((TextView) findViewById(R.id.qrcode_hint)).setText("付款金额");
		mQrcode = (ImageView) findViewById(R.id.qrcode);
		mPrintBtn = (Button) findViewById(R.id.print);
		mJumpBtn = (Button) findViewById(R.id.jump);
		mPrintBtn.setOnClickListener(this);
		mJumpBtn.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		// 等于weixin，即直接为扫码连接，直接进行转换，微信url识别
		if (url.startsWith("weixin")) {
			// If no bitmap is produced, the ImageView keeps whatever the layout gave it, but
			// polling still starts.
			Bitmap mbitmap = QrCodeUtil.Create2DCode(url);
			if (mbitmap != null) {
				mQrcode.setImageBitmap(mbitmap);
			}
			// Runs the runnable synchronously, which sends the first request at once and queues
			// the next run in three seconds.
			getOrderInfo();
		} else {
			// 通过服务器加载图片
			ImageLoaderUtil.displayImageByUrl(mQrcode, url, new DefaultImageLoaderListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// A square half the screen width, e.g. a 1080 px wide screen gives 540 x 540.
					// It is applied only after the image has loaded, and FIT_XY stretches the
					// image to fill it.
					int w = (int) ((float) DensityUtil.getWidthInPx(PayScanActivity.this) / 2);
					// 设置宽高
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp.addRule(RelativeLayout.BELOW, R.id.line_1);
					lp.topMargin = DensityUtil.dip2px(PayScanActivity.this, 30);
					mQrcode.setLayoutParams(lp);
					mQrcode.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			});
			getOrderInfo();
		}
	}

	@Override
	public void handleAction(Message msg) {
		DialogUtils.cancelProgressDialog();
		final String result = (String) msg.obj;
		JSONObject jsonObject;
		switch (msg.what) {
		case WHAT_GET_ORDER_STATUS:
			try {
				jsonObject = new JSONObject(result);
				if ("200".equals(jsonObject.getString("code"))) { // 请求成功，检查支付状态
					JSONObject obj = jsonObject.getJSONObject("content");
					String status = obj.getString("Status");
					// The status is compared as the string "1". Any other value leaves polling
					// running.
					if (status.equals("1") && isGettingUserInfo) {
						isGettingUserInfo = false;
						ToastUtil.showToast(this, "支付成功，即将关闭页面", ToastUtil.LENGTH_LONG);
						// Removes the queued runnable so no request follows the success.
						mHandler.removeCallbacksAndMessages(null);
						Intent intent = new Intent(this, TabHomeActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}

				} else { // 请求失败，提示错误描述
					// A failure reply without "description" throws JSONException, which is only
					// printed. In both cases the next poll still comes.
					String msgError = jsonObject.getString("description");
					ToastUtil.showToast(this, msgError, ToastUtil.LENGTH_SHORT);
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
		// Empties the handler queue, so no poll is sent while the screen is not in front.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isGettingUserInfo) {
			// On first start, afterViewInit has already queued one run. Removing it before posting
			// leaves exactly one pending run, not two.
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, 3000);
		}
	}

	/** 轮询订单支付状态 */
	private void getOrderInfo() {
		runnable.run();
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			specialMap.put("orderId", orderId);
			specialMap.put("action", "isOrderPaid");
			String postData = URLUtils.getPayJSONBodyString(specialMap);

			// This local url shadows the QR field. It is built afresh on each run from the
			// "shopping_url" property.
			String url = URLUtils.createCSGetURLJSON(Configuration.getProperty("shopping_url"),
					"isOrderPaid", postData);

			// Without a network only the request is skipped.
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				netBehavior.startGet4String(url, WHAT_GET_ORDER_STATUS);
			}

			// Rescheduled whatever the network state or response. onPause stops the loop until
			// onResume restarts it; only a paid status ends it.
			mHandler.postDelayed(runnable, 3000);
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
		// After this, a late paid reply no longer takes the success branch.
		isGettingUserInfo = false;
	}

}
