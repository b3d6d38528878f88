/*
 * Shows the user's recent orders in three groups chosen by radio buttons, fetching one group at a
 * time from the order service. initData creates the per-group lists and sends the first request
 * for groupingType 1. Each group button click sets groupingType and currentIndex, then requests
 * again. The response arrives in handleAction, which parses it, caches the orders in the matching
 * group list, rebuilds the list adapter and updates the three count badges from the counts that
 * come with every response.
 */
package cn.obsaren.fosun.ui.order;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obsaren.customer.entity.OrdersEntity;
import cn.obsaren.fosun.adapter.RecentOrdersAdapter;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.ProductUrlUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentOrdersActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message code that marks the order response so handleAction can route it; loadOrders passes
	 * it with each request.
	 */
	private static final int WHAT_GET_ORDERS = 100;	
	
	private ListView mListView;
	private RecentOrdersAdapter mAdapter;
	
	private RadioButton[] orderBtns = null;
	private RadioButton toPayBtn,toCeivingBtn,finishedBtn;
	private TextView toPayView,toCeivingView,finishedView;
	/**
	 * Index of the checked button in orderBtns, 0 to 2; each click on a group button keeps
	 * groupingType equal to this plus 1, and both start on the first group.
	 */
	private int currentIndex = 0;
	private int groupingType = 1;

	/**
	 * Orders from the latest response, handed straight to the adapter; onClick empties it before
	 * the next request.
	 */
	private List<OrdersEntity.Order> currentOrderList;
	private List<OrdersEntity.Order> orderTopayList;
	private List<OrdersEntity.Order> orderToreceivingList;
	private List<OrdersEntity.Order> orderFinishedList;

	private OrdersEntity ordersEntity;

	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recent_orders;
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
		orderTopayList = new ArrayList<>();
		orderToreceivingList = new ArrayList<>();
		orderFinishedList = new ArrayList<>();
		currentOrderList = new ArrayList<>();
		loadOrders();
	}

	/**
	 * Requests the first page (index 0, 15 orders) of the group in groupingType. With no network
	 * nothing is sent and no dialog is shown, so the list keeps what it had. The dialog opened
	 * here is closed at the top of handleAction.
	 */
	private void loadOrders(){
		if(CommonUtils.isNetworkAvailable(this)){
			DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
			Map<String , Object> specialMap = new HashMap<String, Object>();
			specialMap.put("PageSize", "15");
			specialMap.put("PageIndex", "0");
			specialMap.put("GroupingType", groupingType); //1.待支付   2.待收货  3已完成
			// The question mark is stripped from the base URL before ProductUrlUtil builds the
			// request URL from it and the parameters.
			String baseusl = Configuration.getProperty("dev_base_url_2").replace("?", "");
			String url = ProductUrlUtil.generateReqUrl(baseusl, "VIP.Order.GetOrders", specialMap);
			netBehavior.startGet4String(url, WHAT_GET_ORDERS);
		}
	}

	@Override
	protected void initView() {
		findViewById(R.id.image_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecentOrdersActivity.this.finish();
			}
		});

		TextView tiltle = (TextView) findViewById(R.id.activity_header_tv_center);
		tiltle.setText("近期订单");
		mListView = (ListView) findViewById(R.id.orders_list);

		toPayBtn = (RadioButton) findViewById(R.id.order_toPay);
		toCeivingBtn = (RadioButton) findViewById(R.id.order_toCeiving);
		finishedBtn = (RadioButton) findViewById(R.id.order_finished);
		// The button order here fixes the meaning of currentIndex: 0 to pay, 1 receiving, 2
		// finished.
		orderBtns = new RadioButton[3];
		orderBtns[0] = toPayBtn;
		orderBtns[1] = toCeivingBtn;
		orderBtns[2] = finishedBtn;
		toPayView = (TextView) findViewById(R.id.toPay_number);
		toCeivingView = (TextView) findViewById(R.id.toCeiving_number);
		finishedView = (TextView) findViewById(R.id.orderFinish_number);
		toPayBtn.setOnClickListener(this);
		toCeivingBtn.setOnClickListener(this);
		finishedBtn.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		// The progress dialog is closed for every message, including one whose body fails to
		// parse.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		switch (msg.what) {
			case WHAT_GET_ORDERS:
				SessionApp.ChannelId = "6";
				Gson gson = new Gson();
				// Gson returns null for a null or empty result, which ends here.
				ordersEntity = gson.fromJson(result, OrdersEntity.class);
				if (ordersEntity == null) {
					break;
				}
				// A result code of 0 is success; any other code shows the server's message as a
				// toast and leaves the list as it was.
				if(ordersEntity.getResultCode() == 0){
					currentOrderList = ordersEntity.getData().getOrders();
					// Each group list is cleared and refilled, so it holds only that group's
					// latest page. A null order list leaves the cache untouched but is still given
					// to the adapter.
					if(groupingType == 1 && currentOrderList != null){
						orderTopayList.clear();
						orderTopayList.addAll(currentOrderList);
					}else if (groupingType == 2 && currentOrderList != null){
						orderToreceivingList.clear();
						orderToreceivingList.addAll(currentOrderList);
					}else if (groupingType == 3 && currentOrderList != null){
						orderFinishedList.clear();
						orderFinishedList.addAll(currentOrderList);

					}
					// A new adapter is built on every response, passing groupingType along with
					// the orders.
					mAdapter = new RecentOrdersAdapter(this,currentOrderList,groupingType);
					mListView.setAdapter(mAdapter);
					// Each response carries counts for all groups. A badge is shown with its count
					// when the count is above 0, and hidden otherwise.
					List<OrdersEntity.GroupingOrderInfo> counts = ordersEntity.getData().getGroupingOrderCounts();
					if(counts != null){
						for (OrdersEntity.GroupingOrderInfo info : counts){
							// For example, an entry with groupingType 2 and count 3 shows "3" on
							// the receiving badge, while count 0 hides it. Entries with any other
							// group number are ignored.
							if(info.getGroupingType() == 1){
								if(info.getOrderCount()>0){
									toPayView.setVisibility(View.VISIBLE);
									toPayView.setText(info.getOrderCount()+"");
								}else{
									toPayView.setVisibility(View.GONE);
								}
							}else if(info.getGroupingType() == 2){
								if(info.getOrderCount()>0){
									toCeivingView.setVisibility(View.VISIBLE);
									toCeivingView.setText(info.getOrderCount()+"");
								}else{
									toCeivingView.setVisibility(View.GONE);
								}
							}else if(info.getGroupingType() == 3){
								if(info.getOrderCount()>0){
									finishedView.setVisibility(View.VISIBLE);
									finishedView.setText(info.getOrderCount()+"");
								}else{
									finishedView.setVisibility(View.GONE);
								}
							}
						}
					}
				}else{
					ToastUtil.show(this, ordersEntity.getMessage());
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Empties the orders last shown and sets the current adapter again so the list view
		// refreshes before the new request. On a click before any response has arrived, mAdapter
		// is still null.
		if (currentOrderList == null){
			currentOrderList =  new ArrayList<>();
		}else {
			currentOrderList.clear();
			mListView.setAdapter(mAdapter);
		}
		switch (v.getId()) {
			case R.id.order_toPay:
				currentIndex = 0;
				groupingType = 1;
				loadOrders();
				break;
			case R.id.order_toCeiving:
				currentIndex = 1;
				groupingType = 2;
				loadOrders();
				break;
			case R.id.order_finished:
				currentIndex = 2;
				groupingType = 3;
				loadOrders();
				break;
			case R.id.public_title_left:
				terminate(v);
				break;
		}
		// Runs after every click, so the checked button matches currentIndex even when the click
		// did not change it.
		setChecked(currentIndex);

	}


	/**
	 * Unchecks every button first, then checks the one at index, which must be 0 to 2.
	 */
	private void setChecked(int index) {
		for (RadioButton rb : orderBtns) {
			rb.setChecked(false);
		}
		orderBtns[index].setChecked(true);
	}

}
