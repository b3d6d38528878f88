/*
 * Lists the customer's saved consignee addresses and lets the user pick one; when opened from the
 * order page it returns the pick as "selectAddress". The list reloads from the server on every
 * onResume and after any child screen returns RESULT_OK. handleAction parses the reply into the
 * adapter and restores the selected and default rows from IDs saved in preferences. Adding opens
 * AddressEditActivity in add mode, and delete replies go to the adapter, which keeps the selection
 * index that the buttons and the back key read.
 */
package cn.obsaren.fosun.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.fosun.adapter.AddressAdapter;
import cn.obsaren.fosun.entity.ConsigneeAddressEntity;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.URLUtilsNew;
import cn.obsaren.fosun.utils.PreferencesUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.ViewUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes for netBehavior replies, matched in handleAction.
	 */
	public static final int ADDRESS_LIST_RESULT = 0x1001;
	public static final int ADDRESS_DELETE_RESULT = 0x1002;
	public static final int RESULT_ADDRESS_SELECT_OK = 0x1003;
	private static final Logger LOG = LoggerFactory
			.getLogger(AddressListActivity.class);

	/**
	 * Preference keys holding the selected and default address IDs. isLogin is fixed to true
	 * below, so only the first key of each pair is read.
	 */
	private static String SELECT_ADDRESS = "SELECTED_ADDRESS";
	private static String UNLOGIN_SELECT_ADDRESS = "UNLOGIN_SELECTED_ADDRESS";

	private static String ADDRESS_DEFAULT = "ADDRESS_DEFAULT";
	private static String UNLOGIN_ADDRESS_DEFAULT = "UNLOGIN_ADDRESS_DEFAULT";

	private ListView listView;
	private AddressAdapter adapter;
	/**
	 * Backing list given to the adapter at construction.
	 */
	private List<ConsigneeAddressEntity> data = new ArrayList<ConsigneeAddressEntity>();

	private TextView addressAddBtn;
	/**
	 * Read once from the "FromShoppingCommit" extra. It decides whether the confirm button shows
	 * and whether leaving returns a selection.
	 */
	private boolean isFromShoppingCommit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.address_list_layout;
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
	 * Requests the address list. Without network nothing is sent and the list keeps its previous
	 * contents; otherwise the progress dialog stays up until handleAction cancels it.
	 */
	private void loadData() {
		String url = URLUtilsNew.getServerUrl("post_9016", "url_Data");
		String param = URLUtilsNew.getVipAddressList(SessionApp
				.getInstance_2().getCustomerId());
		if (CommonUtils.isNetworkAvailable(this)) {

			DialogUtils.showProgressDialog(this,
					getString(R.string.loadingTitle), false);

			netBehavior.startGet4String(url + param, ADDRESS_LIST_RESULT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here keeps the list current each time the screen comes back to the front.
		loadData();
	}

	@Override
	protected void initData() {
		isFromShoppingCommit = getIntent().getBooleanExtra("FromShoppingCommit", false);
		
	}

	@Override
	protected void initView() {
		TextViewUtil.setText(this, R.id.public_title_center, "收货地址管理");
		LinearLayout ll_left_back = (LinearLayout) findViewById(R.id.ll_left_back);
		ll_left_back.setOnClickListener(this);
		ImageView publicTitleRight = (ImageView) findViewById(R.id.public_title_right);
		publicTitleRight.setVisibility(View.GONE);
		publicTitleRight.setImageResource(R.drawable.address_layout_add);

		publicTitleRight.setOnClickListener(this);
		ViewUtil.setViewOnClickListener(this, R.id.ll_right_add, this);

		listView = (ListView) findViewById(R.id.listView);
		// The adapter gets isFromShoppingCommit as initData read it.
		adapter = new AddressAdapter(this, data, isFromShoppingCommit);
		listView.setAdapter(adapter);

		TextView addressInputOk = (TextView) findViewById(R.id.address_input_ok);
		if (isFromShoppingCommit) {

			addressInputOk.setVisibility(View.VISIBLE);
			addressInputOk.setOnClickListener(this);
			
		} else {
			addressInputOk.setVisibility(View.GONE);

		}
		
		addressAddBtn=(TextView)findViewById(R.id.address_add_btn);
		addressAddBtn.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	public void handleAction(Message msg) {
		// Every reply closes the progress dialog first, including delete replies that the adapter
		// then handles.
		DialogUtils.cancelProgressDialog();
		switch (msg.what) {
		/**
		 * 获取地址列表的回调
		 */
		case ADDRESS_LIST_RESULT:

			try {

				String responseStr = (String) msg.obj;
				if (!StringUtils.isEmpty(responseStr)) {

					Gson gson = new Gson();
					JSONObject jsonObject = new JSONObject(responseStr);
					String success = jsonObject.getString("code");
					// A non-200 code or an empty itemList leaves the current list unchanged, with
					// no message shown.
					if ("200".equals(success)) {

						String lists = jsonObject.getJSONObject("content")
								.getJSONArray("itemList").toString();
						if (!StringUtils.isEmpty(lists)) {

							List<ConsigneeAddressEntity> tmp = gson
									.fromJson(
											lists,
											new TypeToken<List<ConsigneeAddressEntity>>() {
											}.getType());
							// An empty list clears the previous entries and selection.
							data.clear();
							adapter.setIndex(-1);
							adapter.notifyDataSetChanged();
							if (tmp != null && tmp.size() > 0) {

								adapter.appendToList(tmp);

								boolean isLogin = true;
								// 显示选中的地址选项
								String getSelectAddressID = PreferencesUtil
										.getString(
												this,
												isLogin ? SELECT_ADDRESS
														: UNLOGIN_SELECT_ADDRESS,
												"");
								// If a saved ID matches no entry, nothing is selected.
								// With no saved ID, the first entry is selected.
								if (!TextUtils.isEmpty(getSelectAddressID)) {
									for (int i = 0; i < adapter.getCount(); i++) {
										if (getSelectAddressID.equals(adapter
												.getItem(i).getVipAddressID())) {
											adapter.setIndex(i);
											break;
										}
									}

								} else {
									adapter.setIndex(0);
								}

								// 显示默认自动选中的地址选项
								String getDefaultAddressID = PreferencesUtil
										.getString(
												this,
												isLogin ? ADDRESS_DEFAULT
														: UNLOGIN_ADDRESS_DEFAULT,
												"");
								// The default row follows the same rule: the row whose ID matches
								// the saved one, or row 0 when none is saved. E.g. a saved default
								// ID equal to the third entry's gives setDefaultIndex(2).
								if (!TextUtils.isEmpty(getDefaultAddressID)) {
									for (int i = 0; i < adapter.getCount(); i++) {

										if (getDefaultAddressID.equals(adapter
												.getItem(i).getVipAddressID())) {
											adapter.setDefaultIndex(i);
											break;
										}
									}

								} else {
									adapter.setDefaultIndex(0);
								}
								// A single refresh after both indexes are set.
								adapter.notifyDataSetChanged();
							}

						}
					}
				}

			} catch (Exception e) {
				LOG.error("网络响应：", e);
			}
			break;

		/**
		 * 地址删除结果集的回调
		 */
		case ADDRESS_DELETE_RESULT:
			adapter.handleAction(msg);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		/**
		 * 获取当前选中地址的位置,大于-1表示有选中的地址
		 */
		int index = adapter.getIndex();

		switch (v.getId()) {

		case R.id.address_add_btn:
			jumpToActivity();
			break;
		// 支付列表页面点击确定按钮
		case R.id.address_input_ok:
			// Returns the selected entity as "selectAddress" and closes. With no selection the
			// screen stays open.
			if (index > -1) {
				setResult(
						RESULT_OK,
						new Intent().putExtra("selectAddress",
								adapter.getItem(index)));
				terminate(v);
			} else {
				ToastUtil.show(this, "亲，请选择一个收货地址");
			}
			break;

		// 左上角的返回按钮
		case R.id.ll_left_back:
			// From the order page, back returns the selection if there is one. With none it shows
			// a hint but still closes without setting a result here.
			if (isFromShoppingCommit) {

				if (index > -1) {
					setResult(RESULT_OK,
							new Intent().putExtra("selectAddress",adapter.getItem(index)));

				} else {
					ToastUtil.show(this, "亲，请选择一个收货地址");
					

				}

			}
			terminate(v);
			break;
		}
	}

	private void jumpToActivity() {

		Intent intent = new Intent(this, AddressEditActivity.class);
		Bundle mBundle = new Bundle();
		// Type 1 puts the edit screen in add mode. With no FromShoppingCommit extra, it answers
		// with a plain RESULT_OK.
		mBundle.putInt("address_type", 1);
		intent.putExtras(mBundle);
		startActivityForResult(intent, 0x65);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// An address added here (0x65) or edited from a row (the adapter's 0x102) reloads the list.
		if (resultCode == RESULT_OK) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back mirrors the title back button: it sets a result if a row is selected and
		// otherwise shows a hint. The super call then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFromShoppingCommit) {
			int index = adapter.getIndex();
			if (index > -1) {
				setResult(
						RESULT_OK,
						new Intent().putExtra("selectAddress",
								adapter.getItem(index)));

			} else {
				ToastUtil.show(this, "亲，请选择一个收货地址");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除收货地址
	 * 
	 * @param vipAddressID
	 */
	public void deleteAddress(String vipAddressID) {
		// Sends the delete for one address ID. The reply arrives as ADDRESS_DELETE_RESULT and is
		// passed to the adapter's handleAction.
		String url = URLUtilsNew.getServerUrl("post_9016", "url_Data");
		String param = URLUtilsNew.deleteAddress(vipAddressID,
				SessionApp.getInstance_2().getCustomerId());
		if (CommonUtils.isNetworkAvailable(this)) {

			DialogUtils.showProgressDialog(this,
					getString(R.string.loadingTitle), false);

			netBehavior.startGet4String(url + param, ADDRESS_DELETE_RESULT);
		}
	}

}
