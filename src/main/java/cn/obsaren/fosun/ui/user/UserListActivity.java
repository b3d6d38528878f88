/*
 * Shows a list of users, taken either from a list handed over in the launching Intent or, when
 * none is given, from the refresh and paged-load path. initData reads the extras and creates
 * mListData, which initView then hands to a UserListAdapter, so initData must run before initView.
 * The adapter and activity share that one list, so appending to it and calling
 * notifyDataSetChanged updates the rows. Network replies arrive in handleAction tagged with
 * WHAT_GET_USER_LIST_HISTORY, and tapping a row opens UserDetailActivity for that user.
 */
package cn.obsaren.fosun.ui.user;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.EntityBox;
import cn.obsaren.customer.entity.InfoBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private RelativeLayout mIncludeLayLeft,mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private ListView mListView;
	private UserListAdapter mAdapter;
	private List<UserTag> mListData;

	/**
	 * Message code allocated in initWhat from baseBehavior; handleAction ignores replies that
	 * carry any other code.
	 */
	private static int WHAT_GET_USER_LIST_HISTORY;
	/**
	 * Set to true when a refresh starts with an empty list.
	 */
	private boolean isFirst;
	private List<UserTag> data;

	/**
	 * Page of server results; loadHistoryData advances it before each request.
	 */
	private int pageNum;
	public String searchUserKey;
	private List<UserTag> searchUserList;
	public String searchType;
	/**
	 * Values of the INTENT_VIEW_FOR extra; they choose the title text in initTitleView.
	 */
	public static final String VIEW_FOR_TYPE_SEARCH = "0";

	public static final String VIEW_FOR_TYPE_FRIENDS = "1";
	public static final String INTENT_VIEW_FOR = "viewfor";
	public static final String INTENT_SEARCH_USER_LIST = "searchUserList";
	public static final String INTENT_SEARCH_USER_LIST_SEARCH_KEY = "searchUserKey";

	@Override
	protected void initWhat() {
		WHAT_GET_USER_LIST_HISTORY = baseBehavior.nextWhat();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_userlist;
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
		pageNum = 1;
		mListData = new ArrayList<UserTag>();
		searchUserKey = getIntent().getStringExtra(INTENT_SEARCH_USER_LIST_SEARCH_KEY);

		// The passed list is wrapped in an EntityBox so it travels as a Serializable extra. A null
		// list here sends afterViewInit down the refreshData path instead.
		EntityBox mBox = (EntityBox) getIntent().getSerializableExtra(INTENT_SEARCH_USER_LIST);
		searchUserList = (List<UserTag>) mBox.list;
		searchType = getIntent().getStringExtra(INTENT_VIEW_FOR);
	}

	private void initTitleView(){
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		// The right header button is hidden, and its click handler does nothing.
		mIncludeLayRight.setVisibility(View.GONE);
		((ImageView)findViewById(R.id.image_right_button1)).setImageResource(R.drawable.icon_chat_rightbutton);
		mIncludeLayRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		// Any searchType other than the two constants leaves the title text unchanged.
		if (searchType.equals(VIEW_FOR_TYPE_SEARCH)) {
			mIncludeTvTitle.setText(R.string.chat_ListUser);
		}
		else if (searchType.equals(VIEW_FOR_TYPE_FRIENDS)){
			mIncludeTvTitle.setText(R.string.friends_list_title);
		}
	}

	@Override
	protected void initView() {
		initTitleView();
		mListView = (ListView) findViewById(R.id.activity_userlist_lv_listview);
		mAdapter = new UserListAdapter(this, mListView, mListData);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

	}

	protected void refreshData() {
		if (mListData.size() > 0) {
			isFirst = false;
		} else {
			isFirst = true;
		}
		searchType.equals(VIEW_FOR_TYPE_FRIENDS);
		DialogUtils.showProgressDialog(getActivity(),getString(R.string.loadingTitle));
	}

	protected void loadHistoryData() {
		// The pre-increment means the first call asks for page 2, since initData starts at 1. The
		// view type sent is always the friends value, whatever searchType holds.
		String url = URLUtils.getUserListJson(VIEW_FOR_TYPE_FRIENDS, searchUserKey, ++pageNum);
		// The progress dialog appears only if the request was actually started.
		if (netBehavior.startGet4String(url, WHAT_GET_USER_LIST_HISTORY)) {
			DialogUtils.showProgressDialog(getActivity(),getString(R.string.loadingTitle));
		}
	}

	@Override
	protected void afterViewInit() {
		// A passed-in list is shown directly, with no network call.
		if (searchUserList != null) {
			mListData.addAll(searchUserList);
			mAdapter.notifyDataSetChanged();
		}else {
			refreshData();
		}
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// The dialog is cancelled for every message, including ones with other codes.
		DialogUtils.cancelProgressDialog();
		if (what == WHAT_GET_USER_LIST_HISTORY) {
			String result;
		try {
			result = (String) msg.obj;
			// A parse failure, or a missing list that makes data.toString throw, leaves data null,
			// so nothing is appended.
			CWFResponse entry = GsonUtils.convertCWFresponse(result, new TypeToken<CWFResponse<InfoBean>>(){});
			data = entry.getList1();
			Log.i("data", data.toString());
		} catch (Exception e1) {
			data = null;
			e1.printStackTrace();
		}
		// 服务器返回的数据不为空时追加到列表
		if (data != null) {
			// Results are appended rather than replaced, so each loaded page extends the list.
			mListData.addAll(data);
			mAdapter.notifyDataSetChanged();
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter, so it is the same UserTag bound to the tapped row.
		UserTag user = (UserTag)mListView.getItemAtPosition(position);
		Intent intent = new Intent(this,UserDetailActivity.class);
		// The detail screen receives both the whole user and its id, under the keys "user" and
		// "userid".
		intent.putExtra("user", user);
		intent.putExtra("userid", user.userID);
		startActivity(intent);
	}

	@Override
	protected void resumeShow() {
		super.resumeShow();
		// Clears any dialog still showing when the screen comes back into view.
		DialogUtils.cancelProgressDialog();
	}

}
