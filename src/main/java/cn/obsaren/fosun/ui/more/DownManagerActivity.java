/*
 * Lists training chapters from DataService in two tabs, fetched with "0" for the left tab and "1"
 * for the right, and lets the user play, pause, resume or delete them. The list object mListData
 * is shared with DownManagerAdapter, so each change to it is followed by notifyDataSetChanged to
 * redraw. While the screen is resumed, the activity is registered with DownloadInstance and
 * receives progress callbacks. These update the matching bean's state and percentage, and drop the
 * bean from the list once its download finishes. A header icon switches the adapter into check
 * mode with a cancel and confirm bar, and confirm hands the checked items to DataService for
 * deletion.
 */
package cn.obsaren.fosun.ui.more;

import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CourseBean;
import cn.obsaren.fosun.service.ChapterAttch;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.service.download.DownloadInstance;
import cn.obsaren.fosun.service.download.IDownload;
import cn.obsaren.fosun.ui.common.LogicWebViewActivity;
import cn.obsaren.fosun.ui.training.PlayerVideoActivity;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own item listener, download listener and click listener for the header icon and the
 * cancel and confirm buttons.
 */
public class DownManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, IDownload, View.OnClickListener {
	// 返回码
	public static int WHAT_GET_URL_LIST;
	public static int WHAT_GET_INFO_LIST;
	public static int WHAT_GET_INFO_LIST_HISTORY;
	private int pageNum = 0;

	public static final String INTENT_INFO_ID = "ID"; // 绑定资讯列表的ID

	private RelativeLayout mIncludeLayLeft; // 标题左按钮
	private RelativeLayout mIncludeLayRight; // 标题右按钮
	private TextView mIncludeTvTitle; // 标题内容

	private ListView mListView; // listview
	ImageView buttonRight1;
	/**
	 * The same list object is handed to the adapter, so edits here are what the list shows.
	 */
	private List<CourseBean> mListData; // listView 数据列表

	private DownManagerAdapter mAdapter; // 数据适配器
	/**
	 * Bar holding cancel and confirm, visible only in check mode.
	 */
	private LinearLayout mllBtns;
	private View mbtNewsIcon;
	private Button mbtNew;
	private View mbtMoreIcon;
	private Button mbtMore;
	private Button mbtCancel;
	private Button mbtConfirm;

	@Override
	protected void initWhat() {
		// Message codes are drawn from baseBehavior for each instance and stored in static fields,
		// so a new instance replaces the earlier codes.
		WHAT_GET_URL_LIST = baseBehavior.nextWhat();
		WHAT_GET_INFO_LIST = baseBehavior.nextWhat();
		WHAT_GET_INFO_LIST_HISTORY = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_down_manager;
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
		mListData = new ArrayList<CourseBean>();
		// The first load uses the same "0" query as the left tab.
		mListData.addAll(DataService.getInstance().getDownloadTrainingChapter("0")); // 获取资讯列表数据
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.VISIBLE);

		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText("下载管理");

