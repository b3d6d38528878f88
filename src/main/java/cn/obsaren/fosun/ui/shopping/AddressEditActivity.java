/*
 * Screen for adding or editing a consignee address. It prefills the form from a
 * ConsigneeAddressEntity passed in the extras, loads the province, city and district lists from
 * the server, and submits the entered address. Each request goes out through netBehavior with a
 * message code, and its response comes back to handleAction under that code. The region lists load
 * as a chain: provinces first, then the cities of the first province, then the districts of the
 * first city. Each list is cached in a field and handed to the selection dialog if it already
 * exists. The city ID chosen in that dialog is what the save request sends.
 */
package cn.obsaren.fosun.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.fosun.entity.CityInfo;
import cn.obsaren.fosun.entity.ConsigneeAddressEntity;
import cn.obsaren.fosun.entity.DistrictInfo;
import cn.obsaren.fosun.entity.ProvinceInfo;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.URLUtilsNew;
import cn.obsaren.fosun.ui.widget.AddressSelectDialog;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressEditActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes passed to netBehavior and matched in handleAction; each one tells which
	 * response a message carries.
	 */
	private static final int ADDRESS_EDIT_RESULT = 0x1001;
	private static final int PROVINCES_GET_RESULT = 0x1002;
	private static final int CITIES_GET_RESULT = 0x1003;
	private static final int DISTRICTS_GET_RESULT = 0x1004;
	private static final Logger LOG = LoggerFactory
			.getLogger(AddressListActivity.class);

	/**
	 * Shows the chosen region as "province city district ". checkIsInput treats non-empty text
	 * here as proof that a region was picked.
	 */
	private TextView addressText;
	// 选中的地区: [0]城市编号, [1]省, [2]市, [3]区县
	private String[] addressInfo = new String[4];
	private AddressSelectDialog mAddressSelectDialog;
	/**
	 * Address passed in by the caller. Its vipAddressID is sent with the save request, and for
	 * type 2 it is copied into the result entity.
	 */
	private ConsigneeAddressEntity bean;
	/**
	 * Entity built from the form at submit time. It is returned to the caller in the result bundle
	 * when fromShoppingCommit is set.
	 */
	private ConsigneeAddressEntity addressEntity;
	/**
	 * 1 means add and 2 means edit, as the success toasts and createConsigneeAddressEntity treat
	 * them. It stays -1 when no extras arrive and becomes 0 if the extras lack "address_type";
	 * then no toast is shown and the entity's ID is left unset.
	 */
	private int type = -1;

	private EditText peopleName;
	private EditText peopleTel;
	private EditText postalCode;
	private EditText addressDetail;

	// 刚修改的地址Id(只在修改地址时用到)
	private String vipAddressID;

	/**
	 * Each list is replaced whole on every response. The chain only loads the cities of the first
	 * province and the districts of the first city.
	 */
	private List<ProvinceInfo> provinceList;
	private List<CityInfo> cityList;
	private List<DistrictInfo> districtList;

	// 保存城市编号
	private String cityId;

	// 是否是订单页面过来的
	private boolean fromShoppingCommit;

	@Override
	protected void initWhat() {

	}

	private void initIntent() {

		// All values are optional. With no extras the form starts empty and type stays -1, and a
		// missing boolean reads as false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			bean = (ConsigneeAddressEntity) bundle
					.getSerializable("ConsigneeAddressEntity");
			if (bean != null) {
				vipAddressID = bean.getVipAddressID();
			}
			type = bundle.getInt("address_type");
			fromShoppingCommit = bundle.getBoolean("FromShoppingCommit");
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.address_add_layout;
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
		// initIntent runs first, so bean, type and fromShoppingCommit are set before the province
		// request starts the region chain.
		initIntent();
		getProvinces();
	}

	/**
	 * 无需传递参数.获取总的省列表
	 */
	private void getProvinces() {
		
		String url = URLUtilsNew.getServerUrl("post_9016", "url_Data");
		String param = URLUtilsNew.getProvince(
				SessionApp.getInstance_2().getCustomerId());
		// With no network the request is skipped without notice, so the lists stay null and are
		// passed as null to the selection dialog.
		if (CommonUtils.isNetworkAvailable(this)) {

			netBehavior.startGet4String(url + param, PROVINCES_GET_RESULT);
		}

	}

	/**
	 * 根据省份获取城市
	 * 
	 * @param province
	 * @param hasDailog
	 */
	public void getCityByProvince(String province, boolean hasDailog) {

		String url = URLUtilsNew.getServerUrl("post_9016", "url_Data");
		String param = URLUtilsNew.getCityByProvince(province,
				SessionApp.getInstance_2().getCustomerId());
		if (CommonUtils.isNetworkAvailable(this)) {

			// The chained calls from handleAction pass false, so they show no progress dialog.
			// Every response handler cancels the dialog in its finally block.
			if (hasDailog) {
				DialogUtils.showProgressDialog(this,
						getString(R.string.loadingTitle));
			}

			netBehavior.startGet4String(url + param, CITIES_GET_RESULT);
		}

	}

	/**
	 * 根据编号获取地区列表
	 * 
	 * @param districtId
	 * @param hasDailog
	 */
	public void getDistrictsByDistricID(String districtId, boolean hasDailog) {

		String url = URLUtilsNew.getServerUrl("post_9016", "url_Data");
		String param = URLUtilsNew.getDistrictsByDistricID(districtId,
				SessionApp.getInstance_2().getCustomerId());
		if (CommonUtils.isNetworkAvailable(this)) {

			if (hasDailog) {
				DialogUtils.showProgressDialog(this,
						getString(R.string.loadingTitle));
			}

			// The reply arrives as DISTRICTS_GET_RESULT, and nothing further is chained from it.
			netBehavior.startGet4String(url + param, DISTRICTS_GET_RESULT);
		}

	}

	@Override
	protected void initView() {
		TextViewUtil.setText(this, R.id.public_title_center, "增加收货地址");
		findViewById(R.id.public_title_right).setVisibility(View.GONE);
		LinearLayout ll_left_back = (LinearLayout) findViewById(R.id.ll_left_back);
		ll_left_back.setOnClickListener(this);
		findViewById(R.id.public_title_right).setOnClickListener(this);

		addressText = (TextView) findViewById(R.id.txt_select_1);
		addressText.setOnClickListener(this);
		findViewById(R.id.address_input_ok).setOnClickListener(this);

		peopleName = (EditText) findViewById(R.id.address_people_name);
		peopleTel = (EditText) findViewById(R.id.address_people_tel);
		postalCode = (EditText) findViewById(R.id.address_postal_code);
		addressDetail = (EditText) findViewById(R.id.address_detail);

		// Edit mode prefills the form from bean, including cityId, so saving without reopening the
		// dialog sends the original city ID.
		if (bean != null) {
			peopleName.setText(bean.getLinkMan());
			peopleTel.setText(bean.getLinkTel());
			addressDetail.setText(bean.getAddress());
			addressInfo[0] = bean.getCityID();
			addressInfo[1] = bean.getProvince();
			addressInfo[2] = bean.getCityName();
			addressInfo[3] = bean.getDistrictName();
			cityId = bean.getCityID();
			// The trailing space matches the format that the dialog's onOk writes, e.g. "P C D ".
			addressText.setText(addressInfo[1] + " " + addressInfo[2] + " "
					+ addressInfo[3] + " ");
		}

	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	public void handleAction(Message msg) {

		// Each case parses the JSON body, treats code "200" as success and otherwise toasts the
		// server's description. A missing key or bad JSON throws and is logged, and the finally
		// block still closes the progress dialog.
		switch (msg.what) {

		// 添加地址结果集的回调信息
		case ADDRESS_EDIT_RESULT:

			try {

				String responseStr = (String) msg.obj;
				if (!StringUtils.isEmpty(responseStr)) {

					JSONObject jsonObject = new JSONObject(responseStr);
					String success = jsonObject.getString("code");
					// On success the caller gets RESULT_OK. Only an order-page caller also gets
					// the new entity, stored as "createAddress" inside a Bundle put under
					// "bundle".
					if ("200".equals(success)) {
						if (type == 1) {

							ToastUtil.postShow(this.getActivity(), "增加成功");
						} else if (type == 2) {
							ToastUtil.postShow(this.getActivity(), "修改成功");
						}

						if (fromShoppingCommit) {

							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("createAddress",
									addressEntity);
							intent.putExtra("bundle", mBundle);
							setResult(RESULT_OK, intent);

						} else {

							setResult(RESULT_OK);
						}
						terminate(null);
					} else {
						ToastUtil.postShow(this.getActivity(),
								jsonObject.getString("description"));
					}
				}
			} catch (Exception e) {
				LOG.error("网络响应：", e);
			} finally {
				DialogUtils.cancelProgressDialog();
			}
			break;

		case PROVINCES_GET_RESULT:
			try {
				String responseStr = (String) msg.obj;
				if (!StringUtils.isEmpty(responseStr)) {
					Gson gson = new Gson();
					JSONObject jsonObject = new JSONObject(responseStr);
					String success = jsonObject.getString("code");
					if ("200".equals(success)) {
						// Provinces and cities sit under content as named arrays, while the
						// districts reply is the content array itself.
						String provinces = jsonObject.getJSONObject("content")
								.getJSONArray("provinceList").toString();
						if (provinces != null) {
							provinceList = gson.fromJson(provinces,
									new TypeToken<List<ProvinceInfo>>() {
									}.getType());
							// A dialog built before this response gets the provinces now.
							if (mAddressSelectDialog != null) {
								mAddressSelectDialog.setProvinceList(provinceList);
							}
							// Chains to the cities of the first province without a dialog. An
							// empty province list throws here and is caught and logged, so no
							// cities are loaded.
							getCityByProvince(provinceList.get(0).getProvince(),false);
							Log.e("test", "provinces--->" + provinceList);
						}
					} else {
						ToastUtil.postShow(this.getActivity(),
								jsonObject.getString("description"));
					}
				}
			} catch (Exception e) {
				LOG.error("网络响应：", e);
			} finally {
				DialogUtils.cancelProgressDialog();
			}
			break;

		case CITIES_GET_RESULT:
			try {
				String responseStr = (String) msg.obj;
				if (!StringUtils.isEmpty(responseStr)) {
					Gson gson = new Gson();
					JSONObject jsonObject = new JSONObject(responseStr);
					String success = jsonObject.getString("code");
					if ("200".equals(success)) {
						String cities = jsonObject.getJSONObject("content")
								.getJSONArray("cityList").toString();
						if (cities != null) {
							cityList = gson.fromJson(cities,
									new TypeToken<List<CityInfo>>() {
									}.getType());
							Log.e("test", "cities--->" + cityList);
							// Requests the districts of the first city before the dialog gets the
							// city list. As with provinces, an empty list ends the chain in the
							// catch block.
							getDistrictsByDistricID(cityList.get(0).getCityId(),false);
							if (mAddressSelectDialog != null) {
								mAddressSelectDialog.setCityList(cityList);
							}
						}
					} else {
						ToastUtil.postShow(this.getActivity(),
								jsonObject.getString("description"));
					}
				}
			} catch (Exception e) {
				LOG.error("网络响应：", e);
			} finally {
				DialogUtils.cancelProgressDialog();
			}
			break;

		case DISTRICTS_GET_RESULT:
			try {
				String responseStr = (String) msg.obj;
				if (!StringUtils.isEmpty(responseStr)) {
					Gson gson = new Gson();
					JSONObject jsonObject = new JSONObject(responseStr);
					String success = jsonObject.getString("code");
					if ("200".equals(success)) {
						// content is read directly as an array here, unlike in the province and
						// city replies.
						String ds = jsonObject.getJSONArray("content").toString();
						Log.e("test", "ds--->" + ds);
						if (ds != null) {
							districtList = gson.fromJson(ds,
									new TypeToken<List<DistrictInfo>>() {
									}.getType());
							Log.e("test", "districts--->" + districtList);
							if (mAddressSelectDialog != null) {
								mAddressSelectDialog
										.setDistrictList(districtList);
							}
						}
					} else {
						ToastUtil.postShow(this.getActivity(),
								jsonObject.getString("description"));
					}
				}
			} catch (Exception e) {
				LOG.error("网络响应：", e);
			} finally {
				DialogUtils.cancelProgressDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_left_back:
		case R.id.public_title_right:
			// An order-page caller gets RESULT_CANCELED explicitly before the screen closes.
			if ( fromShoppingCommit) {
				setResult(RESULT_CANCELED);
			}
			this.terminate(v);
			break;

		case R.id.txt_select_1:

			// The dialog is created once and reused. Any list whose response has not arrived yet
			// is passed as null and handed on when it arrives.
			if (mAddressSelectDialog == null) {
				mAddressSelectDialog = new AddressSelectDialog(this,
						R.style.noTitleDialog,
						new AddressSelectDialog.OnAddrSeclectListener() {

							@Override
							public void onOk(String[] str) {
								// The dialog's array replaces addressInfo in the same layout, [0]
								// city ID through [3] district, and str[0] becomes the city ID
								// sent on save.
								addressInfo =str;
								addressText.setText(str[1] + " " + str[2] + " "
										+ str[3] + " ");
								cityId = str[0];
							}
						}, cityList, districtList, provinceList);
			}
			mAddressSelectDialog.show();
			break;

		case R.id.address_input_ok:
			// Nothing is sent unless every required field passes.
			if (checkIsInput()) {
				controlAddress();
			}

			break;
		}
	}

	/**
	 * Returns false at the first missing value, checking name, phone, region text, then detail.
	 * Each EditText is focused when it is the one missing, and the postal code is not checked.
	 */
	private boolean checkIsInput() {
		if (TextUtils.isEmpty(peopleName.getText())) {
			ToastUtil.show(this, "亲，请输入收货人名称");
			peopleName.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(peopleTel.getText())) {
			ToastUtil.show(this, "亲，请输入收货人手机号");
			peopleTel.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(addressText.getText())) {
			ToastUtil.show(this, "亲，请选择收货人省市县");
			return false;
		} else if (TextUtils.isEmpty(addressDetail.getText())) {
			ToastUtil.show(this, "亲，请输入收货人详细地址");
			addressDetail.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 添加收货地址的逻辑
	 */
	private void controlAddress() {

		addressEntity = createConsigneeAddressEntity();
		String url = URLUtilsNew.getServerUrl("post_9016", "url_Data");
		// The request uses the trimmed name, phone and detail, the cityId field, and vipAddressID
		// from the incoming bean, which is null when no bean was passed.
		String param = URLUtilsNew.setVipAddress(addressEntity.getLinkMan(),addressEntity.getLinkTel(),cityId,addressEntity.getAddress(),
				SessionApp.getInstance_2().getCustomerId(), vipAddressID);
		if (CommonUtils.isNetworkAvailable(this)) {

			DialogUtils.showProgressDialog(this.getActivity(), "正在处理中");

			// The reply comes back as ADDRESS_EDIT_RESULT, whose handler closes this progress
			// dialog.
			netBehavior.startGet4String(url + param, ADDRESS_EDIT_RESULT);
		}

	}

	/**
	 * Builds a new entity from the trimmed form values and addressInfo, with isDefault always 0.
	 * The local bean hides the field, so this.bean is the incoming address, and type 2 needs it to
	 * supply the ID.
	 */
	private ConsigneeAddressEntity createConsigneeAddressEntity() {

		final ConsigneeAddressEntity bean = new ConsigneeAddressEntity();

		bean.setLinkMan(peopleName.getText().toString().trim());
		bean.setLinkTel(peopleTel.getText().toString().trim());
		bean.setAddress(addressDetail.getText().toString().trim());

		if (addressInfo != null) {
			bean.setCityID(addressInfo[0]);
			bean.setProvince(addressInfo[1]);
			bean.setCityName(addressInfo[2]);
			bean.setDistrictName(addressInfo[3]);
		}

		bean.setIsDefault(0);

		if (type == 1) {
			// 新增收货地址
			bean.setVipAddressID(null);
		} else if (type == 2) {
			// 修改地址
			bean.setVipAddressID(this.bean.getVipAddressID());
		}

		return bean;
	}

}
