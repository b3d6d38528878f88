/*
 * Shows one order's details for the ID passed in the launching intent, and lets a user with the
 * order role move the order through the actions the server offers. After the views are built,
 * afterViewInit requests the detail; handleAction parses each reply by its message code, fills the
 * screen through setViewData and, when the role check passes, asks for the allowed actions, which
 * createButton turns into a row of buttons. A tapped action either opens CommitDeliverActivity and
 * continues in onActivityResult with express data, or is confirmed in a dialog and sent straight
 * away. Any successful status update reloads the whole detail. The loaded OrderInfo is shared by
 * the click and key handlers, which return it to the caller when the screen closes.
 */
package cn.obsaren.customer.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.adapter.AbstractBaseAdapter;
import cn.obsaren.customer.entity.CommonObjectEntity;
import cn.obsaren.customer.entity.OrderActions;
import cn.obsaren.customer.entity.OrderInfo;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.view.LoadingImageView;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.widget.ExpandedListView;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 显示订单详情页面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
    
	/**
	 * These start values are replaced in initWhat by codes from baseBehavior.nextWhat, so
	 * handleAction compares msg.what against the fields and never against these literals.
	 */
	private static int WHAT_GET_ORDERSTATUS = 16;//获取订单状态
	private static int WHAT_SET_ORDERSTATUS = 17;//设置订单状态
	private static int WHAT_GET_ORDERDETAIL = 18;//获取订单详情
	/**
	 * Used both as the request code given to startActivityForResult and as the value
	 * onActivityResult compares against, so the two stay in step whatever it holds.
	 */
	private int WHAT_DELIVER_FINISH;//提交物流信息
	private ExpandedListView mListView;
	private AbstractBaseAdapter<OrderInfo.OrderDetailInfo> mAdapter;
	/**
	 * Empty list the adapter is bound to in initView; setViewData later points the adapter at the
	 * reply's own list instead.
	 */
	private List<OrderInfo.OrderDetailInfo> detailList;
	
	/**
	 * Filled only by a successful status reply; each button's listener reads it at tap time by the
	 * index captured when the button was built.
	 */
	private List<OrderActions.OrderActionInfo> mOrderStatusList;//订单操作列表
	
	private LinearLayout mLayOrderBtn;
	
	/**
	 * Action code of the last tapped button, kept in a field because the confirm dialog and
	 * onActivityResult read it after the click handler has returned.
	 */
	private String orderStatus;//订单操作编码
	/**
	 * Both express fields are filled from the CommitDeliverActivity result just before they are
	 * sent.
	 */
	private String expressNo;//物流单号
	private String expressCom;//物流公司
	
	/**
	 * Read from the "OrderID" intent extra; it is null when the extra is absent, which onResume
	 * checks before refreshing.
	 */
	private String getOrderID;
	
	/**
	 * Null until a detail reply parses; onResume, onClick and onKeyDown treat null as "no detail
	 * loaded yet".
	 */
	private OrderInfo getOrderInfo = null;
	
	/**
	 * Width in pixels of each action button, computed once in initData.
	 */
	private int mbtnWidth;
	
	@Override
	protected void initWhat() {
		// The order of these calls decides which code each field gets; handleAction only needs the
		// codes to be distinct.
		WHAT_GET_ORDERDETAIL = baseBehavior.nextWhat();
		WHAT_GET_ORDERSTATUS = baseBehavior.nextWhat();
		WHAT_SET_ORDERSTATUS = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_detail;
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
		detailList = new ArrayList<OrderInfo.OrderDetailInfo>();
		getOrderID = getIntent().getStringExtra("OrderID");
		DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        float density  = dm.density; 
        int screenWidth  = dm.widthPixels;
		// Screen width minus 28dp, split in three; adding 0.5 before the int cast rounds the dp
		// value to whole pixels. On a 1080-pixel-wide screen at density 3.0, 28dp is 84 pixels, so
		// each button is (1080 - 84) / 3 = 332 pixels wide.
		mbtnWidth = (screenWidth - (int) (28 * density + 0.5f)) / 3;
	}

	/**
	 * @Description 设置文本，strId为-1时直接显示value
	 * @param resId
	 * @param strId
	 * @param value
	 */
	private void setText(int resId, int strId,Object value){
		// With strId -1 a null value shows as "--" and any other value through String.valueOf, so
		// callers pass numbers without formatting them.
		if(-1 == strId){
			if(value == null){
				TextViewUtil.setText(OrderDetailActivity.this, resId, "--");
			}else{
				TextViewUtil.setText(OrderDetailActivity.this, resId, String.valueOf(value));
			}
			
		}else{
			String text = getString(strId);
			if(!TextUtils.isEmpty(text)){	
				// The resource text is shown as is unless it contains the first positional
				// placeholder, in which case stringReplace fills it with value; a resource without
				// the placeholder ignores value entirely.
				if(text.contains("%1$s")){
					text = super.stringReplace(strId,value);
				}
			}
			TextViewUtil.setText(this, resId, text);
		}
	}
	
	/**
	 * @Description 获取订单详情
	 */
	private void getOrderInfo(){
		String url = URLUtils.getOrderDetail(getOrderID);
		// The reply arrives later in handleAction under WHAT_GET_ORDERDETAIL; the progress dialog
		// is shown only when startGet4String reports the request started, and handleAction closes
		// it.
		if(netBehavior.startGet4String(url,WHAT_GET_ORDERDETAIL)){
			DialogUtils.showProgressDialog(this, "\u6b63\u5728\u52a0\u8f7d\u8ba2\u5355\u8be6\u60c5\uff0c\u8bf7\u7a0d\u5019");
		}
	}
	
	@Override
	protected void initView() {
		// The left header area acts as the back button; its tap is handled in onClick.
		findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
		findViewById(R.id.activity_header_rl_right).setVisibility(View.GONE);
		TextViewUtil.setText(this, R.id.activity_header_tv_center, getText(R.string.order_service_detail));
		mLayOrderBtn = (LinearLayout) findViewById(R.id.order_suffice_lay);
		// 给listView赋值
		mListView = (ExpandedListView) findViewById(R.id.common_list);
		// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag only
		// when covertView is null, so every field bound below is set or reset on each call to keep
		// values of an earlier line from showing.
		mAdapter = new AbstractBaseAdapter<OrderInfo.OrderDetailInfo>() {
			@Override
			public View itemView(int position, View covertView, ViewGroup parent) {
				if (covertView == null) {
					covertView = View.inflate(OrderDetailActivity.this, R.layout.order_detail_item, null);
					ViewHolder holder = new ViewHolder();
					holder.iconView = (LoadingImageView) covertView.findViewById(R.id.merchandise_icon);
					holder.nameView = (TextView) covertView.findViewById(R.id.merchandise_name);
					holder.priceView = (TextView) covertView.findViewById(R.id.merchandise_price);
					holder.countView = (TextView) covertView.findViewById(R.id.merchandise_count);
					holder.ll_prop1 = (LinearLayout) covertView.findViewById(R.id.ll_prop1);
					holder.ll_prop2 = (LinearLayout) covertView.findViewById(R.id.ll_prop2);
					holder.ll_prop3 = (LinearLayout) covertView.findViewById(R.id.ll_prop3);
					holder.ll_prop4 = (LinearLayout) covertView.findViewById(R.id.ll_prop4);
					holder.ll_prop5 = (LinearLayout) covertView.findViewById(R.id.ll_prop5);
					holder.prop1Name = (TextView) covertView.findViewById(R.id.prop1Name);//属性
					holder.prop2Name = (TextView) covertView.findViewById(R.id.prop2Name);
					holder.prop3Name = (TextView) covertView.findViewById(R.id.prop3Name);
					holder.prop4Name = (TextView) covertView.findViewById(R.id.prop4Name);
					holder.prop5Name = (TextView) covertView.findViewById(R.id.prop5Name);
					holder.prop1DetailName = (TextView) covertView.findViewById(R.id.prop1DetailName);//属性值
					holder.prop2DetailName = (TextView) covertView.findViewById(R.id.prop2DetailName);
					holder.prop3DetailName = (TextView) covertView.findViewById(R.id.prop3DetailName);
					holder.prop4DetailName = (TextView) covertView.findViewById(R.id.prop4DetailName);
					holder.prop5DetailName = (TextView) covertView.findViewById(R.id.prop5DetailName);
					covertView.setTag(holder);
				}
				
				ViewHolder holder = (ViewHolder) covertView.getTag();
				OrderInfo.OrderDetailInfo detailItem = getItem(position);
				List<OrderInfo.OrderDetailImage> imageList=detailItem.orderDetailImageList;
				// The icon is set only when the item has at least one image, and only the first
				// image is used; otherwise it is cleared.
				holder.iconView.setImageDrawable(null);
				if(imageList!=null&&imageList.size()>0){
					ImageManager.from(OrderDetailActivity.this).displayImage(holder.iconView, imageList.get(0).imageUrl, R.drawable.loading_big);
				}
				holder.nameView.setText(detailItem.itemName);
				// The sales price is formatted by standaredAmount from the base activity and
				// prefixed with the currency sign.
				holder.priceView.setText("\uffe5"+standaredAmount((detailItem.salesPrice)));
				// The cast drops any fractional part of qty, so a quantity of 2.0 shows as x2.
				holder.countView.setText("x"+(int)detailItem.qty);
				//商品属性及值
				holder.ll_prop1.setVisibility(View.GONE);
				holder.ll_prop2.setVisibility(View.GONE);
				holder.ll_prop3.setVisibility(View.GONE);
				holder.ll_prop4.setVisibility(View.GONE);
				holder.ll_prop5.setVisibility(View.GONE);
				if(detailItem.gG != null){
					// A property row is made visible only when its detail name is non-null and
					// non-empty. All rows are hidden first on each bind.
					if(detailItem.gG.getPropDetailName1() != null && !"".equals(detailItem.gG.getPropDetailName1())){
						holder.ll_prop1.setVisibility(View.VISIBLE);
						holder.prop1Name.setText(detailItem.gG.getPropName1() + "\uff1a");
						holder.prop1DetailName.setText(detailItem.gG.getPropDetailName1());
					}
					if(detailItem.gG.getPropDetailName2() != null && !"".equals(detailItem.gG.getPropDetailName2())){
						holder.ll_prop2.setVisibility(View.VISIBLE);
						holder.prop2Name.setText(detailItem.gG.getPropName2() + "\uff1a");
						holder.prop2DetailName.setText(detailItem.gG.getPropDetailName2());
					}
					if(detailItem.gG.getPropDetailName3() != null && !"".equals(detailItem.gG.getPropDetailName3())){
						holder.ll_prop3.setVisibility(View.VISIBLE);
						holder.prop3Name.setText(detailItem.gG.getPropName3() + "\uff1a");
						holder.prop3DetailName.setText(detailItem.gG.getPropDetailName3());
					}
					if(detailItem.gG.getPropDetailName4() != null && !"".equals(detailItem.gG.getPropDetailName4())){
						holder.ll_prop4.setVisibility(View.VISIBLE);
						holder.prop4Name.setText(detailItem.gG.getPropName4() + "\uff1a");
						holder.prop4DetailName.setText(detailItem.gG.getPropDetailName4());
					}
					if(detailItem.gG.getPropDetailName5() != null && !"".equals(detailItem.gG.getPropDetailName5())){
						holder.ll_prop5.setVisibility(View.VISIBLE);
						holder.prop5Name.setText(detailItem.gG.getPropName5() + "\uff1a");
						holder.prop5DetailName.setText(detailItem.gG.getPropDetailName5());
					}
				}
				return covertView;
			}

			// Holds one row's child views as the row's tag, so findViewById runs once per inflated
			// row rather than on every bind.
			class ViewHolder {
				private LoadingImageView iconView;
				private TextView nameView;
				private TextView priceView;
				private TextView countView;
				LinearLayout ll_prop1,ll_prop2,ll_prop3,ll_prop4,ll_prop5;
				TextView prop1Name,prop2Name,prop3Name,prop4Name,prop5Name;
				TextView prop1DetailName,prop2DetailName,prop3DetailName,prop4DetailName,prop5DetailName;
			}
		};
		// Because the adapter starts on the empty detailList, the list shows nothing until
		// setViewData hands it the reply's lines.
		mAdapter.setList(detailList);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.empty_view).setVisibility(View.GONE);
	}
	

	/**
	 * 展示界面数据
	 * 
	 * @param info
	 */
	private void setViewData(OrderInfo info) {
		// Labelled fields go through setText with a string resource that embeds the value; where
		// -1 is passed only the value itself is shown.
		setText(R.id.order_no, R.string.order_no, info.orderCode);// 订单单号
		// The view returned by TextViewUtil.setText gets the click listener, so a tap reaches
		// onClick, which dials salesPhone.
		TextViewUtil.setText(this, R.id.sales_phone, info.salesPhone).setOnClickListener(this);// 导购员电话
		setText(R.id.order_date, R.string.order_transaction_date, info.orderDate);// 交易日期
		setText(R.id.order_integral, R.string.order_integral, info.orderIntegral);// 订单基础积分
		String user_name = info.username;
		// The displayed user name falls back to vipName when username is null or empty; the same
		// choice is reused for target_username below.
		if (TextUtils.isEmpty(user_name)) {
			user_name=info.vipName;
		}
		//订单用户信息栏
		setText(R.id.vip_account, R.string.vip_account, info.vipCode);// VIP号
		setText(R.id.user_name, R.string.user_name, user_name);// 用户名
		TextViewUtil.setText(this, R.id.user_tel, info.mobile).setOnClickListener(this);// 用户电话
		setText(R.id.vip_grade, R.string.vip_grade_text, info.vipLevelDesc);// VIP等级
		setText(R.id.vip_integral, R.string.vip_integral, info.vipIntegral);// 基础积分
		
		//交易信息
		setText(R.id.order_amount, -1, "\uffe5"+standaredAmount(info.totalAmount));// 订单金额
		setText(R.id.order_state, R.string.order_state, info.statusDesc);// 订单状态
		setText(R.id.order_remark, R.string.order_remark, info.remark);// 客户订单备注
		//商品详情
		mAdapter.setList(info.OrderDetailList);
		mAdapter.notifyDataSetChanged();
		// The goods total is summed from the line items here, while the paid amounts below come
		// from the server's totalAmount.
		setText(R.id.goods_amount, -1, "\uffe5"+getTotalAmount(info.OrderDetailList));// 商品总金额
		setText(R.id.coupon, -1, "\uffe5"+info.couponAmount);
		setText(R.id.pay_amount, -1, "\uffe5"+standaredAmount(info.totalAmount));// 实付款金额
		//配送方式
		setText(R.id.dispatch_mode, -1, info.deliveryName);// 配送方式
		// Only deliveryID "1" shows the home-delivery block; any other value, null included, shows
		// the store pickup block. Both blocks show receiverName and the order's mobile, and their
		// phone views dial the same number.
		if ("1".equals(info.deliveryID)) {// 送货上门
			findViewById(R.id.toHome).setVisibility(View.VISIBLE);
			findViewById(R.id.toStore).setVisibility(View.GONE);
			setText(R.id.consignee, -1, info.receiverName);
			setText(R.id.consignee_tel, -1, info.mobile);
			findViewById(R.id.consignee_tel).setOnClickListener(this);
			setText(R.id.order_address, -1, info.deliveryAddress);
		} else {// 到店自提
			findViewById(R.id.toHome).setVisibility(View.GONE);
			findViewById(R.id.toStore).setVisibility(View.VISIBLE);
			setText(R.id.delivery_man, -1, info.receiverName);
			setText(R.id.delivery_tel, -1, info.mobile);
			findViewById(R.id.delivery_tel).setOnClickListener(this);
			setText(R.id.delivery_time, -1, info.deliveryTime);
			setText(R.id.delivery_store, -1, info.storeAddress);
		}
		setText(R.id.delivery_remark, -1, info.deliveryRemark);// 配送备注
		
		//支付方式
		setText(R.id.pay_state, -1, "1".equals(info.isPayment) ? "\u5df2\u652f\u4ed8":"\u672a\u652f\u4ed8");
		setText(R.id.payment_amount, -1, "\uffe5"+standaredAmount(info.totalAmount));
		setText(R.id.pay_mode, -1, info.paymentMode);
		setText(R.id.pay_date, -1, info.paymentTime);
		setText(R.id.target_username, -1, user_name);
		
		//功能主页、权限
		if (hasOrderRole()) {
			getOrderStatus();
		}
	}

	/**
	 * 计算商品总值
	 * @param list
	 * @return
	 */
	private String getTotalAmount(List<OrderInfo.OrderDetailInfo> list){
		// Price times quantity is summed over all lines and formatted once, so rounding applies to
		// the total rather than per line: lines of 9.99 x 3 and 5.00 x 1 give 34.97 before
		// formatting, and an empty list gives 0.
		double total = 0;
		for(OrderInfo.OrderDetailInfo value : list){
			total += value.salesPrice*value.qty;
		}
		return super.standaredAmount(total);
	}
	
	/**
	 * @Description 获取订单状态
	 */
	private void getOrderStatus(){
		String url = URLUtils.orderStatusUrlJSON(getOrderID);
		// The reply is handled in handleAction under WHAT_GET_ORDERSTATUS, which rebuilds or hides
		// the button row.
		if(netBehavior.startGet4String(url,WHAT_GET_ORDERSTATUS)){
			DialogUtils.showProgressDialog(this, "\u6b63\u5728\u83b7\u53d6\u8ba2\u5355\u72b6\u6001...");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the first detail reply getOrderInfo is null, so no action request is sent here;
		// setViewData makes that first request instead, and later resumes refresh the buttons.
		if(getOrderID !=null && getOrderInfo != null && hasOrderRole()){
			getOrderStatus();
		}
	}

	/**
	 * Scans the session's role list for the "CustomerOrders" code; a null list or no match returns
	 * false.
	 */
	private boolean hasOrderRole(){
		if (SessionApp.roleCodeList != null) {
			for (UserBean.RoleCodeEntity temp : SessionApp.roleCodeList) {
				if ("CustomerOrders".equals(temp.roleCode)) {// 订单子系统
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void afterViewInit() {
		// The first detail request is sent here, after initView has created the adapter that
		// setViewData fills.
		getOrderInfo();
	}

	@Override
	public void handleAction(Message msg) {
		// Every reply closes the progress dialog first, whichever request it answers.
		DialogUtils.cancelProgressDialog();
		String response = (String) msg.obj;
		// An empty detail reply matches none of the branches below, since their codes differ, so
		// it is dropped without a toast.
		if(msg.what == WHAT_GET_ORDERDETAIL && !(TextUtils.isEmpty(response))){
			try {
				Gson gs = new Gson();
				CommonObjectEntity<OrderInfo> objEntity = null;
				objEntity = gs.fromJson(response,new TypeToken<CommonObjectEntity<OrderInfo>>() {}.getType());
				// A missing content leaves the screen unchanged. A null orderListInfo throws on
				// the next lines and is caught below and reported by a toast.
				if(objEntity.getContent() !=null){
					getOrderInfo = objEntity.getContent().orderListInfo;
					//SessionApp会员编号
					SessionApp.getInstance_2();
					SessionApp.OrderVipID = getOrderInfo.vipId;
					setViewData(getOrderInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(OrderDetailActivity.this, "\u83b7\u53d6\u8ba2\u5355\u8be6\u60c5\u51fa\u9519\uff01", Toast.LENGTH_SHORT).show();
			}
		}else if(msg.what == WHAT_GET_ORDERSTATUS){
			// isSucess stays false for a non-zero resultCode, a null parse result or a null
			// content, since the last two throw and are caught; each of these hides the button row
			// with an error toast.
			boolean isSucess = false;
			try{
				Gson gs = new Gson();
				CommonObjectEntity<OrderActions.OrderActionInfo> objEntity = null;
				objEntity = gs.fromJson(response, new TypeToken<CommonObjectEntity<OrderActions.OrderActionInfo>>(){}.getType());			
				int result = objEntity.resultCode;
				if(result == 0){
					mOrderStatusList = objEntity.getContent().orderActionList;
					isSucess = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			if(!isSucess){
				Toast.makeText(OrderDetailActivity.this, "\u83b7\u53d6\u8ba2\u5355\u72b6\u6001\u51fa\u9519\uff01", Toast.LENGTH_SHORT).show();
				mLayOrderBtn.setVisibility(View.GONE);
			}else{
				// A successful reply with no actions hides the row without a toast.
				if(mOrderStatusList != null && mOrderStatusList.size() > 0){
					createButton();
				}else{
					mLayOrderBtn.setVisibility(View.GONE);
				}
			}
		}else if(msg.what == WHAT_SET_ORDERSTATUS){
			try{
				Gson gs = new Gson();
				CommonObjectEntity<String> objEntity = null;
				objEntity = gs.fromJson(response, new TypeToken<CommonObjectEntity<String>>(){}.getType());			
				int result = objEntity.resultCode;
				// On resultCode 0 the detail is reloaded, and setViewData then refetches the
				// actions for a user with the order role, so fields and buttons follow the new
				// status; any other code or a parse failure falls through to the error toast.
				if(result == 0){
					//重新更新
					getOrderInfo();
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			Toast.makeText(OrderDetailActivity.this, "\u66f4\u65b0\u8ba2\u5355\u72b6\u6001\u51fa\u9519\uff01", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 动态生成按钮
	 */
	private void createButton(){
		// One LayoutParams object, mbtnWidth wide and a third of that high, is shared by all
		// buttons; with a 332-pixel width each button is 332 by 110 pixels.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mbtnWidth,mbtnWidth * 1 / 3);
		// Old buttons are removed first so a refetch after a status change replaces the row
		// instead of adding to it.
		mLayOrderBtn.removeAllViews();
		for(int i = 0; i < mOrderStatusList.size(); i++){
			String btnText = mOrderStatusList.get(i).text;
			Button btnStatus = new Button(this);
			btnStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btnStatus.setTextColor(getResources().getColor(R.color.money_color));
			btnStatus.setBackgroundResource(R.drawable.btn_order_selector);
			btnStatus.setEnabled(true);
			btnStatus.setText(btnText);
			if (i != 0) {
				param.leftMargin = 0;
			}else{
				param.leftMargin = 0;
			}
			// The index is copied into a final local so each listener reads the action at its own
			// position when tapped.
			final int t = i;
			btnStatus.setLayoutParams(param);
			btnStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					orderStatus = mOrderStatusList.get(t).actionCode;
					//物流信息填写
					if("600".equals(orderStatus)){
						Intent intent = new Intent(OrderDetailActivity.this, CommitDeliverActivity.class);
						intent.putExtra("getOrderID", getOrderID);
						intent.putExtra("orderStatus", orderStatus);
						startActivityForResult(intent, WHAT_DELIVER_FINISH);
					}else{
						new AlertDialog.Builder(OrderDetailActivity.this)
						.setTitle(R.string.noteTitle)
						.setMessage(getString(R.string.operate_confirm))
						.setPositiveButton(R.string.sureTitle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								// Code "800" sends the cancel request, which carries only the
								// order ID; other codes send their action code and button text.
								if("800".equals(orderStatus)){
									cancleOrder();
								}else{
									updateOrderStatus(mOrderStatusList.get(t).actionCode,mOrderStatusList.get(t).text);
								}
							}
						})
						.setNegativeButton(R.string.cancelTitle, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					}
				}
			});
			mLayOrderBtn.addView(btnStatus);
		}
		if(mLayOrderBtn.getChildCount() == 0){
			mLayOrderBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 订单取消
	 */
	private void cancleOrder(){
		// The cancel reply comes back under WHAT_SET_ORDERSTATUS like any other update, so success
		// reloads the detail.
		String url = URLUtils.orderStatusUpdateUrlJSON(getOrderID);
		if(netBehavior.startGet4String(url, WHAT_SET_ORDERSTATUS)){
			DialogUtils.showProgressDialog(this, "\u6b63\u5728\u53d6\u6d88\u8ba2\u5355...");
		}
	}
	
	/**
	 * 更新订单状态不需要上传物流信息
	 * @param status
	 * @param statusDesc
	 */
	private void updateOrderStatus(String status, String statusDesc){
		// Sends the action code with its button text and no express data; the reply is handled
		// under WHAT_SET_ORDERSTATUS.
		String url = URLUtils.orderStatusUpdateUrlJSON(getOrderID,status,statusDesc);
		if(netBehavior.startGet4String(url,WHAT_SET_ORDERSTATUS)){
			DialogUtils.showProgressDialog(this, "\u6b63\u5728\u63d0\u4ea4\u8ba2\u5355\u72b6\u6001...");
		}
	}
	
	/**
	 * @Description 更新订单状态需要上传物流信息
	 * @param status
	 * @param expressNo
	 * @param expressCom
	 */
	private void updateOrderStatus(String status,String expressNo,String expressCom){
		// Used only from onActivityResult, after CommitDeliverActivity has returned the express
		// number and company.
		String url = URLUtils.orderStatusUpdateUrlJSON(getOrderID,status,expressNo,expressCom);
		if(netBehavior.startGet4String(url,WHAT_SET_ORDERSTATUS)){
			DialogUtils.showProgressDialog(this, "\u6b63\u5728\u63d0\u4ea4\u8ba2\u5355\u72b6\u6001...");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_rl_left:
			// The header back button does nothing until the detail has loaded; once it has, it
			// returns the order's ID, status and description as strings before finishing.
			if(getOrderInfo !=null){
				Intent intent = new Intent();
				intent.putExtra("orderId", getOrderInfo.orderId+"");
				intent.putExtra("status", getOrderInfo.status+"");
				intent.putExtra("statusDesc", getOrderInfo.statusDesc+"");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.sales_phone: // 电话
			if(getOrderInfo !=null){
				if(!TextUtils.isEmpty(getOrderInfo.salesPhone)){
					mmBehavior.callPhone(getOrderInfo.salesPhone);
				}
			}
			break;
		case R.id.user_tel:
		// All three phone views dial the order's mobile, and nothing happens while it is empty or
		// before the detail has loaded.
		case R.id.consignee_tel:
		case R.id.delivery_tel:	
			if(getOrderInfo !=null){
				if(!TextUtils.isEmpty(getOrderInfo.mobile)){
					mmBehavior.callPhone(getOrderInfo.mobile);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the header back button, the back key finishes the screen even before the detail
		// has loaded, in which case no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(getOrderInfo !=null){
				Intent intent = new Intent();
				intent.putExtra("orderId", getOrderInfo.orderId);
				intent.putExtra("status", getOrderInfo.status);
				intent.putExtra("statusDesc", getOrderInfo.statusDesc);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from CommitDeliverActivity sends the update, using the action code
		// saved in orderStatus at tap time together with the express number and company it
		// returned.
		if(resultCode == RESULT_OK){
			if(requestCode == WHAT_DELIVER_FINISH){
				expressNo = data.getStringExtra("expressNo");
				expressCom = data.getStringExtra("expressCom");
				updateOrderStatus(orderStatus,expressNo,expressCom);
			}
		}
	}
}
