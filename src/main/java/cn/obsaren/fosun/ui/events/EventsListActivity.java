/*
 * Shows a paged, pull-to-refresh list of events for one of two types, "0" or "1", chosen by two
 * tab buttons. Rows stored by DataService are shown first, then refreshData asks the network for
 * page 1 and loadHistoryData asks for the next page. Replies arrive in handleAction, which tells
 * the two requests apart by the message codes set in initWhat. mergeData writes the reply into
 * DataService and then rebuilds the list from the database, so the list shows stored rows, not the
 * raw reply. SEARCH_EVENT_TYPE and pageNum are shared by all of these steps.
 */
package cn.obsaren.fosun.ui.events;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.EventBean;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class EventsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private RelativeLayout mIncludeLayLeft;
	private TextView mIncludeTvTitle;
	private RelativeLayout mIncludeLayRight;
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout mLayPrompt;
	private ListView mListView;
	private EventListAdapter mAdapter;
	
	/**
	 * Message codes from baseBehavior.nextWhat; handleAction compares msg.what with them to tell a
	 * first-page reply from a next-page reply.
	 */
	private int WHAT_GET_EVNET_LIST;
	private int WHAT_GET_EVNET_LIST_MORE;
	
	private List<EventBean> mListData = new ArrayList<EventBean>();

	/**
	 * "0" goes with the preview button and "1" with the review button; it is used both in the
	 * request URL and in the DataService queries and deletes.
	 */
	private String SEARCH_EVENT_TYPE;
	/**
	 * Last page asked for; refreshData resets it to 1, and loadHistoryData raises it only when its
	 * request has started.
	 */
	private int pageNum;//分页
	
	private Button mBtnPreview;
	private Button mBtnReview;

	private ImageView mIvNav1;
	private ImageView mIvNav2;
	
	@Override
	protected void initWhat() {
		// This must run before any request is sent, since handleAction matches replies against
		// these values.
		WHAT_GET_EVNET_LIST = baseBehavior.nextWhat();
		WHAT_GET_EVNET_LIST_MORE =baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_eventslist;
	}
	
	/***
	 * 
	 *Description:初始化标题内的视图
	 */
	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.events_spheres);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.view_listview_pulltorefreshview);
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
		// The start state is the first tab and the first page, which matches the button that
		// initView colours orange.
		SEARCH_EVENT_TYPE = "0";
		pageNum = 1;
	}
	
	/**
	 * Replaces the list with the rows stored for the current type. mergeData ends here, so the
	 * screen shows every stored row of that type.
	 */
	private void loadLocalDbData(){
		mListData.clear();
		mListData.addAll(DataService.getInstance().getEventList(SEARCH_EVENT_TYPE));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initView() {
		initTitleView();
		mLayPrompt = (LinearLayout)findViewById(R.id.view_textview_ll_prompt);
		mListView = (ListView) findViewById(R.id.view_listview_lv_listview);

		// The adapter shares this same mListData instance, so each clear or addAll must be
		// followed by notifyDataSetChanged.
		mAdapter = new EventListAdapter(this,mListView, mListData);
		mListView.setDivider(null);
		mListView.setDividerHeight(10);
		mListView.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(10, 10, 10, 10);
		mListView.setLayoutParams(params);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadHistoryData();
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refreshData();
			}
		});
		
		mBtnPreview = (Button)findViewById(R.id.activity_eventslist_bt_preview);
		mBtnReview = (Button)findViewById(R.id.activity_eventslist_bt_review);
		mBtnPreview.setOnClickListener(this);
		mBtnReview.setOnClickListener(this);
		mBtnPreview.setTextColor(getResources().getColor(R.color.btn_orange_color));
		
		mIvNav1 = (ImageView)findViewById(R.id.activity_eventslist_iv_nav1);
		mIvNav2 = (ImageView)findViewById(R.id.activity_eventslist_iv_nav2);
	}

	@Override
	protected void afterViewInit() {
		// Cached rows appear at once; refreshData then clears them and asks for page 1.
		loadLocalDbData();
		refreshData();
	}

	/**
	 * 下拉刷新数据
	 */
	protected void refreshData() {
		pageNum=1;
		// The list is emptied before the request. If the request cannot start, the else branch
		// restores the cached rows.
		mListData.clear();
		mAdapter.notifyDataSetChanged();
		String url = URLUtils.getEventListJson(SEARCH_EVENT_TYPE,pageNum);
		// A false return means no request was sent, so no reply will come; the cache is shown and
		// the header spinner is stopped here instead.
		if(netBehavior.startGet4String(url, WHAT_GET_EVNET_LIST)){
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
		}else{
			loadLocalDbData();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}
	
	/**
	 * 上拉加载数据
	 */
	protected void loadHistoryData() {
		// Next page: after a refresh sets pageNum to 1, the first pull-up requests page 2.
		// pageNum advances only when startGet4String returns true.
		String url = URLUtils.getEventListJson(SEARCH_EVENT_TYPE,pageNum+1);
		if(netBehavior.startGet4String(url, WHAT_GET_EVNET_LIST_MORE)){
			pageNum++;
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
		}else{
			// No request went out, so pageNum is unchanged and the next pull-up asks for the same
			// page again.
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// The dialog is closed for either reply code before parsing.
		DialogUtils.cancelProgressDialog();
		String text = (String)msg.obj;
		if(what == WHAT_GET_EVNET_LIST){
			try {
				// A parse failure, or a missing content field, is caught and printed; the list
				// stays as it was and the prompt logic still runs.
				CWFResponse<EventBean> resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<EventBean>>(){});
				mergeData(mListData, resDate.getEventList(), resDate.content.IsAll, resDate.timestamp);
				// Only first-page replies record their timestamp, under the key
				// "circleMarketList".
				DataService.getInstance().updateNetRequest("circleMarketList", resDate.timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The empty prompt shows when no rows remain, for example when a type has zero events.
			if(mListData!=null){
				mLayPrompt.setVisibility(View.GONE);
				if(mListData.size()==0)mLayPrompt.setVisibility(View.VISIBLE);
			}else{
				mLayPrompt.setVisibility(View.VISIBLE);
			}
			// Both spinners are stopped whichever gesture started the request.
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}else if(what==WHAT_GET_EVNET_LIST_MORE){
			try {
				// Next-page replies are merged the same way but record no timestamp.
				CWFResponse<EventBean> resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<EventBean>>(){});
				mergeData(mListData, resDate.getEventList(), resDate.content.IsAll, resDate.timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mListData!=null){
				mLayPrompt.setVisibility(View.GONE);
				if(mListData.size()==0)mLayPrompt.setVisibility(View.VISIBLE);
			}else{
				mLayPrompt.setVisibility(View.VISIBLE);
			}
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Switching tabs clears the list, restyles the tabs and reloads page 1 of the new type.
		if(v.equals(mBtnPreview)){
			SEARCH_EVENT_TYPE = "0";
			setNav1Selected();
			refreshData();
		}else if(v.equals(mBtnReview)){
			SEARCH_EVENT_TYPE = "1";
			setNav2Selected();
			refreshData();
		}
	}
	
	private void setNav1Selected(){
		// The list is cleared without notifying the adapter; the refreshData call that follows
		// sends the notification.
		mListData.clear();
		mBtnPreview.setTextColor(getResources().getColor(R.color.btn_orange_color));
		mBtnReview.setTextColor(getResources().getColor(R.color.back_line_background));
		mIvNav2.setVisibility(View.INVISIBLE);
		mIvNav1.setVisibility(View.VISIBLE);
	}
	
	private void setNav2Selected(){
		mListData.clear();
		mBtnReview.setTextColor(getResources().getColor(R.color.btn_orange_color));
		mBtnPreview.setTextColor(getResources().getColor(R.color.back_line_background));
		mIvNav1.setVisibility(View.INVISIBLE);
		mIvNav2.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(EventsListActivity.this,EventsDetailActivity.class);
		Bundle mBundle = new Bundle();
		// position indexes mListData directly; the bean is handed to EventsDetailActivity as a
		// Serializable under "eventbean".
		mBundle.putSerializable("eventbean", mListData.get(position));
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	/**
	 * 设置合并后的数据
	 */
	private void mergeData(List<EventBean> data,List<EventBean> data2,String isAll,String timestamp){
		// A null or empty page leaves both the database and the list unchanged, so an empty later
		// page changes nothing.
		if(data2 == null || data2.size() ==0){
			return;
		}
		
		// When isAll is "0", the stored rows of the current type are deleted before data2 is
		// inserted; with any other value, data2 is inserted or updated next to the existing rows.
		if("0".equals(isAll)){
			DataService.getInstance().deleteEventsList(SEARCH_EVENT_TYPE);
		}
		DataService.getInstance().updateInsertEventBeanList(data2,timestamp);
		// The list is rebuilt from the database, so it holds all stored rows of the type, not just
		// this page.
		loadLocalDbData();
	}
	@Override
	protected void resumeShow() {
		super.resumeShow();
		// On resume, any progress dialog and both spinners left over from an earlier request are
		// cleared.
		DialogUtils.cancelProgressDialog();
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}
}
