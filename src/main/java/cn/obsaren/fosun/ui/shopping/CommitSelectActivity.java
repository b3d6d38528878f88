/*
 * Activity that lets the user pick a payment method for an existing order and submit the payment.
 * initData reads the order id, phone and total from the intent and requests the payment-method
 * list (RESULT_PAY_LIST). handleAction fills the list and preselects the first entry. The confirm
 * button runs payOrder, which posts the order (RESULT_PAY), asks for a phone number first for
 * "CupVoice", or just closes for "payOnArrive". A successful RESULT_PAY either waits for a voice
 * call or opens PayScanActivity with a QR URL. Both then query the order status (RESULT_PAY_OK)
 * and show a success or failure dialog. payEntity, dataFromId, orderId and totalPrice are shared
 * across these steps.
 */
package cn.obsaren.fosun.ui.shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obsaren.fosun.adapter.PayAdapter;
import cn.obsaren.fosun.entity.AladinResultEntity;
import cn.obsaren.fosun.entity.MallItemInfo;
import cn.obsaren.fosun.entity.OrdersInfoEntity;
import cn.obsaren.fosun.entity.PayInfoEntity;
import cn.obsaren.fosun.entity.WapResultEntity;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.URLUtils;
import cn.obsaren.fosun.ui.product.URLUtilsNew;
import cn.obsaren.fosun.ui.tabhome.TabHomeActivity;
import cn.obsaren.fosun.utils.DataUtil;
import cn.obsaren.fosun.utils.DialogUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.ViewUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommitSelectActivity extends BaseActivity implements
		OnItemClickListener, OnClickListener {
	private final static Logger LOG = LoggerFactory
			.getLogger(CommitSelectActivity.class);

	/**
	 * These codes serve as the netBehavior message kinds that handleAction switches on. RESULT_PAY
	 * is also the startActivityForResult request code for PayScanActivity.
	 */
	private static final int RESULT_PAY = 102;
	private static final int RESULT_PAY_OK = 103;
	private static final int RESULT_PAY_LIST = 106;

	/**
	 * Only the two WX codes are tested here: they set dataFromId to 3, and every other code gives
	 * 2.
	 */
	private static final String CODE_WX_JS = "WXJS";
	private static final String CODE_WX_NATIVE = "WXNative";
	private static final String CODE_CASH = "Cash";
	private static final String CODE_ALIPAY_WAP = "AlipayWap";
	private static final String CODE_ALIPAY_OFFLINE = "AlipayOffline";
	private static final String CODE_GET_TO_PAY = "GetToPay";

	private ListView lstPays;
	private PayAdapter payAdapter;
	private List<PayInfoEntity> payList = new ArrayList<PayInfoEntity>();

	/**
	 * Holds the selected payment method, or null until the list arrives. payOrder reads it without
	 * a check, so onClick refuses to pay while payList is empty.
	 */
	private PayInfoEntity payEntity = null;
	private String orderId = "";
	private String tel = "";
	private double totalPrice = 0.0;
	private List<MallItemInfo> commodities = null;
	/**
	 * Stays -1 until a method is selected or the list loads; afterwards it is 3 or 2 and is passed
	 * to setPayOrder as-is.
	 */
	private int dataFromId = -1;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.commit_select_layout;
	}

	@Override
	protected int getTitleType() {
		return 0;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	/**
	 * Without extras the fields keep their defaults: empty strings and a total of 0.0.
	 */
	private void initIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			tel = StringUtil.getString(bundle.getString("tel"), "");
			orderId = StringUtil.getString(bundle.getString("orderId"), "");
			totalPrice = DataUtil.getDouble(bundle.getDouble("totalPrice"), 0.0);
		}
	}

	@Override
	protected void initData() {
		initIntent();
		// A missing "commitList" session entry becomes an empty list, so commodities is never null
		// after this.
		commodities = (List<MallItemInfo>) SessionApp.getInstance_2()
				.getByCustom("commitList");
		if (commodities == null) {
			commodities = new ArrayList<MallItemInfo>();
		}

		String url = URLUtilsNew.getServerUrl("post_9016", "url_order");
		String body = URLUtilsNew.getPaymentListBycId(SessionApp.getInstance_2()
				.getCustomerId());
		// The progress dialog opened here is closed at the top of handleAction when the list
		// response arrives.
		DialogUtils
				.showProgressDialog(this, getString(R.string.loadingTitle));
		netBehavior.startGet4String(url + body, RESULT_PAY_LIST);
	}

	@Override
	protected void initView() {
		TextViewUtil.setText(this, R.id.public_title_center, "订单支付");
		ViewUtil.setViewVisibility(this, R.id.public_title_left_text,
				View.GONE);
		ViewUtil.setViewVisibility(this, R.id.public_title_right, View.GONE);
		LinearLayout leftback = (LinearLayout) findViewById(R.id.ll_left_back);
		leftback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				terminate(v);
			}
		});
		ViewUtil.setViewOnClickListener(this, R.id.txt_order_commit, this);
		lstPays = (ListView) this.findViewById(R.id.lst_pays);
		payAdapter = new PayAdapter(this, payList);
		lstPays.setAdapter(payAdapter);
		lstPays.setOnItemClickListener(this);
		// A double concatenates in Java's default form, so 19.9 shows as "￥19.9" and 20 as
		// "￥20.0".
		TextViewUtil.setText(this, R.id.commit_price,
				StringUtil.getString("￥" + totalPrice));
		TextViewUtil.setText(this, R.id.txt_order_commit, "确认");
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// In touch mode nothing may hold the focus.
		if (this.getCurrentFocus() != null) {
			this.getCurrentFocus().clearFocus();
		}
		// The adapter is told the index first so that notifyDataSetChanged below redraws the new
		// selection.
		payAdapter.setIndex(position);
		payEntity = payAdapter.getItem(position);
		String typeName = payEntity.getPaymentTypeCode();
		if (CODE_WX_JS.equals(typeName) || CODE_WX_NATIVE.equals(typeName)) {
			dataFromId = 3;
		} else {
			dataFromId = 2;
		}
		payAdapter.notifyDataSetChanged();
		// The first row keeps the label "确认" (confirm); any other row changes it to "立即支付" (pay
		// now).
		if (position == 0) {
			TextViewUtil.setText(this, R.id.txt_order_commit, "确认");
		} else {
			TextViewUtil.setText(this, R.id.txt_order_commit, "立即支付");
		}
	}

	@Override
	public void handleAction(Message msg) {
		// Runs for every response, so any progress dialog is closed whichever request answered.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		switch (msg.what) {
		case RESULT_PAY_LIST:
			if (result != null) {
				try {
					Gson gson = new Gson();
					WapResultEntity<PayInfoEntity.PayListDataEntity> baseEntity = gson
							.fromJson(
									result,
									new TypeToken<WapResultEntity<PayInfoEntity.PayListDataEntity>>() {
									}.getType());
					String resultCode = baseEntity.getResultCode();
					// This service reports its result code as a string, unlike the integer code
					// parsed under RESULT_PAY_OK.
					if (StringUtil.equals("200", resultCode)) {
						PayInfoEntity.PayListDataEntity bean = baseEntity.getT();
						if (bean != null) {
							payList.clear();
							List<PayInfoEntity> paymentTypeList = bean
									.getPaymentTypeList();
							if (paymentTypeList != null
									&& paymentTypeList.size() > 0) {
								// Preselecting the first entry lets the user confirm without
								// tapping a row.
								payEntity = paymentTypeList.get(0);
							}
							payAdapter.appendToList(paymentTypeList);
						}
						// If the list is empty this throws. The catch below swallows it, leaving
						// dataFromId unchanged.
						String typeName = payList.get(0).getPaymentTypeCode();
						if (CODE_WX_JS.equals(typeName)
								|| CODE_WX_NATIVE.equals(typeName)) {
							dataFromId = 3;
						} else {
							dataFromId = 2;
						}

					} else {
						ToastUtil.postShow(CommitSelectActivity.this,
								baseEntity.getDescription());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case RESULT_PAY_OK:
			if (result != null) {
				try {
					Gson gson = new Gson();
					AladinResultEntity<OrdersInfoEntity> baseEntity = gson
							.fromJson(
									result,
									new TypeToken<AladinResultEntity<OrdersInfoEntity>>() {
									}.getType());
					int resultCode = baseEntity.getResultCode();
					// Only a 200 code with isPaid true returns early. A null response, another
					// code, an unpaid order or a parse error all end in the failure dialog.
					if (200 == resultCode) {
						OrdersInfoEntity bean = baseEntity.getT();
						if (bean.isIsPaid()) {
							showCommitSuccessDialog();
							return;
						}
					} else {
						ToastUtil.postShow(CommitSelectActivity.this,
								baseEntity.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			showCommitFailDialog();
			break;
		case RESULT_PAY:
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if ("200".equals(code)) {
						// Voice payment starts no screen here; the dialog's button closes it and
						// queries the order status, which comes back as RESULT_PAY_OK.
						if (payEntity.getPaymentTypeCode()
								.equals("CupVoice")) {
							DialogUtil
									.showAlert(
											this,
											"等待电话语音支付",
											"请等待语音电话",
											false,
											"关闭",
											"支付成功",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													String body = URLUtils
															.queryOrderStatus(orderId);
													netBehavior
															.startPost4StringSpecial(
																	Configuration
																			.getProperty("post_member_url"),
																	RESULT_PAY_OK,
																	body);

												}
											});
						} else {
							// getString throws JSONException when content or QrCodeUrl is absent,
							// which leads to the failure dialog.
							String url = json.getJSONObject("content")
									.getString("QrCodeUrl");
							Log.e("QrCodeUrl", url);
							// A JSON null comes back from getString as the text "null", so both
							// checks are needed. Without a URL the payment counts as done: the
							// user goes to the home tab and this screen closes.
							if (url != null && !"null".equals(url)) {
								Intent intent = new Intent(this,
										PayScanActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("orderId", orderId);
								startActivityForResult(intent, RESULT_PAY);
							} else {
								ToastUtil.show(getActivity(), "支付成功");
								jumpActivity(TabHomeActivity.class);
								terminate(new View(getActivity()));
							}
						}

					} else {
						// A non-200 code only shows the server description; no failure dialog is
						// offered. A null result in this case does nothing at all.
						ToastUtil.postShow(this, json.getString("description"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					showCommitFailDialog();
				}
			}
			break;
		default:
			break;
		}

	}

	private void showCommitSuccessDialog() {
		// The response can arrive after the user has left, and a dialog cannot be shown on a
		// finishing activity.
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alert_tip))
					.setMessage("支付成功")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	/**
	 * Builds the payment request from the customer id, the amount in cents, the order id, the
	 * selected payment type id and dataFromId; the remaining optional fields go blank.
	 */
	private void gotoPayOrder() {
		String paymentId = StringUtil.getString(payEntity.getPaymentTypeId(),
				"");
		String orderDesc = "人人销售移动生活";
		// Converts yuan to cents, rounded to the nearest cent: 19.9 * 100 is 1989.999... in floating
		// point.
		int amount = (int) Math.round(totalPrice * 100);
		String clientId = SessionApp.getInstance_2().getCustomerId();
		String unitId = "";
		String mobileNo = "";
		String returnUrl = "";
		String dynamicId = "";
		String dynamicIdType = "";
		String soundwave = "";
		String qrcode = "";
		String barcode = "";
		String body = URLUtils.setPayOrder(clientId, amount, orderId,
				paymentId, dataFromId, unitId, mobileNo, returnUrl, orderDesc,
				dynamicId, dynamicIdType, soundwave, qrcode, barcode);
		String url = URLUtils
				.setOrderDataUrl(Configuration.getProperty("post_root"));
		// The progress dialog appears only when startGetString4Wap reports that the request was
		// started.
		if (URLUtils.startGetString4Wap(netBehavior, url, body, RESULT_PAY)) {
			DialogUtils.showProgressDialog(getActivity(), "订单提交成功，准备支付...");
		}
	}

	/**
	 * Voice-payment variant: it sends the entered phone as mobileNo and a different description,
	 * and overwrites the dataFromId field with 2. A later retry through the no-argument method
	 * therefore also sends 2.
	 */
	private void gotoPayOrder(String tel) {
		String paymentId = StringUtil.getString(payEntity.getPaymentTypeId(),
				"");
		String orderDesc = "测试订单";
		int amount = (int) Math.round(totalPrice * 100);
		dataFromId = 2;
		String clientId = SessionApp.getInstance_2().getCustomerId();
		String unitId = "";
		String mobileNo = tel;
		String returnUrl = "";
		String dynamicId = "";
		String dynamicIdType = "";
		String soundwave = "";
		String qrcode = "";
		String barcode = "";
		String body = URLUtils.setPayOrder(clientId, amount, orderId,
				paymentId, dataFromId, unitId, mobileNo, returnUrl, orderDesc,
				dynamicId, dynamicIdType, soundwave, qrcode, barcode);
		String url = URLUtils
				.setOrderDataUrl(Configuration.getProperty("post_root"));
		if (URLUtils.startGetString4Wap(netBehavior, url, body, RESULT_PAY)) {
			DialogUtils.showProgressDialog(getActivity(), "订单提交成功，准备支付...");
		}
	}

	/**
	 * Dispatches on the selected method's code and always returns false; onClick ignores the
	 * result.
	 */
	private boolean payOrder() {
		if (payEntity.getPaymentTypeCode().equals("CupVoice")) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// The dialog starts with the phone number from the intent. The local tel read on
			// confirm shadows the field, so the field is never updated.
			View dialogView = inflater.inflate(R.layout.view_input_tel, null);
			final EditText telView = (EditText) dialogView
					.findViewById(R.id.edt_tel);
			telView.setText(tel);
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()
							&& CommitSelectActivity.this.getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(telView.getWindowToken(), 0);
					}
					String tel = telView.getText().toString().trim();
					if (payEntity.getPaymentTypeCode().equals("CupVoice")
							&& StringUtils.isEmpty(tel)) {
						ToastUtil.show(CommitSelectActivity.this,
								"亲，语音支付必须输入电话号码");
					} else {
						gotoPayOrder(tel);
					}
				}
			};
			DialogUtils.showDialog(this, "确定", clickListener, null, "请输入",
					dialogView);
		} else if (payEntity.getPaymentTypeCode().equals("payOnArrive")) {
			// Pay on arrival closes the screen without sending any payment request.
			terminate(null);
		} else {
			gotoPayOrder();
		}

		return false;
	}

	/**
	 * "是" retries through the no-argument gotoPayOrder whatever method is selected, so no phone
	 * number is sent. "否" only closes the dialog.
	 */
	public void showCommitFailDialog() {
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alert_tip))
					.setMessage("支付失败，是否重新支付")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									gotoPayOrder();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_order_commit:
			// Stops payOrder from reading payEntity before any payment method has loaded.
			if (payList == null || payList.size() == 0) {
				ToastUtil.show(this, "暂无支付方式");
				return;
			}
			payOrder();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from PayScanActivity triggers the status query; a cancelled scan
		// screen leaves this screen as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_PAY:
				// The status reply is handled under RESULT_PAY_OK, which shows the success dialog
				// or offers a retry.
				String body = URLUtils.queryOrderStatus(orderId);
				netBehavior.startPost4StringSpecial(
						Configuration.getProperty("post_member_url"),
						RESULT_PAY_OK, body);
				break;

			default:
				break;
			}
		}
	}
}