		buttonRight1 = (ImageView) findViewById(R.id.image_right_button1);
		buttonRight1.setImageResource(R.drawable.icon_groupchat_detail_black);
		buttonRight1.setOnClickListener(this);
		mllBtns = (LinearLayout) findViewById(R.id.activity_down_manager_ll_btns);
		// The check-mode bar starts hidden and appears only after the header icon is tapped.
		mllBtns.setVisibility(View.GONE);

	}

	@Override
	protected void initView() {
		initTitleView();
		mListView = (ListView) findViewById(R.id.view_listview_lv_listview);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		mListView.setDividerHeight(10);
		mListView.setVerticalScrollBarEnabled(false);
		// The list fills its parent with a 10 px margin on every side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.bottomMargin = 10;
		params.leftMargin = 10;
		params.topMargin = 10;
		params.rightMargin = 10;
		// 初始化设置控件大小
		mListView.setLayoutParams(params);
		// 初始化自定义适配器
		mAdapter = new DownManagerAdapter(this, mListView, mListData, false);
		// 设置适配器
		mListView.setAdapter(mAdapter);

		mbtNewsIcon = findViewById(R.id.activity_news_tab);
		mbtNew = (Button) findViewById(R.id.activity_news);
		mbtNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tapped tab gets state 1, which disables it and turns it red, and the other
				// tab gets state 0, which enables it again; only the tapped tab's indicator stays
				// visible.
				changeSelectView(mbtNew, 1);
				changeSelectView(mbtMore, 0);
				mbtNewsIcon.setVisibility(View.VISIBLE);
				mbtMoreIcon.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				doLeftTab();// 进行左边TAB的数据加载
			}
		});

		mbtMoreIcon = findViewById(R.id.activity_more_tab);
		mbtMore = (Button) findViewById(R.id.activity_more);
		mbtMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeSelectView(mbtNew, 0);
				changeSelectView(mbtMore, 1);
				mbtNewsIcon.setVisibility(View.GONE);
				mbtMoreIcon.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				doRightTab(); // 进行右边TAB的数据加载
			}
		});
		
		
		mbtCancel = (Button) findViewById(R.id.activity_down_manager_bt_cancel);
		mbtConfirm = (Button) findViewById(R.id.activity_down_manager_bt_confirm);
		mbtCancel.setOnClickListener(this);
		mbtConfirm.setOnClickListener(this);
	}

	/**
	 * Replaces the list contents with the "0" query, hides the check-mode bar and turns check
	 * boxes off.
	 */
	private void doLeftTab() {
		mListData.clear();
		mListData.addAll(DataService.getInstance().getDownloadTrainingChapter("0"));
		mllBtns.setVisibility(View.GONE);
		mAdapter.setShowCheck(false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the list contents with the "1" query and turns check boxes off.
	 */
	private void doRightTab() {
		mListData.clear();
		mListData.addAll(DataService.getInstance().getDownloadTrainingChapter("1"));
		mAdapter.setShowCheck(false);
		mAdapter.notifyDataSetChanged();
	}

	private void refreshData() {
		
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
	}

	/**
	 * A downloaded non-zip file plays from local storage. Its path is the module "1" folder plus
	 * the URL text after the last "/" or "\", so "v\intro.mp4" gives the folder followed by "intro.mp4".
	 * A URL with no "." yields an empty extension and also takes this branch. A zip opens its URL
	 * in a web view instead. For an item not yet downloaded, a tap toggles pause and resume,
	 * flipping IsDownloading first so the redraw shows the new state.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CourseBean mBean = (CourseBean) mListView.getItemAtPosition(position);
		if ("1".equals(mBean.isDownloaded)) {
			String path = DownloadInstance.getMoudlePath(DownloadInstance.TRAIN_MOUDEL);
			String etc = StringUtils.substringAfterLast(mBean.ChapterFileURL, ".");
			if (!"zip".equals(etc)) {
				String videoPath = path + StringUtils.substringAfterLast(mBean.ChapterFileURL.replaceAll("\\\\", "/"), "/");
				Intent intent = new Intent(this, PlayerVideoActivity.class);
				intent.putExtra("videoPath", videoPath);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LogicWebViewActivity.class);
				intent.putExtra("URL", mBean.ChapterFileURL);
				 intent.putExtra("TITLE",mBean.ChapterTitle);
				 startActivity(intent);
			}
		} else {
			if (mBean.IsDownloading) {
				mBean.IsDownloading = false;
				DownloadInstance.getInstance().pauseDownload(this, mBean.ChapterFileURL);
			} else {
				mBean.IsDownloading = true;
				DownloadInstance.getInstance().downloadFtp(this, mBean.ChapterID, mBean.CourseID, mBean.ChapterFileURL, DownloadInstance.TRAIN_MOUDEL);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Status 1 marks the selected tab as disabled and red; 0 and 2 give the same enabled black
	 * look; any other value changes nothing.
	 */
	private void changeSelectView(Button view, int status) {
		switch (status) {
			case 0:
				view.setEnabled(true);
				view.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
				view.setBackgroundResource(getResources().getColor(R.color.transparent));
				view.setGravity(Gravity.CENTER_HORIZONTAL);
				view.setPadding(0, 20, 0, 0);
				break;
			case 1:
				view.setEnabled(false);
				view.setTextColor(getResources().getColor(R.color.red_color));
				view.setBackgroundResource(getResources().getColor(R.color.transparent));
				view.setGravity(Gravity.CENTER_HORIZONTAL);
				view.setPadding(0, 20, 0, 0);
				break;
			case 2:
				view.setEnabled(true);
				view.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
				view.setBackgroundResource(getResources().getColor(R.color.transparent));
				view.setGravity(Gravity.CENTER_HORIZONTAL);
				view.setPadding(0, 20, 0, 0);
				break;
			default:
				break;
		}
	}

	@Override
	public synchronized void downloadFtpCallBack(final ChapterAttch attch, final int progress, final boolean isfinish) {
		for (int i = 0; i < mListData.size(); i++) {
			CourseBean bean = mListData.get(i);
			if (attch.chapterID.equals(bean.ChapterID) && attch.courseID.equals(bean.CourseID)) {
				// -1: the download failed and stopped; a tap starts it again.
				bean.IsDownloading = progress >= 0;
				// A finished bean is marked downloaded and removed. The break ends the loop at
				// once, so the index shift caused by remove never skips an item.
				if (isfinish) {
					bean.isDownloaded = "1";
					mListData.remove(i);
					break;
				} else if (progress >= 0) {
					bean.percentage = progress + "";
				}
			}
		}
		// Redraws even when no bean matched.
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View view) {
		// The header icon enters check mode; cancel leaves it without touching the list.
		if(view.equals(buttonRight1)){
			mllBtns.setVisibility(View.VISIBLE);
			mAdapter.setShowCheck(true);
		}else if(view.equals(mbtCancel)){
			mllBtns.setVisibility(View.GONE);
			mAdapter.setShowCheck(false);
		}else if(view.equals(mbtConfirm)){
			mllBtns.setVisibility(View.GONE);
			mAdapter.setShowCheck(false);
			List<CourseBean> list = new ArrayList<CourseBean>();
			// Stepping i back after a removal keeps the next item, which has shifted into slot i,
			// from being skipped. Example: with [a checked, b checked, c] the loop removes a at 0,
			// then b at 0, and keeps c.
			for (int i = 0; i < mListData.size(); i++) {
				CourseBean bean = mListData.get(i);
				if(bean.Ischecked){
					list.add(bean);
					mListData.remove(i);
					i--;
				}
			}
			// Deletion receives only the checked beans, which are already gone from the list; when
			// none was checked, an empty list is passed.
			DataService.getInstance().deleteCourseDownload(list);
		}
		// One redraw covers all three buttons.
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered while paused, so progress callbacks update the list only while the screen
		// is in front; onResume registers it again.
		DownloadInstance.unRegisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownloadInstance.registerListener(this);
	}

}
