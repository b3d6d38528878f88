/*
 * Shows an account summary of order counts and income totals fetched from the sales service, plus
 * shortcuts to the order, income, withdrawal, store and collector screens. initView binds the
 * views and listeners. initData sends one GET, and its reply comes back through handleAction under
 * WHAT_GET_ORDER_AMOUNT, where the JSON fills the four summary TextViews. A horizontal pager
 * switches between the orders panel and the income panel, and onClick routes each tapped shortcut
 * to its activity.
 */
package cn.obsaren.fosun.ui.user;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.order.RecentOrdersActivity;
import cn.obsaren.fosun.ui.product.ProductUrlUtil;
import cn.obsaren.fosun.ui.product.ProductWebViewActivity;
import cn.obsaren.fosun.ui.widget.MyHorizontalScrollView;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBack;
	private TextView mTitle;

	private MyHorizontalScrollView mScrollView;
	private View mOrdersView;
	private View mSalaryView;
	
	private TextView mRecentOrder;	
	private TextView mDetailOrder;
	private TextView mCashBack;
	private TextView mMyIncome;
	
	private TextView mOrderNum;
	private TextView mMonthOrderNum;
	private TextView mTotalIncome;
	private TextView mMonthIncome;
	
	/**
	 * Request code for the account summary GET, which handleAction switches on; it is a fixed
	 * constant, and initWhat is left empty.
	 */
	private static final int WHAT_GET_ORDER_AMOUNT = 100;
	
	/**
	 * Last summary values from the server; the floats are narrowed copies of the parsed doubles,
	 * while the labels are formatted from the doubles themselves.
	 */
	private int orderCount;
	private int orderMonthCount;
	private float totalAccount;
	private float monthAccount;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_account;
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
		// Without a network the request is skipped, no progress dialog is shown and the summary
		// views keep their layout defaults.
		if (CommonUtils.isNetworkAvailable(MyAccountActivity.this)){
			DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
			// The paging values go to ProductUrlUtil.generateReqUrl together with the configured
			// sale_url base and the GetEveryOneAmount method name; the dialog opened above is
			// closed in handleAction when the reply arrives.
			Map <String,Object> specialMap =new HashMap <String,Object>();
			specialMap.put("PageSize","5");
		    specialMap.put("PageIndex", "1");
			String url =ProductUrlUtil.generateReqUrl(Configuration.getProperty("sale_url"), "GetEveryOneAmount", specialMap);
	        netBehavior.startGet4String(url, WHAT_GET_ORDER_AMOUNT);
		}
	}

	@Override
	protected void initView() {
		mBack=(ImageView) findViewById(R.id.image_left_button);
		mTitle=(TextView) findViewById(R.id.activity_header_tv_center);
		mTitle.setText("我的账户");
		
		mBack.setOnClickListener(this);
		
		mScrollView=(MyHorizontalScrollView) findViewById(R.id.scrollview);
		mOrdersView=findViewById(R.id.my_orders_layout);
		mSalaryView=findViewById(R.id.my_salary_layout);
		// The pager reports the settled page index: page 0 shows the orders panel and page 1 the
		// income panel, each fading in with alpha_in while the other is hidden; any other index
		// leaves both as they are.
		mScrollView.setScrollPageListener(new MyHorizontalScrollView.ScrollPageListener()
        {
            public void scrollEnd(int page)
            {
               // 显示当前页对应的视图，隐藏另一页
               if (page == 0)
               {
                    mOrdersView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(MyAccountActivity.this, R.anim.alpha_in);
                    mOrdersView.startAnimation(animation);
                    mSalaryView.setVisibility(View.INVISIBLE);
               }
               else if (page == 1)
               {
                    mOrdersView.setVisibility(View.INVISIBLE);
                    mSalaryView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(MyAccountActivity.this, R.anim.alpha_in);
                    mSalaryView.startAnimation(animation);
               }                                
            }
        });
		
		mRecentOrder= (TextView) findViewById(R.id.my_recent_orders);
		mDetailOrder= (TextView) findViewById(R.id.my_detail_orders);
		mCashBack= (TextView) findViewById(R.id.my_cashback);
		mMyIncome= (TextView) findViewById(R.id.my_income);
		
		mRecentOrder.setOnClickListener(this);
		mDetailOrder.setOnClickListener(this);
		mCashBack.setOnClickListener(this);
		mMyIncome.setOnClickListener(this);
		
		// These two rows keep no field because they only need a click listener; onClick tells them
		// apart by view id.
		findViewById(R.id.my_store).setOnClickListener(this);
		findViewById(R.id.collector_list).setOnClickListener(this);
		
		findViewById(R.id.income_list).setOnClickListener(this);
		findViewById(R.id.my_recent_orders).setOnClickListener(this);
		
		mOrderNum=(TextView) findViewById(R.id.my_orders_num);
		mMonthOrderNum=(TextView) findViewById(R.id.month_order);
		mTotalIncome=(TextView) findViewById(R.id.my_income_num);
		mMonthIncome=(TextView) findViewById(R.id.my_month_income);
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		
		// The dialog is dismissed before msg.what is looked at, so any reply closes it, including
		// one that fails to parse.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		switch (msg.what) {
		case WHAT_GET_ORDER_AMOUNT:
		try {
			JSONObject obj=new JSONObject(result);
			// Only ResultCode 0 updates the screen; any other code, or a JSONException from a
			// missing key, leaves the previous values shown.
			if (obj.getInt("ResultCode")==0){
				orderCount=obj.getJSONObject("Data").getInt("OrderCount");
				orderMonthCount=obj.getJSONObject("Data").getInt("OrderMonthCount");
				double account = obj.getJSONObject("Data").getDouble("Account");
				double monthAccountValue = obj.getJSONObject("Data").getDouble("MonthAccount");
				totalAccount=(float) account;
				monthAccount=(float) monthAccountValue;
				mOrderNum.setText(orderCount+"");
				mMonthOrderNum.setText("本月订单："+orderMonthCount);
				// BigDecimal.valueOf(...).toPlainString() avoids the exponent form Double.toString
				// uses for large values: an Account of 1.0E7 shows as ￥10000000, while 12.5 stays
				// ￥12.5.
				mTotalIncome.setText("￥"+BigDecimal.valueOf(account).toPlainString());
				mMonthIncome.setText("￥"+BigDecimal.valueOf(monthAccountValue).toPlainString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.image_left_button://左上角返回按钮
        	finish();
         	// Called right after finish so that this exit plays out_from_right, with no entry
         	// animation for the screen below.
         	overridePendingTransition(0, R.anim.out_from_right);
        	break;
        	
		case R.id.my_recent_orders:
        	startActivity(new Intent(MyAccountActivity.this,RecentOrdersActivity.class));//最近订单
        	break;
        	
		case R.id.my_detail_orders:
        	startActivity(new Intent(MyAccountActivity.this,DetailOrdersActivity.class));//我的订单详情
        	break;
        	
		case R.id.my_cashback:
        	startActivity(new Intent(MyAccountActivity.this,WithdrawalActivity.class));//我的现金返还
        	break;
        	
		case R.id.my_income:
        	startActivity(new Intent(MyAccountActivity.this,DetailIncomeActivity.class));//我的收益详情
        	break;
        	
		case R.id.my_store:
			startActivity(new Intent(MyAccountActivity.this,ProductWebViewActivity.class));//我的店铺
			break;
		case R.id.collector_list:
			startActivity(new Intent(MyAccountActivity.this, CollectorListActivity.class));//我的集客
			break;
			
		case R.id.income_list:
			startActivity(new Intent(MyAccountActivity.this, IncomeListActivity.class));
			break;
		}
	}

 
}
