/*
 * Shows a list of business entries that the caller passes in as a serialized BusinessBean, whose
 * list1 becomes the rows. initData reads the bean, initView builds the title bar, list,
 * pull-to-refresh frame and search box, and afterViewInit runs a first refreshData. Pulling from
 * the header or footer, or emptying the search field, only re-checks the list held from the
 * intent. Each check shows or hides the empty prompt and then stops both refresh animations.
 * Tapping a row opens LogicWebViewActivity with that row's ZipURL and name.
 */
package cn.obsaren.fosun.ui.business;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.ui.common.LogicWebViewActivity;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.List;

public class BusinessReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LinearLayout mLayPrompt;
	private RelativeLayout mIncludeLayLeft;
	private TextView mIncludeTvTitle;
	private RelativeLayout mIncludeLayRight;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	
	private BusinessReportListAdapter mAdapter;
	private EditText metSearch;
	private Button mbtSearch;
	private ImageView mivSearch;
	/**
	 * Trimmed search text. The search button sets it, and it is reset to an empty string when the
	 * field becomes blank or the X is tapped.
	 */
	private String keywords;

	
	/**
	 * 对象名称
	 */
	public static final	String	OBJECT_KEY  	= "BusinessBean";
	/**
	 * 搜索关键字
	 */
	public static final String	KEY_WORDS  		= "keywords";
	

	/**
	 * Static, so each new instance's initWhat overwrites the codes with fresh values from
	 * baseBehavior.nextWhat(); handleAction compares msg.what against them.
	 */
	public static int	WHAT_GET_INFO_LIST;
	public static int   WHAT_GET_INFO_LIST_HISTORY;

	private BusinessBean businessBean;

	/**
	 * The same list object is handed to the adapter, so list positions are row positions and
	 * onItemClick can index it directly.
	 */
	private List<BusinessBean> businessList;
	@Override
	protected void initWhat() {
		WHAT_GET_INFO_LIST = baseBehavior.nextWhat();
		WHAT_GET_INFO_LIST_HISTORY = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_business_report;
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
		keywords="";
		// Precondition: the intent must carry a BusinessBean under OBJECT_KEY; otherwise the cast
		// yields null and reading list1 throws a NullPointerException.
		businessBean=(BusinessBean) this.getIntent().getSerializableExtra(OBJECT_KEY);
		businessList= businessBean.list1;
	}
	
	/**
	 * Reads businessBean for the title, so it must run after initData; the left header area closes
	 * the screen and the right one is hidden but still takes space.
	 */
	private void initTitleView()
	{
		mIncludeLayLeft=(RelativeLayout)this.findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessReportActivity.this.getActivity().finish();
			}
		});
		mIncludeLayRight=(RelativeLayout)this.findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.INVISIBLE);
		mIncludeTvTitle=(TextView)this.findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(businessBean.BusinessName);
	}

	/**
	 * Needs initData to have run first, because initTitleView and the adapter read businessBean
	 * and businessList.
	 */
	@Override
	protected void initView() {
		initTitleView();
		mLayPrompt = (LinearLayout)this.findViewById(R.id.view_textview_ll_prompt);
		mListView = (ListView)this.findViewById(R.id.view_listview_lv_listview);
		mListView.setDivider(null);// 分界线转成透明
		mListView.setDividerHeight(10); // 分界线的高度
		mListView.setVerticalScrollBarEnabled(false);// 隐去滚动条
		// The listView argument is passed to the adapter but not kept there; the rows come only
		// from businessList.
		mAdapter = new BusinessReportListAdapter(BusinessReportActivity.this, mListView, businessList);
		mListView.setOnItemClickListener(this);
		/*界面刷新框架*/
		mPullToRefreshView = (PullToRefreshView)this.findViewById(R.id.view_listview_pulltorefreshview);
		mPullToRefreshView.setBackgroundColor(getResources().getColor(R.color.tab_main_background));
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
		//搜索框
		final View searchLayout = LayoutInflater.from(this).inflate(R.layout.view_search_layout, null);
		metSearch = (EditText)searchLayout.findViewById(R.id.view_search_layout_et_edittext);
		mbtSearch = (Button)searchLayout.findViewById(R.id.view_search_layout_bt_search);
		mivSearch = (ImageView)searchLayout.findViewById(R.id.view_search_layout_iv_delete);
		mbtSearch.setVisibility(View.GONE);
		mivSearch.setVisibility(View.GONE);
		//输入框EditText的PT文字改变监听
		metSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every edit, deletions included. afterTextChanged then hides both
				// buttons again when the trimmed text is empty, so typing only spaces never leaves
				// them visible.
				mbtSearch.setVisibility(View.VISIBLE);
				mivSearch.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trim first, so "   " counts as empty: the buttons hide, keywords resets and the
				// list is re-checked.
				if(metSearch.getText().toString().trim().length()<=0)
				{
					mbtSearch.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
					// An empty search clears the term; the list from the intent stays as it is.
					keywords="";
					refreshData();
				}
			}
		});
		//点击X时清空搜索框
		mivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setText("") fires afterTextChanged above, which already clears the term and
				// refreshes. The refreshData below runs a second time.
				metSearch.setText("");
				keywords="";
				refreshData();
			}
		});
		//点击“搜索”时检索
		mbtSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keywords = metSearch.getText().toString().trim();//输入关键字
				searchData();
			}
		});
		mListView.setAdapter(mAdapter);
	}

	private void searchData() {
	}

	/**
	 * The prompt is visible when the list is null or empty and hidden otherwise. For example, 3
	 * items give GONE, and 0 items set GONE and then VISIBLE. Both refresh indicators are
	 * completed so that whichever gesture started the call stops spinning.
	 */
	private void refreshData() {
		if(businessList != null)
		{
			mLayPrompt.setVisibility(View.GONE);
			if(businessList.size() == 0)
			{
				mLayPrompt.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mLayPrompt.setVisibility(View.VISIBLE);
		}
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	
	/**
	 * Runs on the footer pull and applies the same prompt rule and indicator completion as
	 * refreshData.
	 */
	private void loadHistoryData() {
		if(businessList != null)
		{
			mLayPrompt.setVisibility(View.GONE);
			if(businessList.size() == 0)
			{
				mLayPrompt.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mLayPrompt.setVisibility(View.VISIBLE);
		}
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	
	@Override
	protected void afterViewInit() {
		// Runs after initView, so mLayPrompt and mPullToRefreshView are already bound when the
		// prompt is first set.
		refreshData();
	}

	@Override
	public void handleAction(Message msg) {
		// Both message codes only end the refresh animations; the payload in msg.obj is not read.
		int result = msg.what;
		if(result == WHAT_GET_INFO_LIST)
		{
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		else if(result == WHAT_GET_INFO_LIST_HISTORY)
		{
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(this, LogicWebViewActivity.class);
		// Concatenating with "" turns a null ZipURL into the text "null" rather than a null extra.
		in.putExtra("URL", businessList.get(position).ZipURL+"");
		in.putExtra("TITLE", businessList.get(position).BusinessName);
		startActivity(in);
		
	}
	@Override
	protected void resumeShow() {
		// Closes any progress dialog and stops any refresh animation left running while the screen
		// was away.
		super.resumeShow();
		DialogUtils.cancelProgressDialog();
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}
}
