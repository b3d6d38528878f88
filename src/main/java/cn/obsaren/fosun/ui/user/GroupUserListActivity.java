/*
 * Lists users so the current user can pick people for a group, either adding them to the group
 * whose id came in the intent or, when no id came, creating a new group. afterViewInit calls
 * refreshData, and its GET reply reaches handleAction. That parses the users, records where each
 * first letter starts in alphaIndexer, appends them to mListData (the list the adapter was built
 * on), then initSelected marks users already in the group. Row taps and avatar taps both toggle
 * selectedUserList, which is the same list object as SessionApp.inGroupUser, and then redraw the
 * horizontal avatar strip. The alphabet bar scrolls the list through alphaIndexer and briefly
 * shows the letter in a window overlay.
 */
package cn.obsaren.fosun.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.group.AlphabetView;
import cn.obsaren.fosun.ui.group.GroupDetailActivity;
import cn.obsaren.fosun.ui.group.GroupUserListAdapter;
import cn.obsaren.fosun.utils.CommonUtil;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GroupUserListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;

	public static final String KEY_WORDS = "keywords";

	/**
	 * Taken from the intent and possibly null; when it is blank, confirm creates a new group
	 * instead of joining this one.
	 */
	public String GROUPID;

	public static final String INTENT_GROUP_DETAIL = "groupid";

	/**
	 * The three request codes are assigned in initWhat by baseBehavior.nextWhat, and handleAction
	 * tells replies apart by comparing msg.what with them.
	 */
	private static int WHAT_GET_GROUP_USER_LIST;

	private static int WHAT_JOIN_GROUP_LIST;

	private static int WHAT_CREATE_GROUP;

	/**
	 * After initSelected this is the SessionApp.inGroupUser object itself, so adding or removing
	 * here changes the session's list; it holds both locked (already in group) and newly picked
	 * users.
	 */
	private List<UserBean> selectedUserList;

	private EditText metSearch;
	private Button mbtSearch;
	private ImageView mivSearch;

	private String keywords;

	private ListView mListView;

	private GroupUserListAdapter mAdapter;

	/**
	 * Backing list handed to the adapter; replies are appended to it and it is never cleared.
	 */
	private List<UserBean> mListData;

	private List<UserBean> data;

	private AlphabetView mAlphabetView;

	/**
	 * Maps an upper-case first letter to the index in the parsed page of the first row of each run
	 * of that letter.
	 */
	private HashMap<String, Integer> alphaIndexer;

	private HorizontalScrollView mScrollView;

	private LinearLayout mScrollLayout;

	private Button mbtConfirm;

	private Handler handler;

	private OverlayThread overlayThread;

	/**
	 * refreshData sends only while this is 0 and sets it to 1; loadHistoryData increments it
	 * before asking for the next page.
	 */
	private int page;

	@Override
	protected void initWhat() {
		WHAT_GET_GROUP_USER_LIST = baseBehavior.nextWhat();
		WHAT_JOIN_GROUP_LIST = baseBehavior.nextWhat();
		WHAT_CREATE_GROUP = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_userlist;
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

		mListData = new ArrayList<UserBean>();
		GROUPID = getIntent().getStringExtra(INTENT_GROUP_DETAIL);

		keywords = "";

	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) super.findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) super.findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.friend_listTitle);
	}

	@Override
	protected void initView() {
		initTitleView();
		alphaIndexer = new HashMap<String, Integer>();
		// Hands the static A–Z array to the alphabet bar.
		AlphabetView.initList(alphabetList);
		mAlphabetView = (AlphabetView) findViewById(R.id.tal_alphabet_view);
		handler = new Handler();
		overlayThread = new OverlayThread();
		// Must run before the letter listener below, which writes into the overlay.
		initOverlay();
		mAlphabetView.setOnTouchingLetterChangedListener(new AlphabetView.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (alphaIndexer != null) {
					Integer position = alphaIndexer.get(s);
					Log.i("onTouchingLetterChanged position = ", "" + position);
					if (position != null) {
						// The search header occupies list position 0, so the index is shifted;
						// e.g. "B" first at index 3 with one header selects position 4.
						mListView.setSelection(position + mListView.getHeaderViewsCount());
						overlay.setText(s);
						overlay.setVisibility(View.VISIBLE);
						// Dropping the pending hide before re-posting restarts the one-second
						// timer on each new letter instead of hiding early.
						handler.removeCallbacks(overlayThread);
						// 延迟一秒后执行，让overlay为不可见
						handler.postDelayed(overlayThread, 1000);
					} else if ("其他".equals(s)) {
						// The 其他 entry has no indexer key, so it jumps to the top, which is the
						// search header.
						mListView.setSelection(0);
						overlay.setText("其");
						overlay.setVisibility(View.VISIBLE);
						handler.removeCallbacks(overlayThread);
						// 延迟1.5秒后执行，让overlay为不可见
						handler.postDelayed(overlayThread, 1500);
					}
				}
			}
		});
		mListView = (ListView) findViewById(R.id.activity_group_userlist_lv_listview);
		// The adapter keeps mListData itself, so later addAll calls show up after
		// notifyDataSetChanged.
		mAdapter = new GroupUserListAdapter(this, mListView, mListData);
		View view = LayoutInflater.from(this).inflate(R.layout.view_search_layout, null);
		metSearch = (EditText) view.findViewById(R.id.view_search_layout_et_edittext);
		mbtSearch = (Button) view.findViewById(R.id.view_search_layout_bt_search);
		mivSearch = (ImageView) view.findViewById(R.id.view_search_layout_iv_delete);

		// init visibility :GONE
		mbtSearch.setVisibility(View.GONE);
		mivSearch.setVisibility(View.GONE);

		mbtSearch.setOnClickListener(this);
		metSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit shows the search and clear buttons; afterTextChanged hides them again
				// if the text trims to empty.
				mbtSearch.setVisibility(View.VISIBLE);
				mivSearch.setVisibility(View.VISIBLE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty and clears the filter, so the full list
				// comes back without pressing search.
				if (metSearch.getText().toString().trim().length() <= 0) {
					mbtSearch.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
					keywords = "";
					mAdapter.getFilter().filter(keywords);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				metSearch.setText("");
				keywords = "";
				mAdapter.getFilter().filter(keywords);
				mAdapter.notifyDataSetChanged();

			}
		});
		mbtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keywords = metSearch.getText().toString().trim();
				mAdapter.getFilter().filter(keywords);
				mAdapter.notifyDataSetChanged();

			}
		});
		// The header is added before setAdapter; it makes every row position one larger than its
		// adapter index.
		mListView.addHeaderView(view);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		mScrollView = (HorizontalScrollView) findViewById(R.id.activity_group_userlist_horScrollview);
		mScrollLayout = (LinearLayout) findViewById(R.id.activity_group_userlist_ll_horScrollview);
		mbtConfirm = (Button) findViewById(R.id.activity_group_userlist_bt_confirm);
		mbtConfirm.setOnClickListener(this);

	}

	protected void refreshData() {
		if (page == 0) {
			page = 1;
			String url = URLUtils.getAllUserListJson();
			netBehavior.startGet4String(url, WHAT_GET_GROUP_USER_LIST);
		}

	}

	protected void loadHistoryData() {
		page++;
		// Requests the given page of this group's users with an empty second argument, sharing the
		// reply path with the full-list request.
		String url = URLUtils.getGroupUserListJson(GROUPID, "", page);
		netBehavior.startGet4String(url, WHAT_GET_GROUP_USER_LIST);
	}

	@Override
	protected void afterViewInit() {
		refreshData();
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		if (what == WHAT_GET_GROUP_USER_LIST) {
			String text = (String) msg.obj;
			try {
				CWFResponse resDate = GsonUtils.convertCWFresponse(text,
						new TypeToken<CWFResponse<UserTag>>() {
						});
				data = ConvertBeanByResponseUtil.getUserBeanList(resDate.getList2());
				Log.i("data", data.toString());
				int size = data.size();
				for (int i = 0; i < size; i++) {
					UserBean mBean = data.get(i);
					// Example: names in order A, A, B give A→0 and B→2; a letter that reappears
					// after another letter is overwritten with its later index, and blank names
					// share the key "".
					String currentAlpha = "" + subNameFirst(mBean.Name);
					String previewStr = "";
					if (i >= 1) {
						UserBean info = data.get(i - 1);
						// A null previous bean leaves previewStr empty, so the current row starts
						// a new run.
						if (info != null) {
							previewStr = "" + subNameFirst(info.Name);
						}
					}
					if (!previewStr.equals(currentAlpha)) {
						alphaIndexer.put(currentAlpha, i);
					}
				}

			} catch (Exception e) {
				// Any failure, including one in the indexing loop after parsing succeeded,
				// discards the whole page.
				data = null;
				e.printStackTrace();
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			}
			// If parsing threw, data is null.
			// initSelected runs in either case.
			if (data != null && data.size() > 0)
				mListData.addAll(data);
			// Runs after the append so the scan in initSelected sees the new rows.
			initSelected(data);
		} else if (what == WHAT_JOIN_GROUP_LIST) {
			String text = (String) msg.obj;
			try {
				CWFResponse resDate = GsonUtils.convertBeanFromJson(text, CWFResponse.class);
				// A response without a code throws here and the failure toast is shown from the catch.
				if (resDate.code.equals("200")) {
					// On success the detail screen opens for the same group id.
					Intent intent = new Intent(this, GroupDetailActivity.class);
					intent.putExtra(INTENT_GROUP_DETAIL, GROUPID);
					startActivity(intent);
				} else {
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		} else if (what == WHAT_CREATE_GROUP) {
			String text = (String) msg.obj;
			try {
				CWFResponse resDate = GsonUtils.convertBeanFromJson(text, CWFResponse.class);
				if (resDate.code.equals("200")) {
					// On "200" the screen closes; other codes and parse errors end without any
					// message.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Replaces the map; later replies write their letter indexes into the new one.
	 */
	public void setAlphabetIndex(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public TextView overlay;
	public static String[] alphabetList = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	public WindowManager windowManager;

	/**
	 * Adds a free-floating TextView to the window that cannot be touched or focused, so touches
	 * pass through; onDestroy removes it again.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.user_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * A Runnable posted on the handler, not a separate thread; it hides the letter overlay.
	 */
	public class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Users already in the group are marked checked and locked. If none are preset and the
	 * logged-in user is in the list, that user alone is locked and added. The avatar strip is then
	 * drawn and the list refreshed.
	 */
	private void initSelected(List<UserBean> data) {
		// including logged in user
		selectedUserList = SessionApp.inGroupUser;
		UserBean currentUser = null;
		for (UserBean listUser : mListData) {
			for (UserBean selectedUser : selectedUserList) {
				if (listUser.Id.equals(selectedUser.Id)) {
					selectedUser.isChecked = true;
					selectedUser.checkAble = false;
					// Putting the session's bean into the row makes the list and the strip share
					// one instance, so a checked flag set in one place shows in the other.
					mListData.set(mListData.indexOf(listUser), selectedUser);
				}
			}
			if (listUser.Id.equals(SessionApp.getInstance_2().getUserId_2())) {
				currentUser = listUser;
			}
		}
		if (currentUser != null && selectedUserList.size() == 0) {
			currentUser.isChecked = true;
			currentUser.checkAble = false;
			selectedUserList.add(currentUser);
		}
		drawLiestViewScrollView();
		mAdapter.notifyDataSetChanged();
	}

	public List<UserBean> getSelectedUser() {
		return this.selectedUserList;
	}

	/**
	 * Toggles by Id: the first bean with a matching Id is removed, otherwise the given bean is
	 * appended; e.g. tapping user 7 twice adds then removes them.
	 */
	public void addOrRemoveSelectedUser(UserBean user) {
		for (int i = 0; i < selectedUserList.size(); i++) {
			UserBean temp = selectedUserList.get(i);
			if (temp.Id.equals(user.Id)) {
				selectedUserList.remove(i);
				return;
			}
		}
		selectedUserList.add(user);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one because the search header takes position 0.
		UserBean user = mAdapter.getItem(position - 1);
		// Locked users, those already in the group, ignore taps.
		if (user.checkAble) {
			if (user.isChecked) {
				user.isChecked = false;
			} else {
				user.isChecked = true;
			}
			addOrRemoveSelectedUser(user);
			reloadListViewScrollView();
		}

	}

	private void reloadListViewScrollView() {
		mAdapter.notifyDataSetChanged();
		mScrollLayout.removeAllViews();
		drawLiestViewScrollView();
	}

	/**
	 * Draws one avatar per selected user, followed by an empty add box; locked users get no click
	 * listener, so they cannot be removed from the strip.
	 */
	private void drawLiestViewScrollView() {
		for (int index = 0; index < selectedUserList.size(); index++) {
			ViewHolder holder = new ViewHolder();
			View avatarView = LayoutInflater.from(getActivity()).inflate(R.layout.view_adduser_avatar_layout, null);
			holder.ivAvatar = (ImageView) avatarView.findViewById(R.id.view_adduser_iv_avatar);
			if (selectedUserList.get(index).checkAble) {
				// The index is captured at draw time; every change rebuilds the strip, so the
				// index stays in step with selectedUserList.
				holder.ivAvatar.setOnClickListener(new AvatarClickListener(index));
			}
			ImageManager.from(getActivity()).displayImage(holder.ivAvatar, selectedUserList.get(index).AvatarUrl,
					R.drawable.default_user);
			mScrollLayout.addView(avatarView);
		}
		addEmptyUserBox();
	}

	public class AvatarClickListener implements android.view.View.OnClickListener {
		private int position;

		public AvatarClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Unticks the user, removes them from the selection and rebuilds both the list and the
			// strip.
			selectedUserList.get(position).isChecked = false;
			addOrRemoveSelectedUser(selectedUserList.get(position));
			reloadListViewScrollView();
		}
	}

	public class ViewHolder {
		public ImageView ivAvatar;
	}

	private void addEmptyUserBox() {
		ViewHolder holder = new ViewHolder();
		View boxView = LayoutInflater.from(getActivity()).inflate(R.layout.view_adduser_avatar_layout, null);
		holder.ivAvatar = (ImageView) boxView.findViewById(R.id.view_adduser_iv_avatar);
		holder.ivAvatar.setImageResource(R.drawable.icon_adduser_box);
		mScrollLayout.addView(boxView);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(mbtConfirm)) {
			StringBuffer userIDStrs = new StringBuffer("");
			StringBuffer nameStrs = new StringBuffer("");
			// Only unlocked (newly picked) users are sent, comma-joined; e.g. picks with ids 7 and
			// 9 give "7,9" and a matching name list.
			for (UserBean user : selectedUserList) {
				if (user.checkAble) {
					if (userIDStrs.toString().equals("")) {
						userIDStrs.append(user.Id);
						nameStrs.append(user.Name);
					} else {
						userIDStrs.append("," + user.Id);
						nameStrs.append("," + user.Name);
					}

				}
			}
			Map<String, Object> specialMap = new HashMap<String, Object>();
			if (StringUtils.isNotBlank(GROUPID)) {
				String url = URLUtils.joinGroupUrl();
				specialMap.put("userIDList", userIDStrs.toString());
				specialMap.put("groupId", GROUPID);
				// Joining sends only the new ids and the group id, and the reply is handled under
				// WHAT_JOIN_GROUP_LIST.
				netBehavior.startPost4JsonString(url, WHAT_JOIN_GROUP_LIST, URLUtils.getJSONBodyString(specialMap));
			} else {
				String url = URLUtils.createGroupUrl();
				if (StringUtils.isNotBlank(nameStrs.toString())) {
					// Creating a group always adds the logged-in user; e.g. names "a,b" become
					// "a,b," followed by the login name, and the group name is this joined list.
					nameStrs.append(",").append(SessionApp.loginName);
				} else {
					nameStrs.append(SessionApp.loginName);
				}
				if (StringUtils.isNotBlank(userIDStrs.toString())) {
					userIDStrs.append(",").append(SessionApp.getInstance_2().getUserId_2());
				} else {
					userIDStrs.append(SessionApp.getInstance_2().getUserId_2());
				}
				specialMap.put("groupName", nameStrs.toString());
				specialMap.put("userIDList", userIDStrs.toString());
				// This is empty only when nothing was picked and the logged-in user id is also
				// empty.
				if (userIDStrs.toString().equals("")) {
					Toast.makeText(this, "创建失败", Toast.LENGTH_SHORT).show();
				} else {
					netBehavior.startPost4JsonString(url, WHAT_CREATE_GROUP, URLUtils.getJSONBodyString(specialMap));
					// The detail screen opens right after the request is posted, without waiting
					// for the reply.
					Intent intent = new Intent(this, GroupDetailActivity.class);
					intent.putExtra("optType", GroupDetailActivity.OPT_TYPE_NEW_GROUP);
					startActivity(intent);
				}

			}
		}
	}

	private String subNameFirst(String name) {
		try {
			if (StringUtils.isNotBlank(name) && name.length() > 0) {
				// Takes the first character, converts it through CommonUtil.charToPinYin and keeps
				// the first upper-case letter; blank names or any exception give "".
				return CommonUtil.charToPinYin(name.substring(0, 1)).toUpperCase().substring(0, 1);
			}
		} catch (Exception e) {

		}
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A successful result asks refreshData to reload, which sends only while page is 0.
			refreshData();
		}
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Pending hide tasks are dropped before the overlay leaves the window, so none runs
			// against the removed view.
			handler.removeCallbacks(overlayThread);
		}
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

}
