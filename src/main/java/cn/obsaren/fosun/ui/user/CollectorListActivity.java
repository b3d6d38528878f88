/*
 * Loads the first page of 15 collector entries for the session's customer from the GetVipCount
 * endpoint and lists them. initData sends the request only when a network is available and shows a
 * progress dialog first. Without a network nothing is requested and the list stays empty.
 * netBehavior hands the reply to handleAction, tagged with WHAT_GET_COLLECTOR_LIST, and the list
 * is built there.
 */
package cn.obsaren.fosun.ui.user;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.Collector;
import cn.obsaren.fosun.adapter.CollectListAdapter;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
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

public class CollectorListActivity extends BaseActivity{
	/**
	 * A fixed constant, so initWhat has nothing to assign.
	 */
	private static final int WHAT_GET_COLLECTOR_LIST = 100;
	private ListView mListView;
	private CollectListAdapter mAdapter;
	private List<Collector> mList;
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_collector_list;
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
			specialMap.put("customerId", SessionApp.getInstance_2().getCustomerId());
			// The paging values and customerId go into the query built by ProductUrlUtil from the
			// configured sale_url.
			String url = ProductUrlUtil.generateReqUrl(Configuration.getProperty("sale_url"), "GetVipCount", specialMap);
			netBehavior.startGet4String(url, WHAT_GET_COLLECTOR_LIST);
		}
		
	}

	@Override
	protected void initView() {
		findViewById(R.id.image_left_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title= (TextView) findViewById(R.id.activity_header_tv_center);
		title.setText("集客榜");
		mListView=(ListView) findViewById(R.id.collector_list);
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		// Closed before the what check, so any message ends the loading dialog.
		DialogUtils.cancelProgressDialog();
		String result = (String)msg.obj;
		switch(msg.what){
		case WHAT_GET_COLLECTOR_LIST:
			try {
				JSONObject obj =new JSONObject(result);
				int resultCode = obj.getInt("ResultCode");
				// Example: {"ResultCode":0,"Data":{"UserList":[…]}} fills the list. Any other code
				// shows the server's Message text in a toast.
				if(resultCode==0){
					JSONObject data = obj.getJSONObject("Data");
					JSONArray array = data.getJSONArray("UserList");
					mList = new Gson().fromJson(array.toString(),new TypeToken<List<Collector>>(){}.getType());
					// A new adapter replaces the old one on each reply, so the list shows only the
					// latest page.
					mAdapter = new CollectListAdapter(this, mList);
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
