/*
 * Lets the user pick people from a user list to add to an existing group or to create a new one.
 * The activity fetches the list in handleAction, builds a first-letter index for the side alphabet
 * bar, and marks users from SessionApp.inGroupUser as already chosen. Tapping a row or an avatar
 * in the horizontal strip toggles the user in the shared selectedUserList, then the list and the
 * strip are redrawn. The confirm button posts the chosen ids. The join or create reply closes the
 * screen or opens the group chat.
 */
package cn.obsaren.fosun.ui.group;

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
import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.chat.AiLiaoGroupChatActivity;
import cn.obsaren.fosun.utils.CommonUtil;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 群成员信息
 * 
 */
public class GroupUserListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Intent extra key for the group id. If it is blank, confirm creates a new group; otherwise it
	 * adds the selected users to this group.
	 */
	public static final String INTENT_GROUP_DETAIL = "groupid";
    public static final String KEY_WORDS = "keywords";
	/**
	 * Message codes that initWhat fills in; handleAction compares msg.what against them to route
	 * each network reply.
	 */
	private static int WHAT_GET_GROUP_USER_LIST;
	private static int WHAT_JOIN_GROUP_LIST;
	private static int WHAT_CREATE_GROUP;
	public String GROUPID;
	/* 返回头 */
	private RelativeLayout mIncludeLayLeft;
	/* 右侧栏 */
	private RelativeLayout mIncludeLayRight;
	/* 标题 */
	private TextView mIncludeTvTitle;
	private EditText metSearch;
	private ImageView mivSearch;
	private Button mbtSearch;
	private ListView mListView;
	private GroupUserListAdapter mAdapter;
	/* 首字母到列表位置的索引 */
	private HashMap<String, Integer> alphaIndexer;
	private AlphabetView mAlphabetView;
	/**
	 * mListData backs the adapter and grows with each reply; data holds only the most recently
	 * parsed reply.
	 */
	private List<UserBean> mListData, data;
	private String keywords;
	private String groupName;
	private Handler handler;
	private OverlayThread overlayThread;
	/* 显示当前字母的浮层 */
	public TextView overlay;
	/* 用于添加浮层的窗口管理器 */
	public WindowManager windowManager;
	/* 显示头像用的控件 */
	private HorizontalScrollView mScrollView;
	private LinearLayout mScrollLayout;
	/* 保存所有已选用户的链表 */
	private List<UserBean> selectedUserList;
	/* 确认按钮 */
	private Button mbtConfirm;
	/* 用来判断请求分页用的 */
	private int page;

	/**
	 * Letters handed to AlphabetView.initList for the side index bar.
	 */
	public static String[] alphabetList = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", };

    @Override
    protected void initWhat() {
        // Codes come in sequence from baseBehavior, so the three stay distinct from each other.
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

    @Override
    protected void initView() {
    	initTitleView();
		// 初始化字母表
		alphaIndexer = new HashMap<String, Integer>();
		AlphabetView.initList(alphabetList);
		mAlphabetView = (AlphabetView) findViewById(R.id.tal_alphabet_view);
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		mAlphabetView
				.setOnTouchingLetterChangedListener(new AlphabetView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						if (alphaIndexer == null)
							return;
						Integer position = alphaIndexer.get(s);
						Log.i("onTouchingLetterChanged position = ", position
								+ "");
						if (position != null) {

							// The search bar is list position 0, so a row sits one below its index.
							mListView.setSelection(position + 1);
							overlay.setText(s);
							overlay.setVisibility(View.VISIBLE);
							// Removing the pending hide before posting a new one restarts the
							// timer, so the overlay stays up while the finger keeps moving and
							// hides one second after the last letter.
							handler.removeCallbacks(overlayThread);
							handler.postDelayed(overlayThread, 1000);
						} else if ("其他".equals(s)) {
							mListView.setSelection(0);
							overlay.setText("其");
							overlay.setVisibility(View.VISIBLE);
							handler.removeCallbacks(overlayThread);
							handler.postDelayed(overlayThread, 1500);
						}
					}
				});
		// The letter listener above only reads mListView when the bar is touched, which is after
		// this assignment.
		mListView = (ListView) findViewById(R.id.activity_group_userlist_lv_listview);
		mAdapter = new GroupUserListAdapter(GroupUserListActivity.this,
				mListView, mListData);

		LayoutInflater inflater = LayoutInflater.from(GroupUserListActivity.this);
		View view =  inflater.inflate(R.layout.view_search_layout, null) ;
		metSearch = (EditText) view.findViewById(R.id.view_search_layout_et_edittext);
		mbtSearch = (Button) view.findViewById(R.id.view_search_layout_bt_search);
		mivSearch = (ImageView) view.findViewById(R.id.view_search_layout_iv_delete);
		// The search and clear buttons stay hidden until text is typed.
		mbtSearch.setVisibility(View.GONE);
		mivSearch.setVisibility(View.GONE);
		mbtSearch.setOnClickListener(this);
		metSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mbtSearch.setVisibility(View.VISIBLE);
				mivSearch.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an empty field filters here, resetting to the full list; non-empty text
				// waits for the search button.
				if (metSearch.getText().toString().trim().length() <= 0) {
					mbtSearch.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
					keywords="";
					mAdapter.getFilter().filter(keywords);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					metSearch.setText("");
					keywords="";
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
		// The header must be added before setAdapter, since older Android versions reject
		// addHeaderView after an adapter is set.
		mListView.addHeaderView(view);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		mScrollView = (HorizontalScrollView) findViewById(R.id.activity_group_userlist_horScrollview);
		mScrollLayout = (LinearLayout) findViewById(R.id.activity_group_userlist_ll_horScrollview);

		mbtConfirm = (Button) findViewById(R.id.activity_group_userlist_bt_confirm);
		mbtConfirm.setOnClickListener(this);
	}

	
	/**
	 * 设置title状态 
	 * 
	 */
	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the back header still reports RESULT_OK to the caller.
				setResult(RESULT_OK);
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.all_person_listTitle);
	}

    /**
     * Requests only while page is 0 and moves page to 1, so later calls do nothing. The progress
     * dialog shows only if the request actually started.
     */
    protected void refreshData() {
    	//第一次请求数据的时候
		if(page==0){
			page=1;
			String url = URLUtils.getAllUserListJson();
			if (netBehavior.startGet4String(url, WHAT_GET_GROUP_USER_LIST)) {
				DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
			}
		}
    }

    /**
     * Fetches the next page of this group's members with an empty keyword. It reuses the list's
     * message code, so the reply goes through the same parse-and-append path.
     */
    protected void loadHistoryData() {
    	//自增1
    	page=page+1;
        String url = URLUtils.getGroupUserListJson(this.GROUPID, "",page);
        netBehavior.startGet4String(url, WHAT_GET_GROUP_USER_LIST);
    }

    @Override
    protected void afterViewInit() {
        refreshData();
    }
    
	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// The dialog is dismissed for every reply, whatever its code.
		DialogUtils.cancelProgressDialog();
		String text = (String) msg.obj;
		if (what == WHAT_GET_GROUP_USER_LIST) {
			try {
				CWFResponse resDate = GsonUtils.convertCWFresponse(text,
						new TypeToken<CWFResponse<UserTag>>() {
						});
				data = ConvertBeanByResponseUtil.getUserBeanList(resDate
						.getList2());

				// Records the index of each point where the first letter changes. For example,
				// names starting A, A, B give A→0 and B→2. The indexes count within this reply
				// only, and a letter that shows up again later is overwritten with the later
				// index. A blank first name yields "", which at index 0 equals the empty previous
				// value and so is not recorded.
				int size = data.size();
				for (int i = 0; i < size; i++) {
					UserBean mBean = data.get(i);
					String currentAlpha = "" + subNameFirst(mBean.Name);
					String previewStr = "";
					if (i >= 1) {
						UserBean info = data.get(i - 1);
						if (info != null) {
							previewStr = "" + subNameFirst(info.Name);
						}
					}
					if (!previewStr.equals(currentAlpha)) {
						alphaIndexer.put(currentAlpha, i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (data != null && data.size() > 0) {
				mListData.addAll(data);
			}
			initSelected(data);
		} else if (what == WHAT_JOIN_GROUP_LIST) {
			try {
				CWFResponse resDate = GsonUtils.convertBeanFromJson(text, CWFResponse.class);
				// Only code "200" counts as success; the caller gets RESULT_OK.
				if (resDate.code.equals("200")) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(GroupUserListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(GroupUserListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		} else if (what == WHAT_CREATE_GROUP) {
			try {
				CWFResponse<GroupBean> jsonData = GsonUtils.convertCWFresponse(
						text, new TypeToken<CWFResponse<GroupBean>>() {
						});
				if (jsonData.code.equals("200")) {
					// Stores the first returned group as the session's current group. The chat
					// title is the joined member names built on confirm. NEW_GROUP is set only
					// when more than two groups come back.
					finish();
					SessionApp.currentGroup = jsonData.getGroupList().get(0);
					Intent intent = new Intent(GroupUserListActivity.this,
							AiLiaoGroupChatActivity.class);
					intent.putExtra("Title",
							groupName);
					intent.putExtra(
							"CurrentGroupID",
							jsonData.getGroupList().get(0).GroupId);
					if (jsonData.getGroupList().size() > 2) {
						intent.putExtra(
								"NEW_GROUP", true);
					}
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the index map; later replies write their letter positions into whichever map is
	 * set.
	 */
	public void setAlphabetIndex(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	/**
	 * A Runnable posted on the UI handler, not a separate thread; it hides the letter overlay.
	 */
	public class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * The overlay lives in its own window, flagged not touchable and not focusable so touches
	 * still reach the list beneath. onPause removes it and onResume adds it back.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.user_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * selectedUserList is the same list object as SessionApp.inGroupUser, so selection changes
	 * show up there too. Each list row whose Id matches a preselected user is replaced by that
	 * preselected bean, now checked and locked, so the row and the selection share one object.
	 * Replacing with set during the loop leaves the list size unchanged. If nothing was
	 * preselected, the logged-in user is checked, locked and added.
	 */
	private void initSelected(List<UserBean> data) {
		selectedUserList = SessionApp.inGroupUser;
		//把已经选择过的人默认为选择
		UserBean currentUser = null;
		for (UserBean userDataa : mListData) {
			for (UserBean userDatab : selectedUserList) {
				if (userDataa.Id.equals(userDatab.Id)) {
					userDatab.isChecked = true;
					userDatab.checkAble = false;
					mListData.set(mListData.indexOf(userDataa), userDatab);
				}
			}
			if(userDataa.Id.equals(SessionApp.getInstance_2().getUserId_2())){
				currentUser = userDataa;
			}
		}
		if(currentUser!=null&&selectedUserList.size()==0){
			currentUser.isChecked = true;
			currentUser.checkAble = false;
			selectedUserList.add(currentUser);
		}
		
		drawLiestViewScrollView();
		mAdapter.notifyDataSetChanged();
	}

	public List<UserBean> getSelectedUser() {
		return selectedUserList;
	}

	/**
	 * Toggles by Id. The first match is removed and the method returns; with no match the user is
	 * added. For example, ids [1,7] with user 7 gives [1]; then with user 9 it gives [1,9].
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表首项为搜索栏，需减去一
		UserBean user = mAdapter.getItem(position-1);
		// Locked rows (already in the group, or the logged-in user) ignore taps.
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

	/**
	 * The strip is cleared first so the redraw does not add a second copy of each avatar.
	 */
	private void reloadListViewScrollView() {
		mAdapter.notifyDataSetChanged();
		mScrollLayout.removeAllViews();
		drawLiestViewScrollView();
	}

	private void drawLiestViewScrollView() {
		// 绘制已选人员头像
		for (int index = 0; index < selectedUserList.size(); index++) {
			ViewHolder holder = new ViewHolder();
			View avatarView = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_adduser_avatar_layout, null);
			holder.ivAvatar = (ImageView) avatarView
					.findViewById(R.id.view_adduser_iv_avatar);
			// 不可选的人员不能点击取消选择
			if (selectedUserList.get(index).checkAble) {
				holder.ivAvatar.setOnClickListener(new AvatarClickListener(
						index));
			}
			ImageManager.from(getActivity()).displayImage(holder.ivAvatar,
					selectedUserList.get(index).AvatarUrl,
					R.drawable.default_user);
			mScrollLayout.addView(avatarView);
		}

		// An add-user placeholder box always follows the avatars.
		addEmptyUserBox();
	}

	private void addEmptyUserBox() {
		ViewHolder holder = new ViewHolder();
		View boxView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_adduser_avatar_layout, null);
		holder.ivAvatar = (ImageView) boxView
				.findViewById(R.id.view_adduser_iv_avatar);
		holder.ivAvatar.setImageResource(R.drawable.icon_adduser_box);
		mScrollLayout.addView(boxView);
	}

	public class ViewHolder {
		public ImageView ivAvatar;
	}

	public class AvatarClickListener implements View.OnClickListener {

		/**
		 * The index is captured at draw time. It stays correct because every change redraws the
		 * whole strip with fresh indexes.
		 */
		private int position = 0;

		public AvatarClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Unchecks the user, and the Id match in addOrRemoveSelectedUser removes this same
			// entry.
			UserBean user = selectedUserList.get(position);
			user.isChecked = false;
			addOrRemoveSelectedUser(selectedUserList.get(position));
			reloadListViewScrollView();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the confirm button is handled here.
		if (v.equals(mbtConfirm)) {
			StringBuffer userIDStrs = new StringBuffer("");
			StringBuffer nameStrs = new StringBuffer("");
			// Builds comma-separated ids and names from checkable users plus the logged-in user,
			// leaving out locked existing members. For example, me (id 1, locked) with A (7) and B
			// (9) gives "1,7,9". The first item is detected by the id buffer being empty.
			for (UserBean a : selectedUserList) {
				// 只提交可选的人员和自己
				if (a.checkAble
						|| a.Id.equals(SessionApp.getInstance_2().getUserId_2())) {
					if (userIDStrs.toString().equals("")) {
						userIDStrs.append(a.Id);
						nameStrs.append(a.Name);
					} else {
						userIDStrs.append("," + a.Id);
						nameStrs.append("," + a.Name);
					}
				}
			}
			Map<String, Object> specialMap = new HashMap<String, Object>();
			if (StringUtils.isNotBlank(this.GROUPID)) {
				String url = URLUtils.joinGroupUrl();
				specialMap.put("userIDList", userIDStrs.toString());
				specialMap.put("groupId", this.GROUPID);
				if (netBehavior.startPost4JsonString(url, WHAT_JOIN_GROUP_LIST,
						URLUtils.getJSONBodyString(specialMap))) {
					DialogUtils.showProgressDialog(getActivity(),
							getString(R.string.loadingTitle));
				}
			} else {
				String url = URLUtils.createGroupUrl();
				// 以成员名称拼接作为群组名称
				this.groupName = nameStrs.toString();
				specialMap.put("groupName", this.groupName);
				specialMap.put("userIDList", userIDStrs.toString());
				// Nothing to submit: a toast is shown and no request is sent.
				if (userIDStrs.toString().equals("")) {
					Toast.makeText(GroupUserListActivity.this, "创建失败",
							Toast.LENGTH_SHORT).show();
				} else if (netBehavior.startPost4JsonString(url,
						WHAT_CREATE_GROUP, URLUtils.getJSONBodyString(specialMap))) {
					DialogUtils.showProgressDialog(getActivity(),
							getString(R.string.loadingTitle));

				}
			}
		}
	}

	/**
	 * Takes the first character through CommonUtil.charToPinYin, uppercases the result and keeps
	 * its first letter. Blank names and any exception yield "".
	 */
	private String subNameFirst(String name) {
		try {
			if (StringUtils.isBlank(name) || name.length() <= 0) {
				return "";
			}
			String firstName = CommonUtil.charToPinYin(name.substring(0, 1))
					.toUpperCase().substring(0, 1);
			return firstName;
		} catch (Exception e) {
		}
		return "";
	}


	@Override
    protected void onResume() {
        super.onResume();
        // Adds the overlay again if onPause removed it; a non-null manager means it is still
        // attached.
        if (windowManager == null)
            initOverlay();
    }

	@Override
    protected void onPause() {
        super.onPause();
        // Removes the overlay window and clears the manager, so a later resume re-adds it and a
        // second pause does not remove it twice.
        if (windowManager != null)
            windowManager.removeView(overlay);
        windowManager = null;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Goes through refreshData, which fetches only while page is still 0.
		if (resultCode == RESULT_OK) {
			this.refreshData();
		}
	}
	
	@Override
	protected void resumeShow() {
		super.resumeShow();
		// Clears any progress dialog left from before the activity was hidden.
		DialogUtils.cancelProgressDialog();
	}
}
