/*
 * Shows one training course: its title, chapter count, progress and introduction, followed by one
 * row per chapter that reflects its download state. afterViewInit loads the course either from the
 * server (online listing, parsed later in handleAction) or from the local DataService (my
 * training). Both paths end in loadData, which fills the header and calls showInfoMsg to draw the
 * rows. Tapping a row opens a downloaded chapter, sends a stored but unfinished one to the
 * download manager, or asks whether to download an unknown one; confirming saves the course
 * locally and starts the download. While resumed, the activity listens to DownloadInstance and
 * redraws the rows as progress arrives.
 */
package cn.obsaren.fosun.ui.training;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.customer.entity.CWFResponseByBean;
import cn.obsaren.customer.entity.CourseBean;
import cn.obsaren.customer.entity.CourseLessonBean;
import cn.obsaren.customer.entity.LessonBean;
import cn.obsaren.fosun.service.ChapterAttch;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.service.download.DownloadInstance;
import cn.obsaren.fosun.service.download.IDownload;
import cn.obsaren.fosun.ui.more.DownManagerActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.util.DataConversion;
import com.melsanor.lib.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TrainingDetailActivity extends BaseActivity implements
		OnClickListener, IDownload {
	public final static String OBJECT_KEY = "TrainingBean";
	public final static String INTENT_INFO_ID = "Info_Id";					//传递过来的课程的ID
	public final static String INTENT_DETAIL_TYPE = "trainDetail";
	public final static String DETAIL_TYPE_MY_TRAINING = "0";				//我的培训界面判断
	public final static String DETAIL_TYPE_ONLINE_ALL = "1";				//在线培训界面判断
	/**
	 * Static message id, assigned in initWhat from the base behavior and matched in handleAction
	 * to recognise the course-detail response.
	 */
	public static int WHAT_GET_TRAINING_DETIAL;								//获取课程详情
	private String Tag = TrainingDetailActivity.class.getSimpleName();
	private Button mAddMyTrainCancel, mAddMyTrainConfirm;					//课程下载提示的确定与取消
	/**
	 * Chapters drawn by showInfoMsg; null until the course loads, which downloadFtpCallBack checks
	 * before it redraws.
	 */
	private List<CourseBean> data;											//课程章节列表
	/**
	 * Filled with addAll from data, so it holds the same bean objects. Row clicks and download
	 * callbacks look chapters up here, and changes made to these beans appear when data is
	 * redrawn.
	 */
	private List<CourseBean> mListData;
	private LessonBean lessonBean;											//单个课程基本信息
	private String chapterId;												//课程的章节ID
	private String courseId;												//课程的ID

	private RelativeLayout mTrainingRlDownloadSure;							//显示提示课程下载的RelativeLayout
	private RelativeLayout mIncludeLayLeft, mIncludeLayRight;				//标题栏左侧的“返回”按钮与右侧按钮
	private TextView mIncludeTvTitle;										//标题的内容

	private LinearLayout mInfoLayout;										//课程列表的父layout
	private TextView mLessonTitleTv, mLessonChapterTv, mLessonChapterNumTv,
			mLessonLearnTv, 
			mLessonSummaryTv,												//课程的详细信息 
			mLessonDescTv;
	/**
	 * Either DETAIL_TYPE_ONLINE_ALL or DETAIL_TYPE_MY_TRAINING, which decides where afterViewInit
	 * loads the course from; any other value loads nothing.
	 */
	private String detailType;
	private final int FILTER_STATUS_ALL = 1;
	private final int FILTER_STATUS_SUPPLY = 2;
	private final int FILTER_STATUS_DEMAND = 3;
	private final int FILTER_STATUS_ATTENTION = 4;
 	private RelativeLayout filterLayAll, filterLaySupply, filterLayDemand,
			filterLayAttention;
	private ImageView filterIvSupply, filterIvDemand, filterIvAll,
			filterIvAttention;
	private TextView filterTvAll, filterTvSupply, filterTvDemand,
			filterTvAttention;
	private LinearLayout filterLayFilter;
	private RelativeLayout filterLayCover;
	private boolean isFirst;

	@Override
	protected void initWhat() {
		WHAT_GET_TRAINING_DETIAL = baseBehavior.nextWhat();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_training_detail;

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
		courseId = (String) getIntent().getSerializableExtra(INTENT_INFO_ID);
		detailType = getIntent().getStringExtra(INTENT_DETAIL_TYPE);
		mListData = new ArrayList<CourseBean>();
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.training_trainingDetailTitle);
	}

	@Override
	protected void initView() {
		initTitleView();

		mInfoLayout = (LinearLayout) findViewById(R.id.activity_info_layout);
		mLessonTitleTv = (TextView) findViewById(R.id.activity_lesson_title_tv);
		mLessonChapterTv = (TextView) findViewById(R.id.activity_lesson_chapter_tv);
		mLessonChapterNumTv = (TextView) findViewById(R.id.activity_lesson_chapter_num_tv);
		mLessonLearnTv = (TextView) findViewById(R.id.activity_lesson_learn_tv);
		mLessonSummaryTv = (TextView) findViewById(R.id.activity_lesson_summary_tv);
		mLessonDescTv = (TextView) findViewById(R.id.activity_lesson_desc_tv);

		filterLayCover = (RelativeLayout) findViewById(R.id.activity_supplydemand_ll_filter_Cover);
		filterLayCover.setVisibility(View.GONE);
		filterLayCover.setOnClickListener(this);

		mAddMyTrainCancel = (Button) findViewById(R.id.view_trainingchapt_bt_cancel);
		mAddMyTrainConfirm = (Button) findViewById(R.id.view_trainingchapt_bt_confirm);
		// Confirmation panel shown when a row for a chapter not yet stored locally is clicked;
		// both of its buttons hide it again.
		mTrainingRlDownloadSure = (RelativeLayout) findViewById(R.id.activity_training_rl_download_sure);

		mAddMyTrainCancel.setOnClickListener(this);
		mAddMyTrainConfirm.setOnClickListener(this);

	}

	private void refreshData() {
	}

	@Override
	protected void afterViewInit() {
		refreshData();
		if (detailType.equals(DETAIL_TYPE_ONLINE_ALL)) {
			// The progress dialog appears only if the request was actually started; handleAction
			// cancels it when the response arrives.
			if (netBehavior.startGet4String(
					URLUtils.getCourseDetailJson(courseId),
					WHAT_GET_TRAINING_DETIAL)) {
				DialogUtils.showProgressDialog(getActivity(),
						getString(R.string.loadingTitle));
			}
		} else if (detailType.equals(DETAIL_TYPE_MY_TRAINING)) {
			// Offline path: chapters and course info come from the local store, so the rows show
			// saved download state without a network call.
			data = DataService.getInstance()
					.getTrainingChapterList(courseId);
			mListData.addAll(data);
			lessonBean = DataService.getInstance().getLessonBean(courseId);
			loadData();
		}
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// The dialog is cancelled for every message, before the id is checked.
		DialogUtils.cancelProgressDialog();

		if (what == WHAT_GET_TRAINING_DETIAL) {
			String text = (String) msg.obj;
			CWFResponseByBean<CourseLessonBean> jsonData;
			try {
				jsonData = GsonUtils.convertBeanFromJson(text,
						new TypeToken<CWFResponseByBean<CourseLessonBean>>() {
						});
				// Only a "200" response code is used; any other code, or a parse exception, leaves
				// the screen without a header or rows.
				if ("200".equals(jsonData.code)) {
					lessonBean = jsonData.bean.lessonBean;
					data = lessonBean.ChapterList;
					// Example: server chapters A, B and C plus a local copy of B give data A,
					// B(local), C, so B shows its saved download state.
					List<CourseBean> dbCourseList = DataService.getInstance()
							.getTrainingChapterList(courseId);
					// 用本地保存的章节替换服务器返回的同一章节
					for (int i = 0; i < data.size(); i++) {
						for (int j = 0; j < dbCourseList.size(); j++) {
							if (data.get(i).ChapterID
									.equals(dbCourseList.get(j).ChapterID)) {
								data.set(i, dbCourseList.get(j));
							}
						}
					}
					// mListData receives the same merged beans, which keeps click positions in
					// line with the drawn rows.
					mListData.addAll(data);
					loadData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private void loadData() {

		mLessonTitleTv.setText(lessonBean.TrainingCourseTitle);
		mLessonChapterNumTv.setText(lessonBean.ChapterNumber);
		int start = 0;
		String typeStr = "已学习：";
		// 创建一个SpannableStringBuilder对象
		SpannableStringBuilder typeSSB = new SpannableStringBuilder();
		typeSSB.append(typeStr);

		// Example: the label is 4 characters long, so a CompletedChapterNumber of "3" is appended
		// at position 4 and the color span covers 4 to 5.
		start = typeStr.length();
		// /用setSpan()方法来控制字符串的字体的样式
		typeSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 标签字体没有样式
		typeSSB.append(lessonBean.CompletedChapterNumber);
		int end = start + lessonBean.CompletedChapterNumber.length();
		typeSSB.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.training_number_text)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 数字字体
		mLessonLearnTv.setText(typeSSB);
		mLessonSummaryTv.setText("课程介绍");
		mLessonDescTv.setText(lessonBean.TrainingCourseIntroduction);
		showInfoMsg();
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.equals(filterLayCover)) {
			filterLayCover.setVisibility(View.VISIBLE);
			filterLayFilter.setVisibility(View.VISIBLE);
		} else if (arg0.equals(mAddMyTrainCancel)) {
			mTrainingRlDownloadSure.setVisibility(View.GONE);

		} else if (arg0.equals(mAddMyTrainConfirm)) {
			getCouseInfoAndAddMyTrain();
			mTrainingRlDownloadSure.setVisibility(View.GONE);
		}

	}

	public void showInfoMsg() {
		// Each call rebuilds every row from scratch, so repeated redraws from download callbacks
		// never duplicate rows.
		if (mInfoLayout.getChildCount() > 0) {
			mInfoLayout.removeAllViews();
		}

		int size = data.size();
		if (size > 0) {

			for (int i = 0; i < size; i++) {

				// A fresh row is inflated each time; the holder only groups that row's views and
				// is not stored on the row.
				CourseBean mBean = data.get(i);
				InfoViewHolder holder = new InfoViewHolder();
				View convertView = getLayoutInflater().inflate(R.layout.listview_item_training_detail, null);

				holder.mtvSelectedIcon = (ImageView) convertView.findViewById(R.id.item_iv_complete_icon);
				holder.mtvName = (TextView) convertView
						.findViewById(R.id.item_tv_title);
				holder.mtvNumber = (TextView) convertView
						.findViewById(R.id.item_tv_number);
				holder.mtvIcon = (ImageView) convertView
						.findViewById(R.id.item_iv_action);

				mInfoLayout.addView(convertView);
				if (null != mBean) {
					

					// Rows are numbered from 1: index 0 with the title "Intro" reads "1.Intro".
					holder.mtvName.setText(new StringBuilder(
							String.valueOf(i + 1)).append(".")
							.append(mBean.ChapterTitle).toString());

					// The listener keeps the row index, which ClickToUserDetail looks up in
					// mListData.
					ClickToUserDetail mClickToUserDetail = new ClickToUserDetail(
							i);
					convertView.setOnClickListener(mClickToUserDetail);
					DataConversion.parseInt(mBean.ChapterID, 0);

					int per = DataConversion
							.parseInt(mBean.percentage, 0);
					// The first matching case wins. An active download between 1 and 99 percent
					// shows the percentage and a blinking download icon, so "45" reads "45%".
					// Otherwise a finished chapter (isDownloaded "1") gets the check and detail
					// icons, and a stored percentage with no active download is shown in the
					// loading color. Everything else, including 0 or 100 reported while
					// IsDownloading is still true on a chapter not marked downloaded, shows the
					// plain download icon.
					if (StringUtils.isNotBlank(mBean.percentage) && per > 0
							&& per < 100&&mBean.IsDownloading) {
						holder.mtvNumber.setVisibility(View.VISIBLE);
						holder.mtvNumber.setText(new StringBuilder(
								String.valueOf(mBean.percentage)).append("%")
								.toString());
						setFlickerAnimation(holder.mtvIcon);
					} else if ("1".equals(mBean.isDownloaded)) {
						holder.mtvNumber.setVisibility(View.GONE);
						holder.mtvSelectedIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.gou));
						holder.mtvIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.click_detail));
					}else if (StringUtils.isNotBlank(mBean.percentage)&&!mBean.IsDownloading) {
						holder.mtvNumber.setVisibility(View.VISIBLE);
						holder.mtvNumber.setText(new StringBuilder(
								String.valueOf(mBean.percentage)).append("%")
								.toString());
						holder.mtvNumber
								.setTextColor(getResources().getColor(
										R.color.training_LOADING));
					} else {
						holder.mtvIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.down_icon));
						holder.mtvNumber.setVisibility(View.GONE);
					}
				}

			}

		} else {
			// With no chapters, the whole list container is hidden.
			mInfoLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * A single animation instance is shared by every blinking icon, so they all fade in step.
	 */
	final Animation animation = new AlphaAnimation(1, (float) 0.3); // Change
																	// alpha
																	// from
																	// fully
																	// visible
																	// to
																	// 30%

	private void setFlickerAnimation(ImageView iv_chat_head) {
		iv_chat_head.setImageDrawable(getResources().getDrawable(
				R.drawable.down_icon));
		// With REVERSE mode and INFINITE repeats, each 500 ms fade out is followed by a 500 ms
		// fade back in, giving one full blink per second for as long as the icon is shown.
		animation.setDuration(500); // duration - half a second
		animation.setInterpolator(new LinearInterpolator()); // do not alter
																// animation rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
		animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end
												// so the button will fade back in

		iv_chat_head.setAnimation(animation);
	}

	/**
	 * Groups the views of one chapter row while showInfoMsg fills it in.
	 */
	public class InfoViewHolder {
		public ImageView mtvIcon;
		public TextView mtvName;
		public TextView mtvNumber;
		public ImageView mtvSelectedIcon;

	}

	@SuppressWarnings("unused")
	private void getCouseInfoAndAddMyTrain() {
		// This list goes into saveBean below before any chapter is added; the chapter appended in
		// the loop still ends up in the saved course because the bean holds this same list.
		List<CourseBean> list = new ArrayList<CourseBean>();
		LessonBean saveBean = new LessonBean();

		saveBean.TrainingCourseID = lessonBean.TrainingCourseID;
		saveBean.TrainingCourseTitle = lessonBean.TrainingCourseTitle;
		saveBean.TrainingCourseIntroduction = lessonBean.TrainingCourseIntroduction;
		saveBean.ChapterNumber = lessonBean.ChapterNumber;
		saveBean.ChapterList = list;
		saveBean.CompletedChapterNumber = lessonBean.CompletedChapterNumber;
		// Registered here as well, so progress for the download started below reaches this screen.
		DownloadInstance.registerListener(this);

		// 查找选中的章节
		for (CourseBean courseinfo : lessonBean.ChapterList) {

			// chapterId was set by the row click that opened the confirmation panel, so only that
			// chapter is downloaded and saved; duplicate ids would each be downloaded.
			if (courseinfo.ChapterID.equals(chapterId)) {
				// 下载章节信息
				DownloadInstance.getInstance().downloadFtp(this,
						courseinfo.ChapterID, courseId,
						courseinfo.ChapterFileURL,DownloadInstance.TRAIN_MOUDEL);
				list.add(courseinfo);
			}
		}

		// Saved after the loop, so the stored course carries only the chosen chapter.
		DataService.getInstance().insertCourseInfo(saveBean, courseId);
		ToastUtil.showToast(this, "已添加进我的课程", Toast.LENGTH_SHORT);
	}

	public Intent getVideoFileIntent(File videoFile) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(videoFile);
		intent.setDataAndType(uri, "video/*");
		return intent;
	}

	public class ClickToUserDetail implements OnClickListener {
		private int location;

		public ClickToUserDetail(int location) {
			this.location = location;
		}

		@Override
		public void onClick(View arg0) {
			// Looks the chapter up in mListData by the stored index and keeps its id in chapterId
			// for the confirm button.
			CourseBean courseBean = mListData.get(location);
			chapterId = courseBean.ChapterID;
			boolean existsChapter = DataService.getInstance()
					.existsChapterListInfoById(chapterId);;

			// Three outcomes: a downloaded chapter opens; a chapter known locally but not finished
			// sends the user to the download manager and closes this screen; an unknown chapter
			// shows the download confirmation panel.
			if (existsChapter) {
				String courseUrl = courseBean.ChapterFileURL;
				if ("1".equals(courseBean.isDownloaded)) {
					String path = DownloadInstance.getMoudlePath(DownloadInstance.TRAIN_MOUDEL);
					// Example: "...\lesson.mp4" gives suffix "mp4", and the path is module path +
					// "lesson.mp4", the name DownloadInstance saved it under. A URL without "."
					// gives an empty suffix and is treated as video.
					String suffix = StringUtils.substringAfterLast(courseBean.ChapterFileURL, ".");
					if (!"zip".equals(suffix)) {
						// Backslashes become slashes first, so the file name after the last "/" is
						// found whichever separator the URL uses.
						String videoPath = new StringBuilder(String.valueOf(path)).append(StringUtils.substringAfterLast(courseBean.ChapterFileURL.replaceAll("\\\\", "/"), "/")).toString();
						Intent intent = new Intent(TrainingDetailActivity.this,PlayerVideoActivity.class);
						intent.putExtra("videoPath", videoPath);
						startActivity(intent);
					} else {
						// Zip chapters open in the web view with the remote URL and title, not the
						// local file.
						Intent intent = new Intent(TrainingDetailActivity.this,TrainingWebviewActivity.class);
						intent.putExtra("URL", courseBean.ChapterFileURL);
						intent.putExtra("TITLE", courseBean.ChapterTitle);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(TrainingDetailActivity.this,DownManagerActivity.class);
					startActivity(intent);
					finish();
				}

			} else {
				mTrainingRlDownloadSure.setVisibility(View.VISIBLE);
			}

		}
	}

	// 下载进度回调
	@Override
	public synchronized void downloadFtpCallBack(ChapterAttch attch, int percentage,boolean isfinish) {
		// Synchronized, so overlapping progress callbacks update the shared beans one at a time;
		// each call scans the chapters for a matching id.
		for (int i = 0; i < mListData.size(); i++) {
			CourseBean bean = mListData.get(i);
			if (attch.chapterID.equals(bean.ChapterID)) {
				// -1: the download failed and stopped.
				bean.IsDownloading=percentage >= 0;
				// A finished download marks the bean as downloaded, clears the active state and
				// ends the scan, leaving percentage at its last reported value.
				if(isfinish){
				bean.isDownloaded="1";
				bean.IsDownloading=false;
				break;
				
				}
				// Negative values keep the previous percentage, so a failed chapter still shows
				// how far it got.
				if (percentage >= 0) {
					bean.percentage = String.valueOf(percentage);
				}
			}

		}
		// Progress can come before this screen's chapter list; the list is drawn when it arrives.
		if (data != null) {
			showInfoMsg();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered on resume and removed on pause, so this screen follows download progress only
		// while it is in the foreground.
		DownloadInstance.getInstance();
		DownloadInstance.registerListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadInstance.getInstance();
		DownloadInstance.unRegisterListener(this);
	}
}
