/*
 * Order confirmation screen. It takes the items to commit from the session store, totals their
 * price and count, and fetches the customer's address list. The user picks home delivery to an
 * address or pickup at a store, plus a date, a time and invoice text. Network replies come back
 * through handleAction, routed by the request constants. Submitting posts the order; when that
 * succeeds a status request follows, and only its success removes the items from the session cart,
 * clears server cart rows for orders from the cart, opens the payment screen and closes this one.
 */
package cn.obsaren.fosun.ui.shopping;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.obsaren.fosun.adapter.ArrayListAdapter;
import cn.obsaren.fosun.entity.ConsigneeAddressEntity;
import cn.obsaren.fosun.entity.MallItemInfo;
import cn.obsaren.fosun.entity.StoreDetailInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.URLUtilsNew;
import cn.obsaren.fosun.ui.widget.ExpandedListView;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.PreferencesUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.ViewUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DateUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommitActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes. Network replies carry them in Message.what, and pickers return them as
	 * requestCode, so each one picks a branch in handleAction or onActivityResult.
	 */
	private static final int RESULT_COMMIT_ORDER = 101;
	/** 查询地址列表的标识 */
	private static final int ADDRESS_LIST_RESULT = 102;
	private static final int RESULT_DELETE_SHOPPING_CART = 103;
	private static final int RESULT_SET_ORDER_STATUS = 107;

	/** 获取地址信息并传到下个界面的标识 */
	private static final int RESULT_ADDRESS_SELECT = 201;

	/** 添加保存地址信息的标识 */
	private static final int RESULT_ADDRESS_ADD = 202;

	/** 店铺详情界面返回的标识 */
	private static final int RESULT_STORE_SELECT = 203;

	/** 添加保存一个SELECT_ADDRESS保存本地用户选择的地址id */
	private static String SELECT_ADDRESS = "SELECTED_ADDRESS";
	private static String UNLOGIN_SELECT_ADDRESS = "UNLOGIN_SELECTED_ADDRESS";
	private LinearLayout leftback;
	/* 控制已登录用户收货地址显示的 */

	private LinearLayout addressInfoLayout;

	/** 添加收货地址的布局 */
	private LinearLayout addressAddLayout;
	private TextView addressAddBtn;

	private boolean isLogined = false;
	private List<MallItemInfo> commodities = null;
	private TextView totalPriceView = null;
	private TextView totalNumView = null;
	private ExpandedListView lstCommodity = null;
	/**
	 * Running order total. It starts at 0 and only grows in initView, then is passed on to the
	 * payment screen, so it is right after a single pass over the items.
	 */
	double getTotalPrice = 0.00;
	String tel = "";
	String clientId = "";
	private TextView loginedNameView;
	private TextView loginedTelView;
	private TextView loginedAddressView;
	private RadioButton rbDistributionType1;
	private RadioButton rbDistributionType2;

	// 已登录界面选择收货地址和地址显示的布局条
	private LinearLayout addressLayout;
	/**
	 * Chosen delivery mode, sent with the order: 0 means none chosen, 1 means delivery to an
	 * address, 2 means pickup at a store.
	 */
	private int deliveryId = 0;
	// 已登录界面用户修改后的选择地址
	private ConsigneeAddressEntity defaultAddress = null;
	private List<ConsigneeAddressEntity> resultAddressList;
	/** 到店取货布局 **/
	private LinearLayout storeLayout;

	private EditText store_user_name, store_user_mobile;

	/**
	 * Store returned by the store picker. A cancelled picker leaves it null, and then the delivery
	 * mode is reset.
	 */
	private StoreDetailInfo selectStore = null;
	private LinearLayout date_view,time_view;
	private TextView timeTxt,dateTxt;
	/**
	 * The calendar, hour and minute are captured once in initData, and the picker dialogs open at
	 * these values, not at the last value picked.
	 */
	private Calendar calendar;
	private int hour;
	private int minute;
	private EditText edtInvoice;
	private TextView txtInvoice;
	private String orderId;
	private TextView selectStoreView;
	/**
	 * True only when the caller set the isFromShoppingCar extra. It decides whether the server
	 * cart rows are deleted after a successful commit.
	 */
	private boolean isFromShoppingCar;
	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shopping_cart;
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
		isFromShoppingCar = getIntent().getBooleanExtra("isFromShoppingCar", false);
		loadAddressData();
		commodities = (List<MallItemInfo>) SessionApp.getInstance_2().getByCustom("commitList");
		Log.e("test", "commodities--->" + commodities);
		if (commodities == null) {
			commodities = new ArrayList<MallItemInfo>();
		}
		calendar=Calendar.getInstance();
		hour=calendar.get(Calendar.HOUR_OF_DAY);
		minute=calendar.get(Calendar.MINUTE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLogined = true;
	}

	@Override
	protected void initView() {
		TextViewUtil.setText(this, R.id.public_title_center,
				"订单确认");
		ViewUtil.setViewVisibility(this, R.id.public_title_left_text,
				View.GONE);
		ViewUtil.setViewVisibility(this, R.id.public_title_right, View.GONE);
		leftback = (LinearLayout) findViewById(R.id.ll_left_back);
		leftback.setOnClickListener(this);

		rbDistributionType1 = (RadioButton) findViewById(R.id.rb_distribution_type1);
		rbDistributionType1.setOnClickListener(this);
		TextView ll_select_address = (TextView) findViewById(R.id.ll_select_address);
		ll_select_address.setOnClickListener(this);
		ViewUtil.setViewOnClickListener(this, R.id.img_select_address, this);
		addressLayout = (LinearLayout) findViewById(R.id.address_layout);
		addressLayout.setVisibility(View.GONE);

		addressAddLayout = (LinearLayout) findViewById(R.id.address_add_layout);
		addressAddBtn = (TextView) findViewById(R.id.address_add_btn);
		addressAddBtn.setOnClickListener(this);


		addressInfoLayout = (LinearLayout) findViewById(R.id.addressInfo_layout);
		addressInfoLayout.setOnClickListener(this);

		loginedNameView = (TextView) findViewById(R.id.user_name);
		loginedTelView = (TextView) findViewById(R.id.user_tel);
		loginedAddressView = (TextView) findViewById(R.id.user_address);

		rbDistributionType2 = (RadioButton) findViewById(R.id.rb_distribution_type2);
		rbDistributionType2.setOnClickListener(this);
		ViewUtil.setViewOnClickListener(this, R.id.tostore_layout, this);
		ViewUtil.setViewOnClickListener(this, R.id.store_info_layout, this);
		ViewUtil.setViewOnClickListener(this, R.id.img_select_store, this);

		store_user_name = (EditText) findViewById(R.id.store_user_name);
		store_user_mobile = (EditText) findViewById(R.id.store_user_mobile);

		storeLayout = (LinearLayout) findViewById(R.id.store_layout);
		storeLayout.setVisibility(View.GONE);

		selectStoreView = (TextView) findViewById(R.id.txt_store_name);

		totalPriceView = (TextView) findViewById(R.id.total_price);
		totalNumView = (TextView) findViewById(R.id.total_num);
		// 总数量个总价格
		int totalCount = 0;
		// For each item it uses the SKU sales price when a SKU is present and the preferential
		// price otherwise, times the item count.
		for (MallItemInfo info : commodities) {
			if (info.getSku()!=null) {
				getTotalPrice += info.getSku().getSalesPrice() * info.getCount();
			}else{
				getTotalPrice += info.getPreferentialPrice() * info.getCount();
			}
			// Rounds to two decimals after each item, so rounding compounds. For example, a price
			// of 3.333 times 3 gives 9.999, and Math.round(999.9) / 100.00 gives 10.0.
			getTotalPrice = Math.round(getTotalPrice * 100) / 100.00;
			totalCount += info.getCount();
		}
		totalPriceView.setText("￥" + StringUtil.fmtMicrometer(getTotalPrice + ""));
		TextView totalPriceTv = (TextView) findViewById(R.id.commit_price);
		totalPriceTv.setText("￥" + StringUtil.fmtMicrometer(getTotalPrice + ""));
		totalNumView.setText(String.valueOf(totalCount));

		// 查询商品列表
		lstCommodity = (ExpandedListView) findViewById(R.id.lst_commodity);
		lstCommodity
				.setAdapter(new ArrayListAdapter<MallItemInfo>(this,
						R.layout.shopping_cart_item, commodities) {
					// Fills one row with the image, name, "X count" and unit price. The price
					// follows the same SKU-or-preferential rule as the total, with "￥0.00" passed
					// to StringUtil.getString as the fallback.
					@Override
					public void fillView(ViewGroup parent, View convertView,
										 MallItemInfo obj, int index) {
						ImageView iv = (ImageView) convertView
								.findViewById(R.id.img_icon);
						ImageLoaderUtil.displayImageByUrl(iv,
								obj.getImageUrl());
						TextViewUtil.setText(convertView, R.id.txt_name,
								obj.getName());
						TextViewUtil.setText(convertView, R.id.txt_count, "X "
								+ obj.getCount());
						if (obj.getSku()!=null) {
							TextViewUtil
							.setText(convertView, R.id.txt_price,
									StringUtil.getString(
											"￥"
													+ StringUtil.fmtMicrometer(obj
															.getSku().getSalesPrice()
															+ ""),
											"￥0.00"));
						} else {
							TextViewUtil
							.setText(convertView, R.id.txt_price,
									StringUtil.getString("￥"
											+ StringUtil
													.fmtMicrometer(obj
															.getPreferentialPrice() + ""),
											"￥0.00"));
						}							
					}
				});
		ViewUtil.setViewOnClickListener(this, R.id.txt_order_commit, this);

		date_view = (LinearLayout) findViewById(R.id.date_view);
		time_view = (LinearLayout)findViewById(R.id.time_view);
		dateTxt = (TextView) findViewById(R.id.date_txt);
		timeTxt = (TextView) findViewById(R.id.time_txt);
		date_view.setOnClickListener(this);
		time_view.setOnClickListener(this);
		// From the parsed current time, indices 0–2 fill the date text and 4–5 fill the time text.
		// Index 3 is not used here.
		String[] date = DateUtils.parserDate3(DateUtils.parseDatelongYYYY_MM_DD_HH_MM_SS(new Date().getTime()));
		dateTxt.setText(date[0] + "-" + date[1] + "-" + date[2]);
		timeTxt.setText(date[4] + ":" + date[5]);

		txtInvoice  = (TextView) findViewById(R.id.txt_invoice);
		edtInvoice = (EditText) findViewById(R.id.edt_invoice);
		txtInvoice.setOnClickListener(this);
		// The invoice field switches between a display TextView and an EditText. Gaining focus
		// copies the shown text into the editor, and losing focus copies the edited text back, so
		// the TextView always holds the last entered value.
		edtInvoice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if(focused){//获取焦点
					edtInvoice.setVisibility(View.VISIBLE);
					txtInvoice.setVisibility(View.GONE);
					edtInvoice.setText(txtInvoice.getText());
				}else{//失去焦点
					txtInvoice.setVisibility(View.VISIBLE);
					edtInvoice.setVisibility(View.GONE);
					txtInvoice.setText(edtInvoice.getText());
				}
			}
		});
		// Simulates a click on the address option, so the screen opens in delivery mode 1 with the
		// address bar visible.
		ll_select_address.performClick();
	}

	/**加载收货地址列表数据**/
	private void loadAddressData() {
		// Builds the GET request from a server prefix plus a query for this customer's addresses.
		// The reply arrives in handleAction under ADDRESS_LIST_RESULT. With no network nothing is
		// sent, and defaultAddress stays null.
		String prefix = URLUtilsNew.getServerUrl("post_9016", "url_Data");
		String body = URLUtilsNew.getVipAddressList(SessionApp.getInstance_2().getCustomerId());
		if (CommonUtils.isNetworkAvailable(this)) {
			DialogUtils.showProgressDialog(this,
					getString(R.string.loadingTitle),
					false);
			netBehavior.startGet4String(prefix + body, ADDRESS_LIST_RESULT);
		}
	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	public void handleAction(Message msg) {
		// Every reply first dismisses whatever progress dialog is showing, whichever request it
		// answers.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		switch (msg.what) {
			// Committing takes two requests. A "200" here only creates the order; payment opens,
			// and an order from the cart clears the cart, after the status request below succeeds.
			case RESULT_COMMIT_ORDER:
				if (result != null) {
					Log.e("test", "COMMIT_ORDER--->" + result);
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						if ("200".equals(code)) {
							//修改订单状态,
							orderId = json.getJSONObject("content").getString("orderId");
							if(!StringUtils.isEmpty(orderId)){
								String prefix = URLUtilsNew.getServerUrl("post_9016", "url_vip");
								String body = URLUtilsNew.setOrderStatus(orderId,SessionApp.getInstance_2().getCustomerId());
								if (CommonUtils.isNetworkAvailable(this)) {
									DialogUtils.showProgressDialog(this,
											getString(R.string.loadingTitle),
											false);
									netBehavior.startGet4String(prefix + body, RESULT_SET_ORDER_STATUS);
								}
							}						
						} else {
							// Any code other than "200" shows the server's description text to the
							// user.
							ToastUtil.postShow(this,json.getString("description"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.postShow(this, "订单提交失败");
					}
				}
				break;
			case ADDRESS_LIST_RESULT:
				try {
					if(!StringUtils.isEmpty(result)){
						Gson gson = new Gson();
						JSONObject obj = new JSONObject(result);
						if ("200".equals(obj.getString("code"))) { // 请求成功

							String itemList = obj.getJSONObject("content")
									.getJSONArray("itemList").toString();
							if(!StringUtils.isEmpty(itemList)){
								resultAddressList = gson
										.fromJson(
												itemList,
												new TypeToken<List<ConsigneeAddressEntity>>() {
												}.getType());
								// An empty list falls to the else branch, which shows the
								// add-address prompt and clears the address texts.
								if (resultAddressList != null
										&& resultAddressList.size() > 0) {
									// A saved address id is matched exactly against the list. When
									// no id is saved, or it matches none and no address is set yet,
									// the first address becomes the default.
									String getSelectAddressID = PreferencesUtil
											.getString(
													this,
													SELECT_ADDRESS, "");
									if (!TextUtils
											.isEmpty(getSelectAddressID)) {
										for (int i = 0; i < resultAddressList
												.size(); i++) {
											if (getSelectAddressID
													.equals(resultAddressList
															.get(i)
															.getVipAddressID())) {
												defaultAddress = resultAddressList
														.get(i);
												break;
											}
										}
									} else {
										defaultAddress = resultAddressList
												.get(0);
									}
									if (defaultAddress == null) {
										defaultAddress = resultAddressList
												.get(0);
									}
									addressAddLayout
											.setVisibility(View.GONE);
									addressInfoLayout
											.setVisibility(View.VISIBLE);		
									setSelectAddressInfo();																
								} else {
									addressAddLayout
											.setVisibility(View.VISIBLE);
									addressInfoLayout
											.setVisibility(View.GONE);
									loginedNameView.setText("");
									loginedTelView.setText("");
									loginedAddressView.setText("");
								}
							}
						} else {
							// A non-"200" code also shows the add-address prompt and the server's
							// description.
							addressAddLayout
							.setVisibility(View.VISIBLE);
							addressInfoLayout
									.setVisibility(View.GONE);
							loginedNameView.setText("");
							loginedTelView.setText("");
							loginedAddressView.setText("");
							ToastUtil.postShow(getActivity(), obj.getString("description"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case RESULT_SET_ORDER_STATUS:
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// The status reply uses a different scheme from the commit reply: it
						// signals success with the ResultCode key equal to "0", not code "200".
						String code = json.getString("ResultCode");
						if("0".equals(code)){
							//删除库存订单存储
							removeCommitList();
							if (isFromShoppingCar) {
								cleanShoppingCar();
							}
							jumpToPayActivity();
							this.terminate(null);
						} else {
							ToastUtil.postShow(this, "订单提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.postShow(this, "订单提交失败");
					}
				}
				break;
		}
	}
	/**
	 * Needs defaultAddress to be non-null. It also prefills the pickup name and mobile fields, and
	 * joins province, city, district and street with spaces in the same format commitOrder sends.
	 */
	private void setSelectAddressInfo() {
		loginedNameView.setText(defaultAddress.getLinkMan());
		loginedTelView.setText(defaultAddress.getLinkTel());
		store_user_name.setText(defaultAddress.getLinkMan());
		store_user_mobile.setText(defaultAddress.getLinkTel());
		loginedAddressView.setText(defaultAddress
				.getProvince()
				+ " "
				+ defaultAddress.getCityName()
				+ " "
				+ defaultAddress
				.getDistrictName()
				+ " "
				+ defaultAddress
				.getAddress());
	}
	/**提交订单中，购物车，已成功提交的商品要删除**/
	private void removeCommitList() {
		// The session map groups cart lists by client id. Only the list under the first item's
		// client id is touched, and removeAll matches items through MallItemInfo.equals. Lists
		// under other keys stay unchanged.
		if(commodities!=null&&commodities.size()>0){
			String firstClientId = commodities.get(0).getClientID();
			Map<String, List<MallItemInfo>> hashMap = SessionApp.getInstance_2().getMerchandiseNumberMap();
			Set<Map.Entry<String, List<MallItemInfo>>> entrySet = hashMap.entrySet();
			Iterator<Map.Entry<String, List<MallItemInfo>>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, List<MallItemInfo>> entry = iterator.next();
				String key = entry.getKey();
				if(key.equals(firstClientId)){
					List<MallItemInfo> entryValue = entry.getValue();
					entryValue.removeAll(commodities);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Handles every clickable view. The two radio buttons and their row layouts set deliveryId
		// and swap the address and store panels.
		switch (view.getId()) {
			case R.id.rb_distribution_type1:
			case R.id.ll_select_address:
				rbDistributionType1.setChecked(true);
				rbDistributionType2.setChecked(false);
				deliveryId = 1;
				addressLayout.setVisibility(View.VISIBLE);
				storeLayout.setVisibility(View.GONE);
				break;
			case R.id.img_select_address:
			case R.id.addressInfo_layout:
			// The address list opens only in delivery mode 1, with the current address passed in
			// so it can be shown as selected.
			if (rbDistributionType1.isChecked()) {
				Intent intent2=new Intent();
				intent2.setClass(this,AddressListActivity.class);
				intent2.putExtra("defaultAddress", defaultAddress);
				intent2.putExtra("FromShoppingCommit", true);
				startActivityForResult(intent2, RESULT_ADDRESS_SELECT);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
			case R.id.address_add_btn:
			Intent intent = new Intent(this, AddressEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("address_type", 1);
			bundle.putBoolean("FromShoppingCommit", true);//判断是不是从结算中心添加地址进入的
			intent.putExtras(bundle);
			startActivityForResult(intent, RESULT_ADDRESS_ADD);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			case R.id.rb_distribution_type2:
			case R.id.tostore_layout:
				rbDistributionType1.setChecked(false);
				rbDistributionType2.setChecked(true);
				deliveryId = 2;
				addressLayout.setVisibility(View.GONE);
				storeLayout.setVisibility(View.VISIBLE);
				// Switching to pickup opens the store picker automatically only while no store
				// name is shown yet. Later changes go through the store row.
				if(TextUtils.isEmpty(selectStoreView.getText().toString())){
					Intent intent3 = new Intent(this, DeliveryStoreActivity.class);
					Bundle bundle3 = new Bundle();
					// The first item's client id is passed so the picker can list that client's
					// stores. An empty list passes an empty string.
					if(commodities.size()>0){
						bundle3.putString("clintId", commodities.get(0).getClientID());	
					}else{
						bundle3.putString("clintId","");	
					}
					intent3.putExtras(bundle3);
					startActivityForResult(intent3, RESULT_STORE_SELECT);
					overridePendingTransition(R.anim.push_left_in,  R.anim.push_left_out);
				}
				break;
			case R.id.img_select_store:
			case R.id.store_info_layout:
				if (rbDistributionType2.isChecked()) {
					Intent intent3 = new Intent(this, DeliveryStoreActivity.class);
					Bundle bundle3 = new Bundle();
					bundle3.putSerializable("StoreDetailInfo", selectStore);
					if(commodities.size()>0){
						bundle3.putString("clintId", commodities.get(0).getClientID());	
					}else{
						bundle3.putString("clintId","");	
					}
					intent3.putExtras(bundle3);
					startActivityForResult(intent3, RESULT_STORE_SELECT);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.date_view:				
				DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						// DatePicker months are zero-based, so 2 is shown as 3. The month and day
						// are not zero-padded.
						dateTxt.setText(year+"-"+(month+1)+"-"+day);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dpd.show();
				break;
			case R.id.time_view:
			
				TimePickerDialog tpd = new TimePickerDialog(this , new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int hour, int minute) {
						// Only the minute is padded: hour 9 and minute 5 give "9:05", while minute
						// 30 gives "9:30". The final true in the constructor selects 24-hour mode.
						if(minute<10){
							timeTxt.setText(hour+":"+"0"+minute);
						}else{
							timeTxt.setText(hour+":"+minute);
						}
					}
				}, hour, minute, true);
				tpd.show();
				break;
			case R.id.txt_invoice:
				txtInvoice.setVisibility(View.GONE);
				edtInvoice.setVisibility(View.VISIBLE);
				break;
			case R.id.txt_order_commit:
				// Both radios can be unchecked after a cancelled picker in onActivityResult, so
				// this check blocks the commit until a mode is chosen again.
				if (!rbDistributionType1.isChecked()&&
						!rbDistributionType2.isChecked()) {
					ToastUtil.show(this, "亲，请选择配送方式");
				} else {
					commitOrder();
				}
			break;
			case R.id.ll_left_back:
			terminate(view);
			break;
		}
	}

	/**提交订单**/
	public void commitOrder() {
		// An address is required for both delivery modes, since its text and phone go into every
		// order.
		if (defaultAddress==null) {
			ToastUtil.show(this, "亲，请先选择收货地址");
			return;
		}
		String postUrl = URLUtilsNew.getServerUrl("post_9016", "url_commit_order");
		String address = defaultAddress.getProvince()+" "+defaultAddress.getCityName()+" "+defaultAddress.getDistrictName()+" "+defaultAddress.getAddress();
		String phone = defaultAddress.getLinkTel();
		String pickupTimeStr = dateTxt.getText().toString()+" "+timeTxt.getText().toString();
		// Taken from the view that setSelectAddressInfo fills, so it holds the selected address's
		// contact name.
		String customerName = loginedNameView.getText().toString();
		String body = URLUtilsNew.setOrderInfo(deliveryId+"", SessionApp.getInstance_2().getCustomerId(), address, phone, customerName, commodities);
		List<NameValuePair> postParms = new ArrayList<NameValuePair>();
		// The whole order goes as one form field, ReqContent, URL-encoded as UTF-8. If the
		// encoding fails, only the stack trace is printed and no request is sent.
		postParms.add(new BasicNameValuePair("ReqContent", body));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParms, "UTF-8");
			netBehavior.startPost4String(postUrl + "?action=setOrderInfo", RESULT_COMMIT_ORDER, entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/** 清空购物车 **/
	private void cleanShoppingCar() {
		// Joins each item's cart id with a trailing comma and then drops the last character. For
		// example, ids 11 and 12 give "11,12," and then "11,12".
		String url = Configuration.getProperty("post_url");
		Map<String, Object> specialMap = new HashMap<String, Object>();
		// 组装商品id参数
		StringBuffer ShoppingCartIDStr = new StringBuffer();
		if (commodities != null && commodities.size() > 0) {
			for (MallItemInfo info : commodities) {
				ShoppingCartIDStr.append(info.getShoppingCarId() + ",");
			}
		}
		String str = ShoppingCartIDStr.substring(0,
				ShoppingCartIDStr.length() - 1);
		specialMap.put("ShoppingCartIDStr", str);
		String body = URLUtilsNew.creatBodyString("DeleteShoppingCart", "",
				specialMap, "GET");
		if (CommonUtils.isNetworkAvailable(this)) {
			// The reply code RESULT_DELETE_SHOPPING_CART has no branch in handleAction, so the
			// result of this request is not checked.
			netBehavior.startGet4String(url + body, RESULT_DELETE_SHOPPING_CART);
		}
	}
	/** 跳转支付方式 **/
	private void jumpToPayActivity() {
		// Passes tel, the first item's client id, the order id from the commit reply and the total
		// computed in initView to the payment selection screen.
		Bundle bundle = new Bundle();
		bundle.putString("tel", tel);
		clientId = commodities.get(0).getClientID();
		bundle.putString("clintId", clientId);
		bundle.putString("orderId", orderId);
		bundle.putDouble("totalPrice", getTotalPrice);
		Intent intent = new Intent(this, CommitSelectActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RESULT_ADDRESS_SELECT:
					// A null returned address shows the add-address prompt instead of the address
					// details.
					ConsigneeAddressEntity backAddress = (ConsigneeAddressEntity) data
							.getSerializableExtra("selectAddress");
					if (backAddress != null) {
						defaultAddress = backAddress;
						setSelectAddressInfo();
					} else {
						addressAddLayout.setVisibility(View.VISIBLE);
						addressInfoLayout.setVisibility(View.GONE);
					}
					break;
				case RESULT_ADDRESS_ADD:
					// The add-address screen returns the new address nested inside a Bundle stored
					// under the "bundle" extra, not as a direct extra.
					Bundle createAddressBundle = data
							.getBundleExtra("bundle");
					ConsigneeAddressEntity createAddress = (ConsigneeAddressEntity) createAddressBundle
							.getSerializable("createAddress");
					if (createAddress != null) {
						defaultAddress = createAddress;
						setSelectAddressInfo();
						addressAddLayout.setVisibility(View.GONE);
						addressInfoLayout.setVisibility(View.VISIBLE);
					} else {
						addressAddLayout.setVisibility(View.VISIBLE);
						addressInfoLayout.setVisibility(View.GONE);
					}
					break;
				case RESULT_STORE_SELECT:
					StoreDetailInfo storeDetailInfo = (StoreDetailInfo) data
							.getSerializableExtra("store");
					// The picked store's name fills txt_store_name, which later stops onClick from
					// opening the picker automatically.
					selectStore = storeDetailInfo;
					TextViewUtil.setText(this, R.id.txt_store_name, storeDetailInfo.getStoreName());
					addressLayout.setVisibility(View.GONE);
					storeLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}else if(resultCode==RESULT_CANCELED){
			switch (requestCode) {
				// When the address picker is cancelled with no address set, both radios are
				// unchecked and deliveryId returns to 0, so a commit asks for a mode again.
				case RESULT_ADDRESS_SELECT:
					if(defaultAddress==null){
						rbDistributionType1.setChecked(false);
						rbDistributionType2.setChecked(false);
						deliveryId = 0;
						addressLayout.setVisibility(View.GONE);
						storeLayout.setVisibility(View.GONE);
					}												
				break;
				case RESULT_STORE_SELECT:
					if(selectStore==null){
						rbDistributionType1.setChecked(false);
						rbDistributionType2.setChecked(false);
						deliveryId = 0;
						addressLayout.setVisibility(View.GONE);
						storeLayout.setVisibility(View.GONE);
					}
				break;
				default:
					break;
			}
		}
	}
}
