/*
 * Shows a paged, keyword-searchable list of users and lets the user pick people for a group.
 * Confirming either adds them to the group named by the "groupid" extra or creates a new group and
 * opens its chat. initData seeds selectedUserList from SessionApp.inGroupUser. initView builds the
 * search header and pull-to-refresh, and afterViewInit requests the first page. handleAction then
 * dispatches each server response by its what code. mListData is shared with the adapter, and
 * selectedUserList is read by confirm and by AvatarClickListener.
 */
package cn.obsaren.fosun.ui.group;

import android.app.Activity;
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
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.chat.AiLiaoGroupChatActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GroupUserListPagingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	public static final String INTENT_GROUP_DETAIL = "groupid";
	public static final String KEY_WORDS = "keywords";
	/**
	 * The three what codes are assigned in initWhat from baseBehavior.nextWhat(), and handleAction
	 * compares msg.what against them to tell the responses apart.
	 */
	private static int WHAT_GET_GROUP_USER_LIST;
	private static int WHAT_JOIN_GROUP_LIST;
	private static int WHAT_CREATE_GROUP;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout mLayPrompt;
	private ImageView mIvPrompt;
	private List<UserBean> mListData;
	private GroupUserListAdapter mAdapter;
	/**
	 * When non-blank, confirm posts to the join-group URL with this id; when blank, confirm
	 * creates a new group instead.
	 */
	public String GROUPID;
	/**
	 * page is the next page to request and totalPage comes from the last response; with totalPage
	 * 3, three successful loads leave page at 4, so refreshData stops requesting.
	 */
	private int page = 1;
	private int totalPage = 1;
	private String groupName;
	/**
	 * 关键字搜索时的关键字
	 */
	private String keywords;
	/**
	 * Holds the users parsed from the most recent page, or null when parsing failed.
	 */
	private List<UserBean> data;
	/**
	 * Users to submit on confirm; AvatarClickListener indexes into this list by position, not into
	 * mListData.
	 */
	private List<UserBean> selectedUserList;
	private EditText metSearch;
	private Button mbtSearch;
	private ImageView mivSearch;
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;
	private Button mbtConfirm;

	@Override
	protected void initWhat() {
		WHAT_GET_GROUP_USER_LIST = baseBehavior.nextWhat();
		WHAT_JOIN_GROUP_LIST = baseBehavior.nextWhat();
		WHAT_CREATE_GROUP = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_userlist_paging;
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
		// 获取从上个一界面传递过来的值
		mListData = new ArrayList<UserBean>();
		GROUPID = getIntent().getStringExtra(INTENT_GROUP_DETAIL);

		selectedUserList = new ArrayList<UserBean>();
		// Members already in the group are preselected only when adding to an existing group, then
		// marked checked and locked so their rows cannot be toggled.
		if (StringUtils.isNotBlank(GROUPID)) {
			// 添加默认已经选中的用户
			if (SessionApp.inGroupUser != null) {
				selectedUserList.addAll(SessionApp.inGroupUser);
			}
		}

		for (UserBean userData : selectedUserList) {
			userData.isChecked = true;
			userData.checkAble = false;
		}

		keywords = "";

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result requests the next page with no keyword.
		if (resultCode == Activity.RESULT_OK) {
			refreshData(null);
		}
	}

	@Override
	protected void resumeShow() {
		super.resumeShow();
		// Dismisses any leftover progress dialog and stops both refresh animations when the screen
		// comes back.
		DialogUtils.cancelProgressDialog();
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.all_person_listTitle);
	}

	@Override
	protected void initView() {
		initTitleView();
		mLayPrompt = (LinearLayout) findViewById(R.id.view_textview_ll_prompt);
		mIvPrompt = (ImageView) findViewById(R.id.view_textview_iv_prompt);
		mIvPrompt.setImageResource(R.drawable.icon_emptymsg);
		mListView = (ListView) findViewById(R.id.view_listview_lv_listview);
		mAdapter = new GroupUserListAdapter(this, mListView, mListData);
		View view = LayoutInflater.from(this).inflate(R.layout.view_search_layout, null);
		metSearch = (EditText) view.findViewById(R.id.view_search_layout_et_edittext);
		mbtSearch = (Button) view.findViewById(R.id.view_search_layout_bt_search);
		mivSearch = (ImageView) view.findViewById(R.id.view_search_layout_iv_delete);
		// The search button and the clear icon stay hidden until text is typed; afterTextChanged
		// hides them again once the trimmed text is empty. The listener set below replaces this
		// one, so onClick never receives mbtSearch.
		mbtSearch.setVisibility(View.GONE);
		mivSearch.setVisibility(View.GONE);
		mbtSearch.setOnClickListener(this);

		metSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				mbtSearch.setVisibility(View.VISIBLE);
				mivSearch.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				if (metSearch.getText().toString().trim().length() <= 0) {
					mbtSearch.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
				}
			}
		});

		mivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Clearing resets paging and empties the list so the first page is fetched again
				// without a keyword.
				metSearch.setText("");
				keywords = "";
				page = 1;
				totalPage = 1;
				mListData.clear();
				refreshData(keywords);
			}
		});

		mbtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A new search restarts from page 1 with the trimmed keyword, dropping previously
				// loaded rows.
				keywords = metSearch.getText().toString().trim();
				page = 1;
				totalPage = 1;
				mListData.clear();
				refreshData(keywords);
			}
		});

		LinearLayout layList = (LinearLayout) findViewById(R.id.lay_list);
		// The search header is inserted into lay_list rather than as a ListView header, so list
		// positions in onItemClick map directly onto mListData.
		layList.addView(view, 0);

		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.view_listview_pulltorefreshview);
		// Both pull directions call refreshData with the current page, and page advances after
		// each successful load, so each pull appends the next page instead of reloading.
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final PullToRefreshView view) {
				refreshData(keywords);
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(final PullToRefreshView view) {
				refreshData(keywords);
			}
		});

		mbtConfirm = (Button) findViewById(R.id.activity_group_userlist_bt_confirm);
		mbtConfirm.setOnClickListener(this);
	}

	protected void refreshData(final String keyword) {

		// Past the last page no request is made and only the refresh indicators are stopped.
		if (page > totalPage) {
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
		} else {

			final String url = URLUtils.getAllUserListJsonByIncrementAndPage(null, page, keyword);
			// A progress dialog is shown only when the request actually started and no dialog is
			// already visible.
			if (netBehavior.startGet4String(url, WHAT_GET_GROUP_USER_LIST)
					&& (DialogUtils.dialog == null || !DialogUtils.dialog.isShowing())) {
				DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
			}
		}
	}

	@Override
	protected void afterViewInit() {
		refreshData(keywords);
	}

	@Override
	public void handleAction(final Message msg) {
		int what = msg.what;
		// The dialog is cancelled for every response before dispatching on the what code.
		DialogUtils.cancelProgressDialog();
		String text = (String) msg.obj;
		if (what == WHAT_GET_GROUP_USER_LIST) {
			try {
				// page is advanced only after parsing succeeds, so an exception leaves page
				// unchanged and the same page is requested on the next pull.
				CWFResponse<UserTag> resDate = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<UserTag>>() {
				});

				data = ConvertBeanByResponseUtil.getUserBeanList(resDate.getList2());
				totalPage = resDate.totalPage;
				page += 1;
			} catch (Exception e) {
				data = null;
				e.printStackTrace();
			}
			// New rows are appended and then marked against existing members and the current
			// selection, which also notifies the adapter.
			if (data != null && data.size() > 0) {
				mListData.addAll(data);
				initSelected(data);
			}
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();

		} else if (what == WHAT_JOIN_GROUP_LIST) {
			try {
				CWFResponse resDate = GsonUtils.convertBeanFromJson(text, CWFResponse.class);
				// A "200" code sets RESULT_OK and closes the screen; any other code or a parse
				// error shows a failure toast.
				if (resDate.code.equals("200")) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		} else if (what == WHAT_CREATE_GROUP) {
			try {
				CWFResponse<GroupBean> jsonData = GsonUtils.convertCWFresponse(text,
						new TypeToken<CWFResponse<GroupBean>>() {
						});
				// On success the first returned group becomes SessionApp.currentGroup and its chat
				// opens, titled with the names joined at confirm. A non-200 code closes nothing
				// and shows nothing.
				if (jsonData.code.equals("200")) {
					finish();
					SessionApp.currentGroup = jsonData.getGroupList().get(0);
					// 这里表示创建群成功后直接进入聊天界面
					Intent intent = new Intent(this, AiLiaoGroupChatActivity.class);
					intent.putExtra("Title", groupName);
					intent.putExtra("CurrentGroupID", jsonData.getGroupList().get(0).GroupId);
					// Sizes above 2 add the NEW_GROUP flag; self plus one picked user gives 2, so
					// no flag is added.
					if (selectedUserList.size() > 2) {
						// 群组超过了两个人，标记为新建群组
						intent.putExtra("NEW_GROUP", true);
					}
					// 这里是跳转到聊天界面
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据已在群内和已选中的人员，标记新获得数据的选中状态，并把自己加入选中列表
	 *
	 * @param data 新获得的人员数据
	 */
	private void initSelected(final List<UserBean> data) {
		// Matching is by Id because fetched rows are new objects. Group members are checked and
		// locked, already selected users are checked, and the current user's row is locked. The
		// current user is appended to selectedUserList unless an entry with the same Id is already
		// there.
		List<UserBean> initUserList = SessionApp.inGroupUser;

		if (initUserList == null) {
			// 防止空指针异常出现
			initUserList = new ArrayList<UserBean>();
		}
		UserBean currentUser = null;
		for (UserBean listUser : data) {
			for (UserBean initUser : initUserList) {
				if (listUser.Id.equals(initUser.Id)) {
					listUser.isChecked = true;
					listUser.checkAble = false;
					break;
				}
			}

			for (UserBean userData : selectedUserList) {
				if (listUser.Id.equals(userData.Id)) {
					listUser.isChecked = true;
					break;
				}
			}

			if (listUser.Id.equals(SessionApp.getInstance_2().getUserId_2())) {
				currentUser = listUser;
				listUser.checkAble = false;
			}
		}
		if (currentUser != null) {
			boolean isExists = false;
			for (UserBean userData : selectedUserList) {
				if (userData.Id.equals(currentUser.Id)) {
					isExists = true;
					break;
				}
			}
			if (!isExists) {
				currentUser.isChecked = true;
				currentUser.checkAble = false;
				selectedUserList.add(currentUser);
			}
		}

		reloadListViewScrollView();
	}

	/**
	 * Toggles by Id. It returns right after removing, because continuing the for-each after remove
	 * would make the iterator throw.
	 */
	public void addOrRemoveSelectedUser(final UserBean user) {
		for (UserBean bean : selectedUserList) {
			if (bean.Id.equals(user.Id)) {
				selectedUserList.remove(bean);
				return;
			}
		}

		// 当前未选中，则添加到选定的人员名单里面
		selectedUserList.add(user);
	}

	/**
	 * 刷新列表
	 */
	private void reloadListViewScrollView() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(final View v) {
		// Ensures the current user is first. An existing entry is moved to index 0, otherwise a
		// locked placeholder bean with the session id and name is inserted. An empty list is left
		// alone, so it falls through to the "select people" toast.
		if (v.equals(mbtConfirm)) {
			// 将其中的自己放到最前面

			if (selectedUserList.size() > 0
					&& !selectedUserList.get(0).Id.equals(SessionApp.getInstance_2().getUserId_2())) {
				boolean existsSelf = false;
				UserBean selfUser = null;
				for (UserBean item : selectedUserList) {
					if (item.Id.equals(SessionApp.getInstance_2().getUserId_2())) {
						selfUser = item;
						existsSelf = true;
						break;
					}
				}
				if (selfUser != null && existsSelf) {
					selectedUserList.remove(selfUser);
					selectedUserList.add(0, selfUser);
				} else {

					UserBean currentUser = new UserBean();
					currentUser.Id = SessionApp.getInstance_2().getUserId_2();
					currentUser.Name = SessionApp.getInstance_2().getUserName();
					currentUser.isChecked = true;
					currentUser.checkAble = false;
					selectedUserList.add(0, currentUser);
				}
			}

			// Example: picking one user gives [self, B], size 2, which passes.
			if (selectedUserList.size() >= 2) {
				StringBuffer userIDStrs = new StringBuffer("");
				StringBuffer nameStrs = new StringBuffer("");
				for (UserBean item : selectedUserList) {
					// Only checkable users and the current user are sent. Example: [self, member A
					// locked from the group, B] yields "selfId,BId".
					if (item.checkAble || item.Id.equals(SessionApp.getInstance_2().getUserId_2())) {
						// The first id is written without a leading comma, and later ones with
						// one.
						if (userIDStrs.toString().equals("")) {
							userIDStrs.append(item.Id);
							nameStrs.append(item.Name);
						} else {
							userIDStrs.append("," + item.Id);
							nameStrs.append("," + item.Name);
						}
					}
				}
				Map<String, Object> specialMap = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(GROUPID)) {
					// 向其中添加人员
					String url = URLUtils.joinGroupUrl();
					specialMap.put("userIDList", userIDStrs.toString());
					specialMap.put("groupId", GROUPID);
					if (netBehavior.startPost4JsonString(url, WHAT_JOIN_GROUP_LIST,
							URLUtils.getJSONBodyString(specialMap))) {
						DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
					}
				} else {
					// 直接创建一个群组
					String url = URLUtils.createGroupUrl();
					// The new group's name is the comma-joined member names, kept so the chat
					// screen can use it as its title.
					groupName = nameStrs.toString();
					specialMap.put("groupName", groupName);
					specialMap.put("userIDList", userIDStrs.toString());
					if (userIDStrs.toString().equals("")) {
						Toast.makeText(this, "创建失败", Toast.LENGTH_SHORT).show();
						return;
					}
					if (netBehavior.startPost4JsonString(url, WHAT_CREATE_GROUP, URLUtils.getJSONBodyString(specialMap))) {
						DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
					}
				}
			} else {
				Toast.makeText(this, "请选择人员！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long resid) {

		// Selection is single-choice. Clearing selectedUserList also drops self and preselected
		// members, which confirm re-adds for self. Locked rows ignore taps. Tapping a checked row
		// unchecks it and leaves the list empty.
		final UserBean bean = mListData.get(position);
		if (bean.checkAble) {
			selectedUserList.clear();
			bean.isChecked = !bean.isChecked;

			for (UserBean item : mListData) {
				if (item != bean) {
					item.isChecked = false;
				}
			}
			if (bean.isChecked) {
				addOrRemoveSelectedUser(bean);
			}
			reloadListViewScrollView();
		}
	}

	/**
	 * Holds a row's avatar view.
	 */
	public class ViewHolder {
		public ImageView ivAvatar;
	}

	// 选人界面回显头像的点击事件
	public class AvatarClickListener implements View.OnClickListener {
		private int position;

		public AvatarClickListener(final int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(final View v) {

			UserBean userSelect = selectedUserList.get(position);
			// 给一个false的标记位表示不选中
			userSelect.isChecked = false;
			// 遍历列表中的人员，取消对应的选中状态
			for (UserBean user : mListData) {
				if (userSelect.Id.equals(user.Id)) {
					user.isChecked = false;
					break;
				}
			}
			// get(position) still returns the same user here, since nothing has been removed
			// before this call.
			addOrRemoveSelectedUser(selectedUserList.get(position));
			reloadListViewScrollView();
		}
	}
}
