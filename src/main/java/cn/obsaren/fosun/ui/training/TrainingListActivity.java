/*
 * Shows a list of training courses in one of two modes, chosen by the two header buttons: cached
 * courses from DataService (FILTER_STATUS_ALL), or the courses of the category in the TrainingBean
 * passed in the intent (FILTER_STATUS_SUPPLY). changeButtonStatus refills mListData in place, and
 * the same list object backs TrainingListAdapter, so refreshData only has to notify the adapter
 * and end any pull-to-refresh animation. Tapping a row opens TrainingDetailActivity, and in the
 * cached mode a long press reveals the row's delete button, which the adapter handles. The side
 * filter menu only changes its own highlight. The download confirmation fetches the selected
 * course's detail JSON on a worker thread and stores it through DataService.
 */
package cn.obsaren.fosun.ui.training;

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

import cn.obsaren.customer.entity.CWFResponseByBean;
import cn.obsaren.customer.entity.CourseBean;
import cn.obsaren.customer.entity.CourseLessonBean;
import cn.obsaren.customer.entity.LessonBean;
import cn.obsaren.customer.entity.TrainingBean;
import cn.obsaren.customer.view.PullToRefreshView;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Implements the list's click and long-click listeners, plus the View click listener shared by the
 * filter menu rows, the menu's cover and the download dialog buttons.
 */
