/*
 * Shows the user's shopping cart, totals the selected lines and hands the selection to the order
 * screen. Each onResume asks for the first page of the cart and zeroes the user's stored cart
 * count. The reply arrives in handleAction, which replaces the data list and gives it to the
 * adapter. refrashView, deleteShoppingCart and updateShoppingCart are public. The replies to the
 * delete and update requests only close the progress dialog; they do not reload the list.
 * Submitting turns the selected lines into MallItemInfo objects, stores them in the session under
 * "commitList" and opens OrderScanActivity flagged as coming from the cart.
 */
package cn.obsaren.fosun.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.fosun.adapter.ShoppingCartAdapter;
import cn.obsaren.fosun.entity.MallItemInfo;
import cn.obsaren.fosun.entity.ShoppingCarEntity;
import cn.obsaren.fosun.entity.Sku;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.ProductUrlUtil;
import cn.obsaren.fosun.utils.PreferencesUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These request codes route each network reply to its branch in handleAction.
	 */
	private static final int RESULT_SHOPPING_DATA = 101;
	private static final int RESULT_DELETE_SHOPPING_CART = 102;
	private static final int RESULT_UPDATE_SHOPPING_CART = 103;
	private TextView txtOrderCommit;
	private LinearLayout contentLayout;
	private ListView listview = null;
	/**
	 * Starts empty and is replaced by the parsed list on each successful load. The total, the
	 * submit checks and getCommitMallList all read whatever list this field currently holds.
	 */
	private List<ShoppingCarEntity.CartItem> data = new ArrayList<ShoppingCarEntity.CartItem>();
	private ShoppingCartAdapter mAdapter;
	private ImageView totalSelectFlag;
	private TextView totalPrice;
	private LinearLayout leftback;
	private View loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.shopping_car_layout;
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
	
	private void loadData() {
		
		// Without a network, no request is made and no dialog appears, so the list keeps its
		// previous content.
		if (CommonUtils.isNetworkAvailable(this)) {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			// Only page 1, with a page size of 10, is requested. No further pages are fetched
			// here.
			specialMap.put("page", 1);
			specialMap.put("action", "getShoppingCart");
			specialMap.put("pageSize", 10);
			String postData = ProductUrlUtil.generateReqContentSpecialUrl(
					Configuration.getProperty("post_detail"), "getShoppingCart", specialMap);
			DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle));
			netBehavior.startGet4String(postData, RESULT_SHOPPING_DATA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		clearCartNum();
	}

	/**
	 * 每次进入购物车页面即清空保存的购物车数量
	 */
	private void clearCartNum() {
		// The key includes the user id, e.g. user id 42 writes 0 under "42_shoppingCartNum".
		PreferencesUtil.put(this, SessionApp.getInstance_2().getUserId_2() + "_shoppingCartNum", 0);
	}

	@Override
	protected void initView() {
		// 返回按钮
		leftback = (LinearLayout) findViewById(R.id.ll_left_back);
		leftback.setOnClickListener(this);
		
		loadingLayout = findViewById(R.id.loadingLayout);
		// 购物车列表
		listview = (ListView) findViewById(R.id.listView);
		mAdapter = new ShoppingCartAdapter(this,data);
		// The empty view shows while the adapter has no rows, e.g. before the first reply arrives.
		listview.setEmptyView(findViewById(R.id.empty));
		listview.setAdapter(mAdapter);
		
		// 提交订单
		txtOrderCommit = (TextView)findViewById(R.id.txt_order_commit);
		txtOrderCommit.setOnClickListener(this);
		
		totalSelectFlag = (ImageView)findViewById(R.id.shopping_car_all_flag);
		totalSelectFlag.setOnClickListener(this);
		
		totalPrice = (TextView)findViewById(R.id.total_price);
		TextViewUtil.setText(this, R.id.public_title_center, "购物车");
		findViewById(R.id.public_title_right).setVisibility(android.view.View.GONE);
		
		contentLayout = (LinearLayout) findViewById(R.id.content);
	}
	
	
	/**
	 * 刷新总价显示
	 */
	public void refrashView() {

		// Always two decimals, e.g. 24.8 shows as "￥24.80" and 0 shows as "￥0.00".
		DecimalFormat df = new DecimalFormat("######0.00");
		// Guards against calls made before initView has found the view.
		if (totalPrice != null) {
			totalPrice.setText("￥" + df.format(getTotalPrice()));
		}
	}
	
	/**
	 * 计算已选商品的总价格
	 */
	private double getTotalPrice(){
		// Only selected items are summed, e.g. 2 x 9.90 + 1 x 5.00 = 24.80. The sum is kept in a
		// double and returned as is.
		double totalPrice = 0;
		for (ShoppingCarEntity.CartItem bean : data) {
			if (bean.isSelected()) {
				totalPrice += bean.getSalesPrice()*bean.getQty();
			}
		}
		return totalPrice;
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		// Hidden for every reply code, not only for a successful load.
		loadingLayout.setVisibility(View.GONE);
		switch (msg.what) {
		case RESULT_SHOPPING_DATA:
			try {
				Gson gson = new Gson();

				Type type = new TypeToken<ShoppingCarEntity>() {
				}.getType();
				// A null body makes Gson return null, and a malformed one throws. Both end in the
				// catch, which still shows the content.
				ShoppingCarEntity baseEntity = gson.fromJson(result, type);
				if (baseEntity.getCode().equals("200")) {
					loadingLayout.setVisibility(View.GONE);
					// Replaces the list rather than merging into it. The same list object goes to
					// the adapter, so totals and submission read the rows it shows.
					data = baseEntity.getContent().getItemList();
					mAdapter.setList(data);
					mAdapter.notifyDataSetChanged();
					contentLayout.setVisibility(View.VISIBLE);
				} else {
					// A non-200 code shows the content with the list it already had.
					contentLayout.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				contentLayout.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
			break;
		case RESULT_DELETE_SHOPPING_CART:
		case RESULT_UPDATE_SHOPPING_CART:
			// No reload follows, so the list stays as it was until the next onResume.
			DialogUtils.cancelProgressDialog();
			break;
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交订单点击
		case R.id.txt_order_commit:
			// A null or empty list stops submission with the same hint as the no-selection case.
			if (null == data || data.size() <= 0) {
				ToastUtil.postShow(this, R.string.select_product);
				return;
			}

			// 提交订单
			boolean isSelected = false;
			for (ShoppingCarEntity.CartItem item : data) {
				if(item.isSelected()){
					isSelected = true;
					break;
				}
			}
			if(!isSelected){
				ToastUtil.postShow(this, R.string.select_product);
				return;
			}
			
			List<MallItemInfo> commitList = getCommitMallList();
			// The list travels through the session, not the intent. The next screen gets only the
			// isFromShoppingCar flag as an extra.
			SessionApp.getInstance_2().putByCustom("commitList", commitList);
			Intent intent = new Intent(this, OrderScanActivity.class);
			intent.putExtra("isFromShoppingCar", true);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// 返回按钮点击
		case R.id.ll_left_back:
			terminate(v);
			break;

		}
	}
	
	/**
	 * 获取需要提交的商品清单
	 */
	private List<MallItemInfo> getCommitMallList(){
		List<MallItemInfo> commitList = new ArrayList<MallItemInfo>();
		for (ShoppingCarEntity.CartItem bean : data) {
			// Selected lines with a quantity of zero or less are left out, so the list can be
			// empty even after the selection check in onClick.
			if(bean.isSelected() && bean.getQty() > 0){
				MallItemInfo info = new MallItemInfo();
				info.setMallItemID(bean.getItemId());
				info.setImageUrl(bean.getImageUrl());
				info.setName(bean.getItemName());
				Sku s = new Sku();
				s.setSkuId(bean.getSkuId());
				// Both the list price and the sales price are copied into the Sku, but only the
				// sales price enters this screen's total.
				s.setPrice(bean.getPrice());
				s.setSalesPrice(bean.getSalesPrice());
				info.setSku(s);
				info.setCount(bean.getQty());
				// The cart's line is its SKU: the order's clean-up deletes the line by it.
				info.setShoppingCarId(bean.getSkuId());
				// The store the items are sold by; checkout looks up its pickup stores with it.
				info.setClientID(SessionApp.getInstance_2().getCustomerId());
				commitList.add(info);
			}
			
		}
		return commitList;
	}
	
	/**
	 * 删除购物车
	 */
	public void deleteShoppingCart(String skuId){
		
		// Closed again in handleAction when the RESULT_DELETE_SHOPPING_CART reply arrives.
		DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle));
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("vipId", SessionApp.getInstance_2().getUserId_2());
		// Sent as a one-element JSON array string, e.g. skuId A1 becomes ["A1"].
		specialMap.put("skuIds", "[\"" + skuId + "\"]");
		String postData = ProductUrlUtil.generateReqContentSpecialUrl(
				Configuration.getProperty("post_detail"), "deleteShoppingCart", specialMap);
		netBehavior.startGet4String(postData, RESULT_DELETE_SHOPPING_CART);
	}
	
	/**
	 * 变更数量
	 * @param skuId 
	 * @param qty 待设置的数量
	 */
	public void updateShoppingCart(String skuId,int qty){
		
		// This request runs without a network check, unlike loadData. Its reply only closes this
		// dialog.
		DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle));
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("beginData", "");
		specialMap.put("endData", "");
		specialMap.put("skuId", skuId);
		// The quantity sent is the value to store for this SKU.
		specialMap.put("qty", qty);
		String postData = ProductUrlUtil.generateReqContentSpecialUrl(
				Configuration.getProperty("post_detail"), "setShoppingCart", specialMap);
		netBehavior.startGet4String(postData, RESULT_UPDATE_SHOPPING_CART);
	}
}
