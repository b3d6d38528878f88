/*
 * Fetches the first 15 monthly income entries from the GetAmountDetail endpoint and shows them in
 * a list. It reuses the order-detail layout with its own title. The request carries only paging
 * values, and no customer id. initData sends it only when a network is available, behind a
 * progress dialog. handleAction closes that dialog and turns Data.AmountMonthList into MonthAmount
 * rows for DetailIncomeAdapter.
 */
package cn.obsaren.fosun.ui.user;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.MonthAmount;
import cn.obsaren.fosun.adapter.DetailIncomeAdapter;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.ProductUrlUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailIncomeActivity extends BaseActivity{
	/**
	 * A fixed constant, so initWhat stays empty.
	 */
	private static final int WHAT_GET_AMOUNT_DETAIL = 100;
	private ImageView mBack;
	private TextView mTitle;
	private ListView mListView;
	private DetailIncomeAdapter mAdapter;
	private List<MonthAmount> mList;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		// The same layout as the order-detail screen, so the list id below is the detail_orders
		// one.
		return R.layout.activity_detail_orders;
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
		if(CommonUtils.isNetworkAvailable(this)){
			DialogUtils.showProgressDialog(this, getString(R.string.loadingTitle), false);
			Map<String, Object> specialMap = new HashMap<String, Object>();
			specialMap.put("PageSize", "15");
			specialMap.put("PageIndex", "1");
			String url = ProductUrlUtil.generateReqUrl(Configuration.getProperty("sale_url"), "GetAmountDetail", specialMap);
			// With no network this is skipped, no dialog is shown and the list stays empty.
			netBehavior.startGet4String(url, WHAT_GET_AMOUNT_DETAIL);
		}
		
	}

	@Override
	protected void initView() {
		mBack = (ImageView) findViewById(R.id.image_left_button);
		mTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mListView = (ListView) findViewById(R.id.detail_orders_listview);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle.setText("收入明细");
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		// Closed for any incoming message before the what check.
		DialogUtils.cancelProgressDialog();
		String result = (String)msg.obj;
		switch(msg.what){
		case WHAT_GET_AMOUNT_DETAIL:
			try {
				JSONObject obj =new JSONObject(result);
				int resultCode = obj.getInt("ResultCode");
				// Example: {"ResultCode":0,"Data":{"AmountMonthList":[…]}} fills the list. Any
				// other code toasts the server's Message field.
				if(resultCode==0){
					JSONObject data = obj.getJSONObject("Data");
					JSONArray array = data.getJSONArray("AmountMonthList");
					mList = new Gson().fromJson(array.toString(),new TypeToken<List<MonthAmount>>(){}.getType());
					mAdapter = new DetailIncomeAdapter(this, mList);
					// A new adapter replaces the old one on each reply.
					mListView.setAdapter(mAdapter);
				}else{
					ToastUtil.show(this, obj.getString("Message"));
				}
			} catch(Exception e){
				e.printStackTrace();
				ToastUtil.show(this, "数据加载失败");
			}
			break;
		}
	}

}
