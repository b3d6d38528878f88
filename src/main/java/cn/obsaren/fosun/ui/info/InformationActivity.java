/*
 * Shows a list of industry information items kept in a local store through DataService and
 * refreshed from the network. afterViewInit shows the stored first page at once, then asks the
 * server for the newest page. handleAction parses each response, and mergeData writes it into the
 * store and reloads the list from there. A footer pull pages further through the store with
 * pageNum, and asks the server only when the store has no more. The search header filters only the
 * store by keyword.
 */
package cn.obsaren.fosun.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.InfoBean;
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

/**
 * 行业信息界面
 *
 */
public class InformationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String KEY_WORDS = "keywords";

	/**
	 * Message ids set in initWhat from baseBehavior.nextWhat; handleAction compares msg.what with
	 * them to route each network response.
	 */
	public static int WHAT_GET_INFO_LIST;
	public static int WHAT_GET_INFO_LIST_HISTORY;

	private String keywords ;
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * The adapter holds this same instance, so every method changes it in place with clear and
	 * addAll and calls notifyDataSetChanged instead of assigning a new list.
	 */
	private List<InfoBean> mListData = new ArrayList<InfoBean>();
    private boolean isFirst;
    /**
     * Starts at 0 and is pre-incremented in loadHistoryData, so the first local page asked for is
     * "1". loadHistoryData advances it and loadLocalDbData resets it.
     */
    private int pageNum;
	private InfoListAdapter mAdapter;

	private EditText metSearch;
	private Button mbtSearch;
	private ImageView mivSearch;

	@Override
	protected void initWhat() {
		WHAT_GET_INFO_LIST = baseBehavior.nextWhat();
		WHAT_GET_INFO_LIST_HISTORY = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_information;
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
		 keywords = "";
		 // Replacing the list is only harmless before initView passes it to the adapter; after
		 // that the adapter would keep showing the old instance.
		 mListData = new ArrayList<InfoBean>();
	}

	private void initTitleView(){
		mIncludeLayLeft = (RelativeLayout)this.findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout)this.findViewById(R.id.activity_header_rl_right);
		// INVISIBLE hides the right header area but keeps its space, so the centered title stays
		// in place.
		mIncludeLayRight.setVisibility(View.INVISIBLE);
		mIncludeTvTitle = (TextView)this.findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.info_IndustryInfoTitle);
	}

	@Override
	protected void initView() {
		initTitleView();
		// 信息ListView
		mListView = (ListView) findViewById(R.id.view_listview_lv_listview);
        // The adapter is attached only at the end of initView, after the search header is added to
        // the list.
        mAdapter = new InfoListAdapter(this, mListView, mListData);
        mListView.setOnItemClickListener(this);

		// pullrefresh
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.view_listview_pulltorefreshview);
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						loadHistoryData();
					}
				});
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						refreshData();
					}
				});
		// 添加搜索头
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_search_layout, null);
		metSearch = (EditText) view
				.findViewById(R.id.view_search_layout_et_edittext);
		mbtSearch = (Button) view
				.findViewById(R.id.view_search_layout_bt_search);
		mivSearch = (ImageView) view
				.findViewById(R.id.view_search_layout_iv_delete);
		// Search and delete controls stay hidden until the field holds text.
		mbtSearch.setVisibility(View.GONE);
		mivSearch.setVisibility(View.GONE);
		metSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count){
				// Any edit shows both controls, even one that empties the field; afterTextChanged
				// hides them again in that case.
				mbtSearch.setVisibility(View.VISIBLE);
				mivSearch.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, as does the field the delete icon empties: the
				// keywords field is cleared and the unfiltered first page shows again.
				if (metSearch.getText().toString().trim().length() <= 0){
					mbtSearch.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
					keywords = "";
					loadLocalDbData();
				}
			}
		});
		mivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text watcher above clears the old term and reloads the list.
				metSearch.setText("");
			}
		});
		mbtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The term is trimmed, so leading or trailing spaces do not change the local
				// query.
				keywords = metSearch.getText().toString().trim();
				searchData();
			}
		});
		mListView.addHeaderView(view);
        mListView.setAdapter(mAdapter);

	}
	/**
	 * 查询本地数据
	 */
	private void searchData() {
		// Search reads only the local store; it makes no network request.
		mListData.clear();
		mListData.addAll(DataService.getInstance().getInfoListByKeyword(keywords));
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 刷新网络数据
	 */
	private void refreshData() {
		// Page 1 with an empty timestamp and keyword; the reply comes back to handleAction as
		// WHAT_GET_INFO_LIST.
		String url = URLUtils.getInfoListJson(1, "", "",1, "", "", true);
		netBehavior.startGet4String(url, WHAT_GET_INFO_LIST);
	}

	/**
	 * 加载历史数据
	 */
	private void loadHistoryData() {
		String timeStamp = "";
		// With an empty list the timestamp stays empty; otherwise it is the LastUpdateTime of the
		// last row shown.
		if (mListData.size() > 0) {
			timeStamp = mListData.get(mListData.size() - 1).LastUpdateTime;
		}
		// Pre-increment: right after loadLocalDbData sets pageNum to 0, the first footer pull asks
		// for page "1" and the next for "2".
		List<InfoBean> li = DataService.getInstance().getInfoList( ++pageNum + "");
		// A null or empty local page falls back to a server request with the last row's timestamp
		// and the current keywords.
		if (li == null || li.size() <= 0) {
			String url = URLUtils.getInfoListJson(1, "", timeStamp,1, keywords, "", true);
			netBehavior.startGet4String(url, WHAT_GET_INFO_LIST_HISTORY);
		} else {
			mListData.addAll(li);
			mAdapter.notifyDataSetChanged();
			// Only the local path stops the indicators here; the network path stops them in
			// handleAction.
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	protected void afterViewInit() {
		// Stored rows appear first, so the screen is filled before the network reply arrives.
		loadLocalDbData();
		refreshData();
	}

	@Override
	public void handleAction(Message msg) {
		if (msg.what == WHAT_GET_INFO_LIST) {// 刷新
            // The keyword is dropped because mergeData reloads the full unfiltered list from the
            // store.
            keywords = "";
			String json = (String) msg.obj;
			try {
				// A parse failure is caught and printed, and the list stays as it was.
				CWFResponse<InfoBean> jsonData = GsonUtils.convertCWFresponse(json, new TypeToken<CWFResponse<InfoBean>>() {
				});
                mergeData(mListData, jsonData.getList1(),jsonData.content.IsAll, jsonData.timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both indicators stop whether or not parsing succeeded.
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}else if (msg.what == WHAT_GET_INFO_LIST_HISTORY) {// 历史加载
            keywords = "";
			String json = (String) msg.obj;
			try {
				CWFResponse<InfoBean> jsonData = GsonUtils.convertCWFresponse(json, new TypeToken<CWFResponse<InfoBean>>() {
				});
                mergeData(mListData, jsonData.getList1(),jsonData.content.IsAll, jsonData.timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * A null or empty newData changes nothing. When isAll is "0", store entries are first deleted
	 * using the LastUpdateTime of the last new item. Then newData is upserted with the server
	 * timestamp and the list is reloaded, which also sets pageNum back to 0.
	 */
	private void mergeData(List<InfoBean> currentData, List<InfoBean> newData,
			String isAll, String timeStamp) {
		if (newData != null && newData.size() != 0) {
			if ("0".equals(isAll)) {
				String lastId = newData.get(newData.size() - 1).LastUpdateTime;
				DataService.getInstance().deleteAllInfoList(lastId);
			}
			DataService.getInstance().updateInsertInfoList(newData, timeStamp);
			loadLocalDbData();
		}
	}

	/**
	 * 加载本地数据
	 */
	private void loadLocalDbData() {
		mListData.clear();
		// Paging restarts, because the list now holds only the store's default page.
		pageNum = 0;
		List<InfoBean> li = DataService.getInstance().getInfoList();
		mListData.addAll(li);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the search header, so getItemAtPosition is used rather than
		// mListData.get(position).
		InfoBean mBean = (InfoBean)mListView.getItemAtPosition(position);
		// 搜索头没有对应的数据
		if (mBean == null) {
			return;
		}
		Intent intent = new Intent(this, InfoWebViewActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("info", mBean);
		intent.putExtras(mBundle);
		// The bean travels whole under "info", and its URL and title also go as separate extras.
		intent.putExtra("URL", mBean.ZipURL);
		intent.putExtra("TITLE", mBean.Titile);
		startActivity(intent);
	}

	@Override
	protected void resumeShow() {
		super.resumeShow();
		// On resume, any progress dialog is dismissed and both pull indicators are stopped, so
		// none is left spinning.
		DialogUtils.cancelProgressDialog();
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}
}
