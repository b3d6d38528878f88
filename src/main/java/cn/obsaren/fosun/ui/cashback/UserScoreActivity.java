/*
 * Runs a checkout screen for one member, or for a visitor with no member id. It loads the member's
 * details, takes a typed amount, an optional coupon and an optional account-balance deduction, and
 * keeps the amount due up to date on screen. The fields comFee, couponFee and accountFee are
 * shared by the listeners and combined only in getNeedPay. Confirming starts a chain of network
 * calls whose replies all arrive in handleAction: create an order, then set its status, then open
 * the payment screen with the order id and amount due.
 */
package cn.obsaren.fosun.ui.cashback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.fosun.entity.CouponInfo;
import cn.obsaren.fosun.entity.MemberInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.URLUtilsNew;
import cn.obsaren.fosun.ui.shopping.CommitSelectActivity;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.fosun.utils.ViewUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户填写积分制
 */
public class UserScoreActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes that route network replies in handleAction. RESULT_SET_ORDER_STATUS and
	 * RESULT_COMMIT_ORDER are used as reply codes here, not as activity result codes.
	 * REQUET_SELECT_TICKET is the request code for the coupon picker.
	 */
	private final static int WHAT_GET_USER_INFO = 101;
	private final static int WHAT_SUBMIT_FEE = 102;
	private final static int REQUET_SELECT_TICKET = 0x103;
	private final static int RESULT_SET_ORDER_STATUS = 0x10;
	private final static int RESULT_COMMIT_ORDER = 0x11;
	private ImageView mUserAvatar;
	private TextView mUserName, mUserBalance, mUserScore,mDecodeId;
	private View mUserView,mNoMemberView;
	private EditText mConsumeFee;
	private TextView mConsumeTicket;
	private Button mConfirmBtn;
	private CheckBox mUserAccount;
	private String memberId;
	private String dcodeId;
	private MemberInfo memberInfo;
	private CouponInfo ticket;
	/**
	 * comFee, couponFee and accountFee start at 0, so the amount due is 0 until the fee is typed
	 * and a coupon or balance is applied.
	 */
	double comFee = 0;
	private String orderId;
	double couponFee = 0;
	double accountFee = 0;

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_score;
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
		// Both extras are optional. A missing userId leaves memberId null, and afterViewInit then
		// hides the member panel instead of loading it.
		Intent data = getIntent();
		if (data.hasExtra("userId")) {
			memberId = data.getStringExtra("userId");
		}
		if (data.hasExtra("paraTmp")) {
			dcodeId = data.getStringExtra("paraTmp");
		}
	}

	@Override
	protected void initView() {
		View backView = findViewById(R.id.activity_header_rl_left);
		backView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.activity_header_tv_center);
		titleView.setText("结算与返利");

		mUserView = findViewById(R.id.user_score_layout);
		mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserBalance = (TextView) findViewById(R.id.user_balance);
		mUserScore = (TextView) findViewById(R.id.user_score);
		mConsumeFee = (EditText) findViewById(R.id.consume_fee);
		mConsumeTicket = (TextView) findViewById(R.id.consume_ticket);
		mUserAccount = (CheckBox) findViewById(R.id.account_balance);
		mConfirmBtn = (Button) findViewById(R.id.user_score_confirm);

		mConsumeTicket.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

		mNoMemberView = findViewById(R.id.no_member_layout);
		mDecodeId = (TextView) findViewById(R.id.decode_id);
		
		// Each edit that leaves text in the field is parsed and the amount due is redrawn. An
		// emptied field is skipped, so comFee keeps its last parsed value until confirm reads the
		// field again.
		mConsumeFee.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0){
					try {
						comFee = Double.valueOf(s.toString());
						setText(R.id.need_pay, R.string.user_need_pay, getNeedPay());
					} catch (NumberFormatException e) {
						// Partial input such as "." is not a number yet; keep the last value.
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		
		mUserAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(memberInfo != null){
					// Checking the box deducts the whole balance and unchecking it deducts
					// nothing. With no member loaded, accountFee is left unchanged but the amount
					// due is still redrawn.
					accountFee = isChecked ? Double.valueOf(memberInfo.getBalance()) : 0;
				}
				
				setText(R.id.need_pay, R.string.user_need_pay, getNeedPay());
			}
		});
		
	}

	// 获取隐含应付金额，用户最终支付金额
	private double getNeedPay() {
		// For example, fee 100, coupon 20 and balance 30 gives 50. A fee of 40 with the same
		// deductions gives -10, which is clamped to 0, so the amount due is never negative.
		double needPay = comFee - couponFee - accountFee;
		
		needPay = needPay > 0 ? needPay : 0;
		
		Log.e("needPay", needPay + "");
		return needPay;
	}

	@Override
	protected void afterViewInit() {
		// With a member id, the member's details are fetched. Without one, only the member panel
		// is hidden.
		if (StringUtils.isEmpty(memberId)) {
			mUserView.setVisibility(View.GONE);
		} else {
			getMemberInfo();
		}
	}

	private void getMemberInfo() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("MemberID", memberId);

		// The member id is packed into a JSON body and then wrapped into a GET URL for
		// VIP.Login.GetMemberInfo. With no network, no request is sent and no progress dialog
		// appears, so the screen simply stays unfilled.
		String url = URLUtils.getJSONBodyString(specialMap);
		url = URLUtils.createCSGetURLJSON(
				Configuration.getProperty("cashback_url_2"),
				"Product", "VIP.Login.GetMemberInfo", url);
		Log.e("test", "getMemberInfo url--->" + url);
		if (CommonUtils.isNetworkAvailable(this)) {
			DialogUtils.showProgressDialog(this,
					getString(R.string.loadingTitle), false);
			netBehavior.startGet4String(url, WHAT_GET_USER_INFO);
		}

	}

	@Override
	public void handleAction(Message msg) {
		// The progress dialog is dismissed for every reply, including the order replies that never
		// showed one.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		switch (msg.what) {
			case WHAT_GET_USER_INFO:
				try {
					// The expected reply is IsSuccess plus Data.MemberInfo. A parse failure or a
					// missing key ends in the generic failure toast, and memberInfo keeps whatever
					// value it had before.
					JSONObject obj = new JSONObject(result);
					if (obj.getBoolean("IsSuccess")) {
						JSONObject content = obj.getJSONObject("Data")
								.getJSONObject("MemberInfo");
						memberInfo = new Gson().fromJson(content.toString(),
								MemberInfo.class);
						setMemberInfo();
					} else {
						ToastUtil.showToast(this, obj.getString("Message"),
								Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(this, "获取会员信息失败", Toast.LENGTH_SHORT);
				}
				break;
	
			case WHAT_SUBMIT_FEE:
				// After a submit, the fee field is cleared and the button is relabelled. A visitor
				// sees the no-member panel with the code from the intent; a member's details are
				// fetched again to show the new balance and score.
				mConsumeFee.setText("");
				mConfirmBtn.setText("完成");
				if (memberInfo == null) {
					mNoMemberView.setVisibility(View.VISIBLE);
					mDecodeId.setText(dcodeId);
				} else {
					getMemberInfo();
				}
				break;
			
			case RESULT_COMMIT_ORDER:
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("ResultCode");
						// ResultCode is compared as the string "0". The returned OrderID is kept
						// in the field so jumpToPayActivity can pass it on once the status call
						// succeeds.
						if ("0".equals(code)) {
							JSONObject jsonData = json.getJSONObject("Data");
							orderId = jsonData.getString("OrderID");
							if (!StringUtils.isEmpty(orderId)) {
								String url = URLUtilsNew.getServerUrl("post_9016", "url_vip");
								String vars = URLUtilsNew.setOrderStatus(orderId, SessionApp.getInstance_2().getCustomerId());
								netBehavior.startGet4String(url + vars, RESULT_SET_ORDER_STATUS);
							}
	
						} else {
							ToastUtil.showToast(this, json.getString("Message"), ToastUtil.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showToast(this, "订单提交失败", ToastUtil.LENGTH_SHORT);
					}
				}
	
				break;
			
			case RESULT_SET_ORDER_STATUS:
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("ResultCode");
						// Only code "0" opens the payment screen. Any other code, or a malformed
						// reply, leaves the user on this screen with no message.
						if ("0".equals(code)) {
							jumpToPayActivity();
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

	private void setMemberInfo() {
		// Fills the member panel from memberInfo and sets the coupon and balance labels. The
		// amount due is reset to "0.00" even if a fee is already typed.
		if (!StringUtils.isEmpty(memberInfo.getImageUrl())) {
			ImageLoaderUtil.displayImageByUrl(mUserAvatar,
					memberInfo.getImageUrl());
		}

		mUserName.setText(memberInfo.getVipName());
		mUserBalance.setText(String.valueOf(memberInfo.getBalance()));
		mUserScore.setText(String.valueOf(memberInfo.getIntegration()));

		setText(R.id.consume_ticket, R.string.user_coupon,
				memberInfo.getCouponsCount());
		setText(R.id.account_balance, R.string.user_account,
				memberInfo.getBalance());
		setText(R.id.need_pay, R.string.user_need_pay, "0.00");

	}

	// 支付跳转页面
	private void jumpToPayActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		// totalPrice is recomputed from the current fields when the status reply arrives. It is
		// not taken from the value sent with the order.
		bundle.putDouble("totalPrice", getNeedPay());
		Intent intent = new Intent(this, CommitSelectActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 设置资源文件替换
	 */
	private void setText(int id, int textId, Object param) {
		// With a real resource id, the string's %1$s placeholder is replaced by param and the
		// result is rendered as HTML. A string without that placeholder is shown as it is, and
		// param is ignored. With textId -1, param is shown as plain text, or "--" when param is
		// null.
		String text = "--";

		if (-1 != textId) {
			String text2 = getString(textId);
			if (!TextUtils.isEmpty(text2) && text2.contains("%1$s")) {
				text2 = super.stringReplace(textId, param);
			}

			TextView view = (TextView) ViewUtil.findViewById(this, id);
			view.setText(Html.fromHtml(text2));
		} else {
			if (param == null) {
				TextViewUtil.setText(this, id, text);
			} else {
				TextViewUtil.setText(this, id, String.valueOf(param));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_rl_left:
			terminate(v);
			break;
		
		case R.id.consume_ticket:
			// With no member data or no coupons, only a notice is shown and the selection screen never opens.
			if(memberInfo == null || memberInfo.getCouponsCount() == 0){
				new AlertDialog.Builder(this)
				.setMessage("您没有优惠券").setPositiveButton(R.string.sureTitle, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
				return;
			}
			// Both the coupon list and the current selection are passed, so the picker can mark
			// the chosen coupon. Its answer comes back in onActivityResult.
			Bundle bundle = new Bundle();
			bundle.putSerializable("tickets", memberInfo.getCouponList());
			bundle.putSerializable("ticket", ticket);
			jumpActivityWithBundleForResult(SelectTicketActivity.class,
					bundle, REQUET_SELECT_TICKET);
			break;
		
		case R.id.user_score_confirm:
			if (mConsumeFee.getText() == null
					|| mConsumeFee.getText().toString().trim().equals("")) {
				ToastUtil.showToast(getActivity(), "请输入金额", Toast.LENGTH_SHORT);
				return;
			}
			// The fee is read again from the field so the order uses what is on screen now. A
			// blank, zero or unreadable amount such as "." is rejected before any request is sent.
			try {
				comFee = Double.valueOf(mConsumeFee.getText().toString().trim());
			} catch (NumberFormatException e) {
				comFee = 0;
			}

			if (comFee == 0) {
				ToastUtil.showToast(getActivity(), "请输入金额", Toast.LENGTH_SHORT);
				return;
			}

			String url = URLUtilsNew.getServerUrl("post_9016", "invented_order");
			// The order amount is the amount due after coupon and balance, turned into text by
			// concatenation. For example, 50.0 is sent as "50.0". The reply is handled under
			// RESULT_COMMIT_ORDER.
			String vars = URLUtilsNew.setInventedOrderInfo(getNeedPay() + "");
			netBehavior.startGet4String(url + vars, RESULT_COMMIT_ORDER);

			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted pick updates the screen. A null ticket in the result keeps the previous
		// coupon and its couponFee.
		if(resultCode == RESULT_OK && requestCode == REQUET_SELECT_TICKET){
			ticket = (CouponInfo) data.getSerializableExtra("ticket");
			if(ticket != null){
				mConsumeTicket.setText(ticket.couponDesc);
				couponFee = ticket.couponAmount;
				setText(R.id.need_pay, R.string.user_need_pay, getNeedPay());
			}
		}
	}
	
	/**
	 * 触摸屏幕隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An activity's onTouchEvent is called only for touches no view consumed, so tapping empty
		// space hides the keyboard of whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
