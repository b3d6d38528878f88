/*
 * Shows a paged, pull-to-refresh list of orders, filtered by a status chosen from a popup and by
 * the text in the search box. Every new query goes through initSearch, which resets the page
 * counter, end flag and loaded list; getOrderListByFilter then turns the selected statuses into
 * request parameters, and getOrderList sends the request. handleAction parses the reply, appends
 * the page, and either advances paging or marks the end. Footer pulls fetch the next page with the
 * same filter. Header pulls, the search key, the search button, closing the status popup and a
 * broadcast about a new pending order all restart from page 0. Tapping an order opens its detail
 * screen, and a returned result updates that order's status in place.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.adapter.AbstractBaseAdapter;
import cn.obsaren.customer.entity.CommonObjectEntity;
import cn.obsaren.customer.entity.OrderStatusBean;
import cn.obsaren.customer.entity.OrdersInfo;
import cn.obsaren.customer.order.OrderDetailActivity;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.utils.PopupUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单服务的首页
 * 
 */
public class TabOrderActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TextView = null;
    /**
     * Shared with listAdapter through setList, so clearing or appending here changes what the list
     * shows once the adapter is notified.
     */
    private List<OrdersInfo> mList = null; // 订单列表的数据

    private PullToRefreshView mPullToRefreshView; // 下拉刷新的View

    private ListView mListView; // 订单列表的View

    private AbstractBaseAdapter<OrdersInfo> listAdapter;

    /**
     * Message codes handed out by baseBehavior.nextWhat in initData; handleAction and
     * onActivityResult match replies against them.
     */
    private static int WHAT_GET_ORDERLIST;
    private static int REQUEST_ORDERDETAIL;

    // 页码
    private int currentPage = 0;
    /**
     * Set once a successful reply brings no rows while rows are already loaded; while true,
     * getOrderList only stops the refresh animations.
     */
    private boolean isLastPage = false;
    
    /**
     * Reloads the list from page 0 when a "new_message_action" broadcast carries a message
     * containing the new-pending-order text; other messages are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action.equals("new_message_action"))
            {
                String getMessage = intent.getStringExtra("message_key");
                if(!TextUtils.isEmpty(getMessage) && getMessage.contains("您有一笔新订单待处理"))
                {
                    initSearch();
                }
            }
        }
    };
    
    @Override
    protected void initWhat() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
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
     * Creates the status list, selection map and order list that initSearchBar, the adapters and
     * getOrderListByFilter use, so these must exist before those run.
     */
    @Override
    protected void initData() {
        WHAT_GET_ORDERLIST = baseBehavior.nextWhat();
        REQUEST_ORDERDETAIL = baseBehavior.nextWhat();

        selectedMap = new HashMap<Integer, OrderStatusBean>();

        orderStatusList = new ArrayList<OrderStatusBean>();
        orderStatusList.addAll(OrderStatusBean.getStatusList());

        mList = new ArrayList<OrdersInfo>();
    }

    /**
     * Builds the adapter for the status popup over orderStatusList, marking each entry whose
     * isChecked flag is set.
     */
    private AbstractBaseAdapter<OrderStatusBean> orderStatusAdapter() {

        AbstractBaseAdapter<OrderStatusBean> mAdapter = new AbstractBaseAdapter<OrderStatusBean>() {

            @Override
            public View itemView(int position, View convertView,
                    ViewGroup parent) {
                // Rows are recycled: the row's TextView is stored as the tag on first inflation
                // and read back on reuse.
                if (convertView == null) {
                    convertView = View.inflate(TabOrderActivity.this,
                            R.layout.popwindow_item, null);
                    TextView textView = (TextView) convertView
                            .findViewById(R.id.mItem);
                    convertView.setTag(textView);
                }

                TextView textView = (TextView) convertView.getTag();
                textView.setText(getItem(position).statusValue);

                if (orderStatusList.get(position).isChecked) {
                    textView.setBackgroundResource(R.drawable.pop_select);
                } else {
                    textView.setBackground(null);
                }
                return convertView;
            }

        };

        mAdapter.setList(orderStatusList);

        return mAdapter;
    }

    private PopupWindow orderFilterPopWindow;
    private ArrayList<OrderStatusBean> orderStatusList;
    private TextView orderStatusFilterView;
    /**
     * Currently selected statuses keyed by status code; when empty, getOrderListByFilter sends
     * every status instead.
     */
    private HashMap<Integer, OrderStatusBean> selectedMap;

    /**
     * Builds the status popup, wires the search box and ties closing the popup to a fresh search;
     * must run after initData and after tv_center is found, since the click handler writes to it.
     */
    private void initSearchBar() {

        popUtil = new PopupUtil<OrderStatusBean>(TabOrderActivity.this, 250,
                350, orderStatusAdapter()) {
            @Override
            public void otherHandler(ListView lv) {
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                lv.setBackgroundResource(R.drawable.pop_back);
            }
        };

        // Picking a status shows its label in the title, makes it the only checked entry, and
        // rebuilds selectedMap before closing the popup.
        popUtil.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                int key = orderStatusList.get(position).status;

                tv_center.setText(orderStatusList.get(position).statusValue);

                for (int i = 0; i < orderStatusList.size(); i++) {
                    orderStatusList.get(i).isChecked = false;
                }

                // Key 0 fills the map with every status from the list; any other key leaves only
                // that status in the map.
                if (key == 0) {
                    selectedMap.clear();

                    for (int i = 0; i < orderStatusList.size(); i++) {

                        selectedMap.put(orderStatusList.get(i).status,
                                orderStatusList.get(i));
                    }
                } else {
                    if (selectedMap.containsKey(0)) {
                        selectedMap.remove(0);
                        orderStatusList.get(0).isChecked = false;
                    }

                    selectedMap.clear();
                    selectedMap.put(key, orderStatusList.get(position));
                }

                orderStatusList.get(position).isChecked = true;
                // Dismissing fires the dismiss listener set below, which runs initSearch, so the
                // list reloads with the new filter.
                orderFilterPopWindow.dismiss();

                popUtil.getAdapter().notifyDataSetChanged();
            }

            private String getValueFromSelected() {
                StringBuffer result = new StringBuffer();

                int index = 0;
                for (Map.Entry<Integer, OrderStatusBean> entry : selectedMap
                        .entrySet()) {

                    if (index == 0) {
                        result.append(entry.getValue().statusValue);
                    } else {
                        result.append(",").append(entry.getValue().statusValue);
                    }
                }

                if (TextUtils.isEmpty(result.toString())) {
                    return "全部";
                }
                return result.toString();
            }
        });

        orderFilterPopWindow = popUtil.createPopupWindow();

        orderStatusFilterView = (TextView) findViewById(R.id.filterView);

        orderStatusFilterView.setVisibility(View.GONE);
        orderStatusFilterView.setOnClickListener(this);

        searchView = (EditText) findViewById(R.id.search_edit);
        findViewById(R.id.search_view).setOnClickListener(this);

        // Enter on key-down in the search box restarts the search and consumes the event; other
        // keys pass through.
        searchView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    initSearch();
                    handled = true;
                }
                return handled;
            }
        });

        orderFilterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                initSearch();
            }
        });
    }

    /**
     * Collects the status filter and the search text and asks getOrderList for the page in
     * currentPage.
     */
    private void getOrderListByFilter() {
        
        ArrayList<HashMap<String, Integer>> statusList = new ArrayList<HashMap<String, Integer>>();

        statusList.addAll(map2List(selectedMap));

        // With nothing selected, every status in orderStatusList is sent, so an empty selection
        // behaves like "all" rather than an empty filter.
        if (statusList.size() == 0) {

            for (OrderStatusBean bean : orderStatusList) {

                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("Status", bean.status);
                statusList.add(map);
                
            }
        }
        
        getOrderList(searchView.getText().toString(), statusList);
    }

    /**
     * Turns each selected status code into a one-entry map under "Status"; for example a selection
     * keyed 3 yields a single map {Status=3}. Order follows HashMap iteration.
     */
    private ArrayList<HashMap<String, Integer>> map2List(
            HashMap<Integer, OrderStatusBean> mHashMap) {

        ArrayList<HashMap<String, Integer>> aList = new ArrayList<HashMap<String, Integer>>();

        for (Map.Entry<Integer, OrderStatusBean> entry : mHashMap.entrySet()) {

            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put("Status", entry.getKey());
            aList.add(map);
        }

        return aList;
    }

    /**
     * Sets up the header, whose title doubles as the status-filter trigger, then the search bar,
     * the pull-to-refresh list and its adapter, and finally registers the broadcast receiver.
     */
    @Override
    protected void initView() {
        ImageView leftBtn = (ImageView) this
                .findViewById(R.id.image_left_button);
        leftBtn.setOnClickListener(this);
        findViewById(R.id.activity_header_rl_right).setVisibility(View.GONE);
        tv_center = (TextView) findViewById(R.id.activity_header_tv_center);
        tv_center.setText(getText(R.string.order_service));

        // setCompoundDrawables draws nothing unless bounds are set, so the arrow is sized to its
        // intrinsic minimum first.
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tv_center.setCompoundDrawables(null, null, drawable, null);
        tv_center.setCompoundDrawablePadding(10);
        tv_center.setOnClickListener(this);

        initSearchBar();
        mListView = (ListView) findViewById(R.id.view_listview_lv_listview);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.view_listview_pulltorefreshview);
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull resets paging and reloads the list from page 0.
                isLastPage = false;
                initSearch();
            }     
        });
        // A footer pull keeps currentPage and the loaded rows, so the next page is appended under
        // the same filter.
        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                getOrderListByFilter();
            }
        });

        // Each order row reuses a ViewHolder kept in the view's tag, so findViewById runs only
        // when a row is first inflated.
        listAdapter = new AbstractBaseAdapter<OrdersInfo>() {

            @Override
            public View itemView(int position, View convertView,
                    ViewGroup parent) {
                ViewHolder holder = null;
                if (null == convertView) {
                    convertView = View.inflate(TabOrderActivity.this,
                            R.layout.orderlist_item, null);
                    holder = new ViewHolder();
                    holder.vipNameView = (TextView) convertView
                            .findViewById(R.id.vip_name);
                    holder.vipLayout = (LinearLayout) convertView
                            .findViewById(R.id.vip_layout);
                    holder.vipGradeView = (TextView) convertView
                            .findViewById(R.id.vip_grade);
                    holder.goodsName = (TextView) convertView
                            .findViewById(R.id.goods_name);
                    holder.orderedDateView = (TextView) convertView
                            .findViewById(R.id.order_date);
                    holder.orderAmountView = (TextView) convertView
                            .findViewById(R.id.order_amount);
                    holder.orderNoView = (TextView) convertView
                            .findViewById(R.id.order_no);
                    holder.orderNumberView = (TextView) convertView
                            .findViewById(R.id.order_number);
                    holder.orderStateView = (TextView) convertView
                            .findViewById(R.id.order_state);
                    convertView.setTag(holder);
                }

                holder = (ViewHolder) convertView.getTag();

                OrdersInfo mItem = this.getItem(position);
                holder.vipNameView.setText(stringReplace(R.string.vip_name,
                        mItem.vipName));
                // The VIP block is hidden on every row; vipGradeView is looked up but never
                // filled.
                holder.vipLayout.setVisibility(View.GONE);
                holder.goodsName.setText(mItem.goodName);
                holder.orderedDateView.setText(stringReplace(
                        R.string.ordered_date, mItem.orderDate));
                holder.orderAmountView
                        .setText(textcolorReplace(R.string.order_amount,
                                R.color.money_color,
                                standaredAmount(mItem.totalAmount)));
                holder.orderNoView.setText(stringReplace(R.string.order_no,
                        mItem.orderNO));
                holder.orderNumberView.setText(stringReplace(
                        R.string.order_number, mItem.totalQty, "0"));
                holder.orderStateView.setText(stringReplace(
                        R.string.order_state, mItem.orderStatusDesc));

                return convertView;
            }

            class ViewHolder {
                public LinearLayout vipLayout;
                public TextView vipNameView;
                public TextView vipGradeView;
                public TextView goodsName;
                public TextView orderedDateView;
                public TextView orderAmountView;
                public TextView orderNoView;
                public TextView orderNumberView;
                public TextView orderStateView;
            }
        };

        // Binding the same mList instance lets later clears and appends in initSearch and
        // handleAction reach the adapter.
        listAdapter.setList(mList);
        mListView.setAdapter(listAdapter);
        mListView.setOnItemClickListener(this);

        // Paired with unregisterReceiver in onDestroy.
        registerBoradcastReceiver();
    }
    
    public void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("new_message_action");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * When paging has ended it only stops both refresh indicators; otherwise it builds the request
     * from currentPage and the search text, and the reply comes back to handleAction under
     * WHAT_GET_ORDERLIST.
     */
    private void getOrderList(String orderNo,
            ArrayList<HashMap<String, Integer>> orderStatus) {
        if (isLastPage) {
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
        } else {
            String body = URLUtils.orderListUrlJSON(currentPage, "", orderNo,
                    orderStatus);

            // The progress dialog is shown only when the request actually started; handleAction or
            // resumeShow closes it.
            if (netBehavior.startGet4String(body, WHAT_GET_ORDERLIST)) {
                DialogUtils.showProgressDialog(TabOrderActivity.this, "正在加载数据...");
            }
        }
    }

    /**
     * Loads the first page once the views exist.
     */
    @Override
    protected void afterViewInit() {
         initSearch();
    }

    /**
     * Parses the order-list reply; any parse error or non-zero resultCode counts as failure, shows
     * a toast and leaves the list and paging untouched.
     */
    @Override
    public void handleAction(Message msg) {
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        if (msg.what == WHAT_GET_ORDERLIST) {
            // 解析返回数据
            boolean sucess = false;
            List<OrdersInfo> list = null;
            try {
                Gson gson = new Gson();
                CommonObjectEntity<OrdersInfo> commonEntity = gson
                        .fromJson(result,
                                new TypeToken<CommonObjectEntity<OrdersInfo>>() {
                                }.getType());
                int resultCode = commonEntity.resultCode;
                if (resultCode == 0) {
                    sucess = true;
                    list = commonEntity.getContent().getDataList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!sucess) {
                Toast.makeText(TabOrderActivity.this, "获取订单列表出错！",
                        Toast.LENGTH_SHORT).show();
            } else {
                // 更新订单列表内容
                if (list != null && list.size() > 0) {
                    mList.addAll(list);

                    currentPage++;
                } else {
                    // An empty first page leaves isLastPage false and shows no end toast, so a
                    // later pull asks for page 0 again.
                    if (mList != null && mList.size() > 0) {
                        isLastPage = true;
                        Toast.makeText(this, "已到最后一页！", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                listAdapter.setList(mList);
                listAdapter.notifyDataSetChanged();
            }

            // Both indicators are stopped whatever the outcome, since the same reply serves header
            // and footer pulls.
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * Opens the detail screen for the tapped order, passing its orderID; the reply is handled in
     * onActivityResult.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(TabOrderActivity.this,
                OrderDetailActivity.class);
        intent.putExtra("OrderID", listAdapter.getItem(position).orderID);
        startActivityForResult(intent, REQUEST_ORDERDETAIL);
    }

    /**
     * Clears any leftover progress dialog and refresh animation when the screen is shown again.
     */
    @Override
    protected void resumeShow() {
        super.resumeShow();
        DialogUtils.cancelProgressDialog();
        mPullToRefreshView.onFooterRefreshComplete();
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    private TextView tv_center;
    private EditText searchView;
    private PopupUtil<OrderStatusBean> popUtil;

    /**
     * Every new query starts here: page 0, paging re-enabled and the loaded rows dropped before
     * the request goes out.
     */
    private void initSearch() {
        currentPage = 0;
        isLastPage = false;
        mList.clear();

        getOrderListByFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_left_button:
            finish();
            break;
        case R.id.activity_header_tv_center:
            // Both the title and the filter view open the same status popup, anchored below
            // whichever was tapped.
            orderFilterPopWindow.showAsDropDown(tv_center);
            break;
        case R.id.filterView:
            orderFilterPopWindow.showAsDropDown(orderStatusFilterView);
            break;
        case R.id.search_view:
            initSearch();
            break;
        }
    }
    
    /**
     * Applies the status returned by the detail screen to the matching loaded order without
     * reloading; a missing intent, a non-numeric status or any other exception is swallowed and
     * the list is left as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_ORDERDETAIL) {
            try {
                String orderId = data.getStringExtra("orderId");
                String status = data.getStringExtra("status");
                String statusDesc = data.getStringExtra("statusDesc");
                
                // Stops at the first order whose ID matches; if none match, no row changes, but
                // the adapter is still refreshed.
                for (OrdersInfo info : mList) {
                    if (info.orderID.equals(orderId)) {
                        info.orderStatus = Integer.parseInt(status);
                        info.orderStatusDesc = statusDesc;
                        break;
                    }
                }
                
                listAdapter.setList(mList);
                listAdapter.notifyDataSetChanged();
            } catch (Exception e) {}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Unregisters the receiver registered in initView, so broadcasts no longer reach this
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mBroadcastReceiver); 
    }
}
