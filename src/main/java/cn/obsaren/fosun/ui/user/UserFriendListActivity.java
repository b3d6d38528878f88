/*
 * Lists the user's friends from the server, with a search header, a letter index bar and a
 * floating letter overlay. afterViewInit starts one request for page 1; handleAction parses the
 * reply, fills each entry's company from DataService, records in alphaIndexer where each initial
 * letter starts and appends the entries to the list the adapter shows. Touching a letter scrolls
 * to its start and shows it in an overlay that a delayed OverlayThread hides; the overlay is a
 * window added through WindowManager, removed in onPause and added again in onResume. The search
 * box filters the adapter by the typed keywords instead of making a new request.
 */
package cn.obsaren.fosun.ui.user;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.PirvateCharUser;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.ui.group.AlphabetView;
import cn.obsaren.fosun.utils.CommonUtil;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserFriendListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnClickListener {
	/**
	 * 键盘快速查找点击的文本
	 */
	public TextView overlay;

	/**
	 * Passed to AlphabetView.initList in initView as the letters of the index bar.
	 */
	public static String[] alphabetList = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	public class AvatarClickListener implements OnClickListener {
		/**
		 * 使用内部类方式，捕捉当前点击的列表项位置
		 */
		private int position;

		public AvatarClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * WindowManager 动态添加和删除一个view
	 */
	public WindowManager windowManager;

	// 生成一个隐藏textview的线程
	public class OverlayThread implements Runnable {
		/**
		 * Hides the overlay only while isRun is true; the back button clears isRun so a hide still
		 * pending after finish leaves the overlay alone.
		 */
		@Override
		public void run() {
			if (isRun) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	private EditText metSearch; // 搜索编辑框
	private Button mbtSearch;
	private ImageView mivSearch;
	public static final String KEY_WORDS = "keywords"; // 关键字
	private String keywords; // 关键字
	/**
	 * Set to 1 by refreshData; nothing shown changes it afterwards.
	 */
	private int page;

	private static int WHAT_GET_USER_FRIEND_LIST; // 获取好友列表

	@Override
	protected void initWhat() {
		WHAT_GET_USER_FRIEND_LIST = baseBehavior.nextWhat();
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

	private RelativeLayout mIncludeLayLeft; // 左边按钮
	private RelativeLayout mIncludeLayRight;// 右边按钮
	private TextView mIncludeTvTitle; // 标题
	private AlphabetView mAlphabetView; // 字母选择
	private ListView mListView;

	private LinearLayout mScrollLayout;
	private HorizontalScrollView mScrollView;
	private Button mbtConfirm;

	private List<PirvateCharUser> mListData;
	private UserFriendListAdapterActivity mAdapter;

	@Override
	protected void initData() {
		// The adapter is built over this same list object, so handleAction's addAll followed by
		// notifyDataSetChanged is how rows reach the screen.
		mListData = new ArrayList<PirvateCharUser>();
		keywords = ""; // 关键字默认为空
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isRun = false;
				getActivity().finish();
			}
		});

		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);

		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.friend_listTitle); // 设置标题
	}

	@Override
	protected void initView() {
		initTitleView();
		// Must exist before any reply arrives, because handleAction writes into it and the letter
		// listener reads it.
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

						if (alphaIndexer != null) {
							Integer position = alphaIndexer.get(s);
							Log.i("onTouchingLetterChanged position = ", ""
									+ position);
							if (position != null) {
								// The search bar is list position 0, so a row sits one below its index.
								mListView.setSelection(position + 1);
								overlay.setText(s);
								overlay.setVisibility(View.VISIBLE);
								// Removing the pending hide before posting a new one restarts the
								// timer, so a run of touches keeps the overlay up until one second
								// after the last.
								handler.removeCallbacks(overlayThread);
								isRun = true;
								// 延迟一秒后执行，让overlay为不可见
								handler.postDelayed(overlayThread, 1000);

							} else if ("其他".equals(s)) {
								mListView.setSelection(0);
								overlay.setText("其");
								overlay.setVisibility(View.VISIBLE);

								handler.removeCallbacks(overlayThread);
								isRun = true;
								// 延迟1.5秒后执行，让overlay为不可见
								handler.postDelayed(overlayThread, 1500);
							}
						}

					}
				});

		mListView = (ListView) findViewById(R.id.activity_group_userlist_lv_listview);

		// The adapter supplies the filter that the search handlers below feed with keywords.
		mAdapter = new UserFriendListAdapterActivity(this, mListView, mListData);
		LayoutInflater inflater1 = LayoutInflater.from(this);
		View view = inflater1.inflate(R.layout.view_search_layout, null);
		metSearch = (EditText) view
				.findViewById(R.id.view_search_layout_et_edittext);
		mbtSearch = (Button) view
				.findViewById(R.id.view_search_layout_bt_search);
		mivSearch = (ImageView) view
				.findViewById(R.id.view_search_layout_iv_delete);
		mbtSearch.setVisibility(View.GONE);
		mivSearch.setVisibility(View.GONE);

		// The later setOnClickListener on mbtSearch replaces this one, since a view keeps a single
		// click listener, so the activity's onClick never receives search clicks.
		mbtSearch.setOnClickListener(this);
		metSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 文字框内容改变或者被清空
				mbtSearch.setVisibility(View.VISIBLE);
				mivSearch.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box by hand resets keywords to "" and reruns the filter, so the
				// full list returns without pressing search.
				if (metSearch.getText().toString().trim().length() <= 0) {// 文字框清空
					mbtSearch.setVisibility(View.GONE);
					mivSearch.setVisibility(View.GONE);
					keywords = ""; // 搜索文字为空
					mAdapter.getFilter().filter(keywords); // 编辑框文字更新提示模块
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mivSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				metSearch.setText("");
				keywords = "";
				mAdapter.getFilter().filter(keywords);
				mAdapter.notifyDataSetChanged();
			}

		});
		mbtSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text is the filter, e.g. "  ab " filters by "ab".
				keywords = metSearch.getText().toString().trim();
				mAdapter.getFilter().filter(keywords);
				mAdapter.notifyDataSetChanged();

			}
		});

		mListView.addHeaderView(view);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mScrollView = (HorizontalScrollView) findViewById(R.id.activity_group_userlist_horScrollview);
		mScrollLayout = (LinearLayout) findViewById(R.id.activity_group_userlist_ll_horScrollview);

		mbtConfirm = (Button) findViewById(R.id.activity_group_userlist_bt_confirm);
		mbtConfirm.setOnClickListener(this);
	}

	/**
	 * Always asks for page 1 with the fixed argument "1"; the reply is routed by
	 * WHAT_GET_USER_FRIEND_LIST and the dialog opens only if the request started.
	 */
	protected void refreshData() {
		page = 1;

		String url = URLUtils.getPrivateLetterUserListJson(page, "1");
		if (netBehavior.startGet4String(url, WHAT_GET_USER_FRIEND_LIST)) {
			DialogUtils.showProgressDialog(getActivity(),
					getString(R.string.loadingTitle));
		}
	}

	@Override
	protected void afterViewInit() {
		refreshData();
	}

	/**
	 * Joins the ids into one comma-separated string for a single DataService lookup, e.g. ids 7
	 * and 9 give "7,9", then copies each matching UserBean's Company onto the entry with the same
	 * userId; entries with no match keep their company.
	 */
	private void setUserPriveteBean(List<PirvateCharUser> listData) {
		String userids = "";
		for (PirvateCharUser bean : listData) {
			// Testing the accumulator for blank keeps a comma off the front of the first id.
			if (StringUtils.isBlank(userids)) {
				userids += bean.userId;
			} else {
				userids += "," + bean.userId;
			}
		}

		DataService ds = DataService.getInstance();
		List<UserBean> userlist = ds.getUserListByIds(userids);

		for (PirvateCharUser privateUser : listData) {
			for (UserBean userBean : userlist) {
				if (privateUser.userId.equals(userBean.Id)) {
					privateUser.company = userBean.Company;
				}
			}
		}
	}

	private List<PirvateCharUser> data;

	/**
	 * 处理异步任务返回的信息
	 */
	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		DialogUtils.cancelProgressDialog();
		if (what == WHAT_GET_USER_FRIEND_LIST) {
			String text = (String) msg.obj;
			try {
				CWFResponse resDate = GsonUtils.convertCWFresponse(text,
						new TypeToken<CWFResponse<PirvateCharUser>>() {
						});

				// Only a "200" reply fills data and the letter index.
				if ("200".equals(resDate.code)) {
					data = resDate.getList2();
					if (data != null && data.size() > 0) {
						setUserPriveteBean(data);
					}
					int size = data.size();
					for (int i = 0; i < size; i++) {
						PirvateCharUser mBean = data.get(i);
						// An index is stored only when an entry's initial differs from the
						// previous entry's, so each run of equal initials records its first index;
						// initials A, A, B give A→0 and B→2, and a letter that recurs after
						// another keeps its later start.
						String currentAlpha = subNameFirst(mBean.userName)
								+ "";
						String previewStr = "";
						if (i >= 1) {
							PirvateCharUser info = data.get(i - 1);
							if (info != null) {
								previewStr = subNameFirst(info.userName) + "";
							}
						}
						if (!previewStr.equals(currentAlpha)) {
							alphaIndexer.put(currentAlpha, i);
						}

					}
				}

			} catch (Exception e) {
				// Any parse error sets data to null, so nothing is appended below.
				data = null;
				e.printStackTrace();
			}
			// Entries are appended to mListData rather than replacing it, while alphaIndexer's
			// indices count from the start of this reply.
			if (data != null && data.size() > 0) {
				mListData.addAll(data);
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	/***
	 * 标记隐藏overlay的线程是否生效
	 */
	private boolean isRun = false;

	/**
	 * 点击的字母和listview的位置映射
	 */
	private HashMap<String, Integer> alphaIndexer;

	private Handler handler;

	private OverlayThread overlayThread;

	public void setAlphabetIndex(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	/**
	 * The overlay is its own application window, not focusable or touchable, so it floats over the
	 * list without taking input; it stays invisible until a letter is touched.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.user_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		if (v.equals(mbtConfirm)) {
		}
	}

	/**
	 * Removes the overlay window and nulls windowManager, which is the signal onResume checks
	 * before adding a fresh overlay.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (windowManager != null) {
			windowManager.removeView(overlay);
		}
		windowManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While windowManager is still set, the overlay added earlier is in place and is not added
		// a second time.
		if (windowManager == null) {
			initOverlay();
		}
	}

	public class ViewHolder {
		public ImageView ivAvatar;
	}

	/**
	 * Takes the first character, converts it with CommonUtil.charToPinYin, upper-cases the result
	 * and keeps its first letter; a blank name or any exception gives "", so such entries are
	 * indexed under "".
	 */
	private String subNameFirst(String name) {
		try {
			if (StringUtils.isNotBlank(name) && name.length() > 0) {
				return CommonUtil
						.charToPinYin(name.substring(0, 1)).toUpperCase()
						.substring(0, 1);
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

}