public class TrainingListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Backing list handed to TrainingListAdapter in initView; it is cleared and refilled rather
	 * than replaced, so the adapter keeps seeing the same object.
	 */
	private List<CourseBean> mListData = new ArrayList<CourseBean>();
	public static final String OBJECT_KEY = "TrainingBean";
	private boolean isFirst;
	/**
	 * Set by onItemClick; getCouseInfoAndAddMyTrain reads its CourseID, so a download started
	 * before any row tap fails inside the worker's try and posts message 500.
	 */
	private CourseBean currentSelectedCourse; // 当前选中的课程
	/**
	 * Holds FILTER_STATUS_ALL or FILTER_STATUS_SUPPLY after changeButtonStatus; it stays 0 until
	 * initView selects SUPPLY.
	 */
	private int currentSelectBtnStatus; // 当前选中的按钮状态

	private ListView mListView;
	private TrainingListAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;
	private int pageNum;
	private List<CourseBean> data;

	private Button mIncludeBtLeft;
	private Button mIncludeBtRight;
	/**
	 * Row whose delete button was last revealed by a long press, kept so the next tap can hide it
	 * again.
	 */
	TrainingListAdapter.ViewHolder perHolder;


	/**
	 * Category passed by the caller under OBJECT_KEY; its TrainingCategoryID selects the category
	 * course list, and it is forwarded unchanged to TrainingDetailActivity.
	 */
	private TrainingBean trainingBean;

	private RelativeLayout mIncludeLayLeft, mIncludeLayRight;
	private LinearLayout mIncludeLayout;
	private TextView mIncludeTvTitle;

	// 最右侧的过滤菜单
	private RelativeLayout filterLayCover;
	private LinearLayout filterLayFilter;
	private RelativeLayout filterLayAll, filterLaySupply, filterLayDemand,
			filterLayAttention;
	private TextView filterTvAll, filterTvSupply, filterTvDemand,
			filterTvAttention;
	private ImageView filterIvAll, filterIvSupply, filterIvDemand,
			filterIvAttention;

	// 从服务期上下载课程
	private Button mAddMyTrainCancel;
	private Button mAddMyTrainConfirm;
	private RelativeLayout mTrainingRlDownloadSure;

	/**
	 * Status codes shared by the header buttons (ALL and SUPPLY only) and the side filter menu
	 * (all four).
	 */
	private final int FILTER_STATUS_ALL = 1;

	private final int FILTER_STATUS_SUPPLY = 2;

	private final int FILTER_STATUS_DEMAND = 3;

	private final int FILTER_STATUS_ATTENTION = 4;

	@Override
	protected void initWhat() {

	}

	protected int getLayoutId() {
		return R.layout.activity_training_list;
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
		Intent intent = getIntent();
		// The caller must put a Serializable TrainingBean under OBJECT_KEY; initView's first
		// changeButtonStatus(FILTER_STATUS_SUPPLY) dereferences it, so initData has to run before
		// initView.
		trainingBean = (TrainingBean) intent
				.getSerializableExtra(OBJECT_KEY);
	}

	/**
	 * Wires the header: the left area closes the activity, the right area opens the side filter
	 * menu, and the two centre buttons switch list mode; the plain title text is hidden in favour
	 * of the button pair.
	 */
	private void initTitleView() {
		// 返回按钮
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		ImageView imgView = (ImageView) findViewById(R.id.image_right_button1);
		imgView.setImageResource(R.drawable.fliter_icon);
		mIncludeLayRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				filterLayCover.setVisibility(View.VISIBLE);
				filterLayFilter.setVisibility(View.VISIBLE);
			}
		});
		// 控制标题栏位置
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setVisibility(View.GONE);
		mIncludeLayout = (LinearLayout) findViewById(R.id.activity_header_ll_center);
		mIncludeLayout.setVisibility(View.VISIBLE);
		mIncludeBtLeft = (Button) findViewById(R.id.activity_header_bt_left);
		mIncludeBtRight = (Button) findViewById(R.id.activity_header_bt_right);

		// 设置左侧Btn监听事件
		mIncludeBtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeButtonStatus(FILTER_STATUS_ALL);
			}
		});
		mIncludeBtRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeButtonStatus(FILTER_STATUS_SUPPLY);
			}
		});

		// Only looked up here; the cancel and confirm handlers in onClick hide this download
		// confirmation layout.
		mTrainingRlDownloadSure = (RelativeLayout) findViewById(R.id.activity_training_rl_download_sure);

	}

	/**
	 * 
	 * 改变title处的两个button按钮的状态
	 * 
	 */
	private void changeButtonStatus(int type) {
		// Both buttons are first reset to disabled, white text and a transparent background, and
		// the case below then enables and restyles only the opposite button, so the current mode's
		// button cannot be pressed again. Example: type ALL leaves the left button disabled and
		// enables the right one, whose tap calls changeButtonStatus(FILTER_STATUS_SUPPLY).
		mIncludeBtLeft.setEnabled(false);
		mIncludeBtRight.setEnabled(false);
		mIncludeBtLeft.setTextColor(getResources()
				.getColor(R.color.white_color));
		mIncludeBtRight.setTextColor(getResources().getColor(
				R.color.white_color));
		mIncludeBtLeft.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mIncludeBtRight.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		// onItemClick and onItemLongClick compare this against FILTER_STATUS_ALL.
		currentSelectBtnStatus = type;
		switch (type) {
		case FILTER_STATUS_ALL:
			mIncludeBtRight.setTextColor(getResources().getColor(
					R.color.training_ButtonBg));
			mIncludeBtRight.setEnabled(true);
			mIncludeBtRight.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.training_right_background));
			// Cached courses; a null result leaves the list empty instead of failing.
			mListData.clear();
			List<CourseBean> data = DataService.getInstance().getCourseInfo(); // 课程集合
			if (data != null) {
				mListData.addAll(data);
			}
			break;
		case FILTER_STATUS_SUPPLY:
			mIncludeBtLeft.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.training_left_background));
			mIncludeBtLeft.setTextColor(getResources().getColor(
					R.color.training_ButtonBg));
			mIncludeBtLeft.setEnabled(true);

			mListData.clear();
			// Courses of the intent's category; this needs trainingBean to be non-null.
			mListData.addAll(DataService.getInstance().getTrainingCourseList(
					trainingBean.TrainingCategoryID));
			break;
		// Any other type only resets both buttons and leaves the previous list contents in place.
		default:
			break;
		}
		// Needed because the list was changed in place; the adapter redraws only after
		// notifyDataSetChanged.
		refreshData(); // 数据刷新
	}

	@Override
	protected void initView() {
		initTitleView(); // 初始化标题栏(新)

		// 为listView_a设置数据
		mListView = (ListView) findViewById(R.id.view_listview_lv_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);
		// The adapter receives mListData itself, so changes made here and by its delete buttons
		// are seen by both.
		mAdapter = new TrainingListAdapter(this, mListView, mListData);
		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.view_listview_pulltorefreshview);

		// 【加载更多】监听
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						loadHistoryData();
					}
				});
		// 【刷新】监听
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						refreshData();
					}
				});
		mPullToRefreshView.setBackgroundColor(getResources().getColor(
				R.color.white_color));
		mListView.setAdapter(mAdapter);

		// 右侧滑动部分（初始状态为不可见）
		filterLayCover = (RelativeLayout) findViewById(R.id.activity_supplydemand_ll_filter_Cover);
		// The menu and its cover start hidden; the header's right area shows them, and a tap on
		// the cover or on a menu row hides them.
		filterLayCover.setVisibility(View.GONE);
		filterLayCover.setOnClickListener(this);

		filterLayFilter = (LinearLayout) findViewById(R.id.activity_supplydemand_ll_filter);
		filterLayFilter.setVisibility(View.GONE);

		filterLayAll = (RelativeLayout) findViewById(R.id.activity_supplydemand_filter_ll_all);
		filterLayAll.setOnClickListener(this);
		filterTvAll = (TextView) findViewById(R.id.activity_supplydemand_filter_tv_all);
		filterIvAll = (ImageView) findViewById(R.id.activity_supplydemand_filter_iv_all);

		filterLaySupply = (RelativeLayout) findViewById(R.id.activity_supplydemand_filter_ll_supply);
		filterLaySupply.setOnClickListener(this);
		filterTvSupply = (TextView) findViewById(R.id.activity_supplydemand_filter_tv_supply);
		filterIvSupply = (ImageView) findViewById(R.id.activity_supplydemand_filter_iv_supply);

		filterLayDemand = (RelativeLayout) findViewById(R.id.activity_supplydemand_filter_ll_demand);
		filterLayDemand.setOnClickListener(this);
		filterTvDemand = (TextView) findViewById(R.id.activity_supplydemand_filter_tv_demand);
		filterIvDemand = (ImageView) findViewById(R.id.activity_supplydemand_filter_iv_demand);

		filterLayAttention = (RelativeLayout) findViewById(R.id.activity_supplydemand_filter_ll_attention);
		filterLayAttention.setOnClickListener(this);
		filterTvAttention = (TextView) findViewById(R.id.activity_supplydemand_filter_tv_attention);
		filterIvAttention = (ImageView) findViewById(R.id.activity_supplydemand_filter_iv_attention);

		// 设置初始数据
		changeButtonStatus(FILTER_STATUS_SUPPLY);

		// 课程下载的对话框
		mAddMyTrainCancel = (Button) findViewById(R.id.view_trainingchapt_bt_cancel);
		mAddMyTrainConfirm = (Button) findViewById(R.id.view_trainingchapt_bt_confirm);
		mAddMyTrainCancel.setOnClickListener(this);
		mAddMyTrainConfirm.setOnClickListener(this);
	}

	private void refreshData() {
		// Completes both the header and footer indicators, whichever one triggered the refresh.
		mAdapter.notifyDataSetChanged();
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/** 加载历史数据 */
	private void loadHistoryData() {
		// No extra page is fetched: like refreshData, this only re-notifies the adapter and closes
		// both refresh indicators so the footer spinner ends.
		mAdapter.notifyDataSetChanged();
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	protected void afterViewInit() {
		refreshData();
	}

	@Override
	public void handleAction(Message msg) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both the tapped row and the last long-pressed row are returned to their text state
		// before leaving, so no delete button stays visible on return.
		TrainingListAdapter.ViewHolder holder = (TrainingListAdapter.ViewHolder) view.getTag();
		holder.mRltext.setVisibility(View.VISIBLE);
		holder.mBtnDel.setVisibility(View.GONE);
		if (perHolder != null) {
			perHolder.mRltext.setVisibility(View.VISIBLE);
			perHolder.mBtnDel.setVisibility(View.GONE);
		}
		CourseBean mBean = mListData.get(position);
		currentSelectedCourse = mBean;
		// trainDetail tells TrainingDetailActivity which mode the course came from, "0" for the
		// cached list and "1" for the category list; Info_Id carries the CourseID as a string.
		if (this.currentSelectBtnStatus == FILTER_STATUS_ALL) {
			Intent intent = new Intent(this, TrainingDetailActivity.class);
			intent.putExtra("Info_Id",
					String.valueOf(mBean.CourseID));
			intent.putExtra("trainDetail", "0");
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(OBJECT_KEY, trainingBean);
			intent.putExtras(mBundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, TrainingDetailActivity.class);
			intent.putExtra("Info_Id",
					String.valueOf(mBean.CourseID));

			Bundle mBundle = new Bundle();
			mBundle.putSerializable(OBJECT_KEY, trainingBean);
			intent.putExtra("trainDetail", "1");
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only the cached list offers deletion: the row swaps its text for the delete button and
		// is remembered in perHolder.
		if (this.currentSelectBtnStatus == FILTER_STATUS_ALL) {
			TrainingListAdapter.ViewHolder holder = (TrainingListAdapter.ViewHolder) view.getTag();
			holder.mRltext.setVisibility(View.GONE);
			holder.mBtnDel.setVisibility(View.VISIBLE);
			perHolder = holder;
			return true;

		}
		// Returning true in both modes consumes the long press, so onItemClick is not also fired
		// for it.
		return true;
	}

	/**
	 * 
	 * 改变筛选条件的背景
	 * 
	 */
	private void changeFilterStatus(int index) {
		// All four menu rows are reset to black text with hidden check icons, then the chosen row
		// is highlighted; the menu closes in every case, including an unknown index.
		filterTvAll.setTextColor(this.getResources().getColor(com.melsanor.lib.ui.R.color.black));
		filterIvAll.setVisibility(View.GONE);
		filterTvSupply
				.setTextColor(this.getResources().getColor(com.melsanor.lib.ui.R.color.black));
		filterIvSupply.setVisibility(View.GONE);
		filterTvDemand
				.setTextColor(this.getResources().getColor(com.melsanor.lib.ui.R.color.black));
		filterIvDemand.setVisibility(View.GONE);
		filterTvAttention.setTextColor(this.getResources().getColor(
				com.melsanor.lib.ui.R.color.black));
		filterIvAttention.setVisibility(View.GONE);
		switch (index) {
		case FILTER_STATUS_ALL:
			filterTvAll.setTextColor(this.getResources().getColor(
					R.color.training_menu_text));
			filterIvAll.setVisibility(View.VISIBLE);
			break;
		case FILTER_STATUS_SUPPLY:
			filterTvSupply.setTextColor(this.getResources().getColor(
					R.color.training_menu_text));
			filterIvSupply.setVisibility(View.VISIBLE);
			break;
		case FILTER_STATUS_DEMAND:
			filterTvDemand.setTextColor(this.getResources().getColor(
					R.color.training_menu_text));
			filterIvDemand.setVisibility(View.VISIBLE);
			break;
		case FILTER_STATUS_ATTENTION:
			filterTvAttention.setTextColor(this.getResources().getColor(
					R.color.training_menu_text));
			filterIvAttention.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		filterLayCover.setVisibility(View.GONE);
		filterLayFilter.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Menu rows only change the menu highlight and re-notify the adapter; mListData and
		// currentSelectBtnStatus are left as they are.
		if (v.equals(filterLayAll)) {
			changeFilterStatus(FILTER_STATUS_ALL);
			refreshData();

		} else if (v.equals(filterLaySupply)) {
			changeFilterStatus(FILTER_STATUS_SUPPLY);
			refreshData();

		} else if (v.equals(filterLayDemand)) {
			changeFilterStatus(FILTER_STATUS_DEMAND);
			refreshData();

		} else if (v.equals(filterLayAttention)) {
			changeFilterStatus(FILTER_STATUS_ATTENTION);
			refreshData();

		} else if (v.equals(filterLayCover)) { // 隐藏最右侧的筛选菜单
			filterLayCover.setVisibility(View.GONE);
			filterLayFilter.setVisibility(View.GONE);
		} else if (v.equals(mAddMyTrainCancel)) { // 课程下载（取消）
			mTrainingRlDownloadSure.setVisibility(View.GONE);
		} else if (v.equals(mAddMyTrainConfirm)) {
			// The dialog is hidden at once while the download continues on its own thread.
			getCouseInfoAndAddMyTrain();
			mTrainingRlDownloadSure.setVisibility(View.GONE);
		}

	}

	/**
	 * 根据课程ID获取课程详情信息,并将其缓存到本地数据库中
	 * 
	 */
	private void getCouseInfoAndAddMyTrain() {
		// Runs the network request off the UI thread; results are written through DataService from
		// the worker thread, and failures are reported by posting a Message with what 500 to
		// baseBehavior.
		new Thread() {
			@Override
			public void run() {
				boolean flag = true;
				// The loop body runs once, because both the normal path and the exception path set
				// flag to false.
				while (flag) {
					try {
						String url = URLUtils
								.getCourseDetailJson(currentSelectedCourse.CourseID);
						String result = HttpUtil.getStringByGet(url);
						if (StringUtils.isNotBlank(result)) {
							CWFResponseByBean<CourseLessonBean> jsonData = GsonUtils
									.convertBeanFromJson(
											result,
											new TypeToken<CWFResponseByBean<CourseLessonBean>>() {
											});
							// A blank response or a code other than "200" ends the thread without
							// storing anything or posting a message.
							if ("200".equals(jsonData.code)) {
								LessonBean lessonBean = jsonData.bean.lessonBean;
								// A blank TrainingCourseID counts as a failed download; otherwise
								// the lesson is cached under the selected CourseID.
								if (!StringUtils
										.isBlank(lessonBean.TrainingCourseID)) {
									// 缓存数据
									DataService.getInstance().insertCourseInfo(
											lessonBean,
											currentSelectedCourse.CourseID);
								} else {
									// 课程下载失败
									Message msg = new Message();
									msg.what = 500;
									baseBehavior.sendMessage(msg);
								}
							}
						}
						flag = false;
					} catch (Exception e) {
						// Any exception, including a null currentSelectedCourse or a failed
						// request or parse, is reported as message 500.
						flag = false;
						// 课程下载失败
						Message msg = new Message();
						msg.what = 500;
						baseBehavior.sendMessage(msg);
					}
				}

			}
		}.start();
	}

}
