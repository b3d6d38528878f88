/*
 * Shows the training tab: a grid of training categories and a paged banner above it, filled by two
 * GET requests that run one after the other. On start and on each pull-to-refresh the training
 * list is fetched. A reply with items is saved through DataService, and the grid is reloaded from
 * DataService and resized. Only then is the banner list requested. The banner reply builds one
 * page view per item, and the page listener's current index decides where a banner tap navigates.
 * The loading dialog and refresh state end when the chain stops: on an empty or unreadable
 * training reply, or on any banner reply.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.MarqueeBean;
import cn.obsaren.customer.entity.TrainingBean;
import cn.obsaren.customer.view.CustomIndicator;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.ui.training.TrainingDetailActivity;
import cn.obsaren.fosun.ui.training.TrainingListActivity;
import cn.obsaren.fosun.ui.training.TrainingRecommendActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.ui.widget.ElasticScrollViewExtend;
import com.melsanor.lib.ui.widget.GridViewInScrollView;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 培训页面。
 */

public class TabTrainingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * These message ids are static but are assigned in initWhat from baseBehavior.nextWhat(), so
	 * they hold real values only after that call; handleAction matches msg.what against them.
	 */
	public static int WHAT_GET_MARQUEEBEAN_LIST;
	public static int WHAT_GET_TRAINING_LIST;

	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced, followed by notifyDataSetChanged.
	 */
	private List<TrainingBean> trainingBeanData = new ArrayList<TrainingBean>();
	/**
	 * Raw JSON of the last training reply whose list4 had items; handleResult does nothing while
	 * this is blank, which is the case on the first afterViewInit call.
	 */
	private String netResult;

	private TabTrainingModuleAdapter trainModuleAdapter;

	private GridViewInScrollView gridview;

	private RelativeLayout mIncludeLayLeft;

	private RelativeLayout mIncludeLayRight;

	private TextView mIncludeTvTitle;

	private ViewPager mViewPager;

	/**
	 * Holds one inflated banner page per MarqueeBean, in marqueeData order; showMarquee rebuilds
	 * it and the pager adapter reads it.
	 */
	private List<View> listViews;

	private CustomIndicator indicator;
	private TextView activityTabInfoTvTitle;
	private PagerAdapter adapter;
	// 总数
	private int totalCount;
	/**
	 * Index of the banner page on screen, wrapped by totalCount in the page listener; every banner
	 * click handler reads it to pick its MarqueeBean.
	 */
	private int currIndex = 0;
	/**
	 * Left unchanged when a banner reply comes back empty, so the previous banner list stays in
	 * use.
	 */
	private List<MarqueeBean> marqueeData;
	ElasticScrollViewExtend elasticScrollView;
	LinearLayout llinfo;

	@Override
	protected void initWhat() {
		WHAT_GET_MARQUEEBEAN_LIST = baseBehavior.nextWhat();
		WHAT_GET_TRAINING_LIST = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tab_trainning;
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
		listViews = new ArrayList<View>();
		// The dialog stays up until handleAction or showMarquee cancels it after a network reply.
		DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle));
	}

	private void initTitleView() {
		// 设置左边按钮
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setVisibility(View.GONE);
		ImageView imageLeft = (ImageView) findViewById(R.id.image_left_button);
		imageLeft.setImageResource(R.drawable.icon_home_logo_2x);
		// 设置右边按钮
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.GONE);
		// 设置中间标题
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(R.string.trainingTitle);
	}

	@Override
	protected void initView() {
		elasticScrollView = (ElasticScrollViewExtend) findViewById(R.id.activity_tab_training_EE_elastic);
		// Inflated with no parent and then added to the elastic scroll view; views from this
		// layout can only be found by the activity's findViewById after that add.
		llinfo = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_tab_trainning_info, null);

		elasticScrollView.addChild(llinfo);
		initMarqueeView();
		initTitleView();
		activityTabInfoTvTitle = (TextView) findViewById(R.id.activity_tab_info_tv_pagerText);
		gridview = (GridViewInScrollView) findViewById(R.id.activity_tab_training_gd_moudle);

		elasticScrollView.setonRefreshListener(new ElasticScrollViewExtend.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts the whole chain: the training list first, then the banner
				// list once the training reply has been applied.
				getTrainingData();
			}
		});

		trainModuleAdapter = new TabTrainingModuleAdapter(getActivity(), trainingBeanData);
		gridview.setAdapter(trainModuleAdapter);
	}

	private void initMarqueeView() {

		mViewPager = (ViewPager) findViewById(R.id.activity_tab_info_viewpager);
		indicator = (CustomIndicator) findViewById(R.id.indicator);

	}

	@Override
	protected void afterViewInit() {
		// netResult is still null here, so handleResult returns at once; the grid fills only after
		// the training reply arrives.
		handleResult();
		getTrainingData();
	}

	private void getMarqueeData() {
		String url = URLUtils.getMarqueeList(3);
		netBehavior.startGet4String(url, WHAT_GET_MARQUEEBEAN_LIST);
	}

	private void getTrainingData() {
		String url = URLUtils.getTrainList();
		netBehavior.startGet4String(url, WHAT_GET_TRAINING_LIST);
	}

	@Override
	public void handleAction(Message msg) {
		// Only a reply with a non-empty list4 replaces netResult, so an empty or failed reply
		// leaves the grid and DataService as they were.
		if (msg.what == WHAT_GET_TRAINING_LIST) {
			String text = (String) msg.obj;
			boolean applied = false;
			try {
				// This parse only checks the reply; handleResult parses netResult again to apply
				// it.
				CWFResponse jsonData = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<TrainingBean>>() {
				});
				if (jsonData.getList4() != null && jsonData.getList4().size() > 0) {
					netResult = text;
					handleResult();
					applied = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!applied) {
				// No marquee request follows, so the load ends here.
				elasticScrollView.onRefreshComplete();
				DialogUtils.cancelProgressDialog();
			}

		} else if (msg.what == WHAT_GET_MARQUEEBEAN_LIST) {
			String text = (String) msg.obj;
			try {
				CWFResponse jsonData = GsonUtils.convertCWFresponse(text, new TypeToken<CWFResponse<MarqueeBean>>() {
				});
				// Banner items are read from list1 of the reply, while training items come from
				// list4.
				List<MarqueeBean> newData = jsonData.getList1();
				if (newData != null && newData.size() > 0) {
					marqueeData = newData;
					totalCount = marqueeData.size();
				}
				// Called even when the reply was empty, which rebuilds the pager from the earlier
				// marqueeData if there is any.
				showMarquee();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Ends pull-to-refresh and the loading dialog once a marquee reply has arrived.
			elasticScrollView.onRefreshComplete();
			DialogUtils.cancelProgressDialog();

		}

	}

	/**
	 * Writes the list4 of netResult into DataService, then reloads the grid from
	 * DataService.getTrainingList rather than from the reply, so the grid shows what DataService
	 * holds after the update.
	 */
	private void handleResult() {
		if (!StringUtils.isBlank(netResult)) {
			CWFResponse<TrainingBean> jsonData = GsonUtils.convertCWFresponse(netResult, new TypeToken<CWFResponse<TrainingBean>>() {
			});
			DataService.getInstance().updateInsertTrainingBean(jsonData.getList4());

			trainingBeanData.clear();

			trainingBeanData.addAll(DataService.getInstance().getTrainingList());
			trainModuleAdapter.notifyDataSetChanged();
			// The click listener is attached only here, so grid taps do nothing until a training
			// reply with items has been applied.
			gridview.setOnItemClickListener(this);
			if (trainingBeanData != null && trainingBeanData.size() > 0) {

				// Counts rows with two items per row, rounding up: 5 items give 5/2+1 = 3 rows,
				// and 4 items give 2.
				int i = trainingBeanData.size() % 2 == 0 ? trainingBeanData.size() / 2 : (trainingBeanData.size() / 2) + 1;
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview.getLayoutParams();

				// The height is in pixels: 55 per row plus 280, so 3 rows give 55*3+280 = 445.
				linearParams.height = (55 * i) + 280;
				gridview.setLayoutParams(linearParams);
			}

			// The banner request is sent only from here, so banners load only after a training
			// reply with items.
			getMarqueeData();
		}
	}

	private void loadTrainMsg() {
		if (trainingBeanData != null && trainingBeanData.size() == 0) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation; confirming calls SessionApp.killStage and finishes, while
		// cancel just closes the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			new AlertDialog.Builder(this).setTitle(R.string.noteTitle).setMessage(getString(R.string.SureQuit))
					.setPositiveButton(R.string.sureTitle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SessionApp.killStage();
							finish();
						}
					}).setNegativeButton(R.string.cancelTitle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
		// Returns false for every key, back included, so no key is reported as handled here.
		return false;
	}

	public class InfoViewHolder {
		TextView infoName;
	}

	public class ViewHolder {
		ImageView video_image;
		RelativeLayout video_relay;
		TextView video_text;
	}

	/**
	 * Builds the banner pager from marqueeData and returns with the old pages kept when there is
	 * no data.
	 */
	private void showMarquee() {
		if (marqueeData == null || marqueeData.size() == 0) {
			return;
		}

		// The old page views are dropped first so listViews holds exactly one view per current
		// item.
		listViews.clear();

		for (MarqueeBean bean : marqueeData) {
			ViewHolder holder = new ViewHolder();
			final View view = getLayoutInflater().inflate(R.layout.view_info_home_video, null);

			holder.video_relay = (RelativeLayout) view.findViewById(R.id.view_newhome_video_layout);
			holder.video_image = (ImageView) view.findViewById(R.id.view_newhome_video_photo);
			holder.video_text = (TextView) view.findViewById(R.id.view_newhome_video_tv);

			holder.video_relay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Takes the bean of the page on screen through currIndex, not the loop's bean.
					MarqueeBean mBean = marqueeData.get(currIndex);

					// Target 格式：类型/模块/课程ID/...
					String[] targetArray = mBean.Target.split("/");

					int index = targetArray.length - 1;

					// Target must hold at least three '/'-separated integers; fewer or non-numeric
					// segments throw here inside the click handler.
					int targetType = Integer.parseInt(targetArray[0]);
					int moduleType = Integer.parseInt(targetArray[1]);
					int courseId = Integer.parseInt(targetArray[2]);

					// Only type 4 navigates: module 1 opens the recommend screen with the last
					// segment as its ID, and module 2 or above opens course detail, so "4/2/15"
					// opens detail for course 15; other types do nothing.
					switch (targetType) {
					case 4:
						if (moduleType == 1) {
							Intent intent = new Intent(TabTrainingActivity.this, TrainingRecommendActivity.class);
							intent.putExtra("ID", String.valueOf(Integer.parseInt(targetArray[index])));
							startActivity(intent);
						} else if (moduleType >= 2) {
							Intent intent = new Intent(TabTrainingActivity.this, TrainingDetailActivity.class);
							intent.putExtra("Info_Id", String.valueOf(courseId));
							Bundle mBundle = new Bundle();

							// trainDetail is "0" when DataService already has the course, and "1"
							// otherwise.
							if (DataService.getInstance().existsCourseById(String.valueOf(courseId))) {
								intent.putExtra("trainDetail", "0");
							} else {
								intent.putExtra("trainDetail", "1");

							}
							intent.putExtras(mBundle);
							startActivity(intent);
						}
						break;
					default:
						break;
					}

				}
			});

			ImageManager.from(this).displayImage(holder.video_image, bean.ImageURL, R.drawable.defaultloadingimage_2x);

			holder.video_text.setText(bean.Title);
			listViews.add(view);
		}

		// After a non-empty reply listViews.size() equals totalCount, so the modulo in these
		// methods keeps each position inside listViews.
		adapter = new PagerAdapter() {

			// 销毁Item
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				if (totalCount <= 1) {
					container.removeView(listViews.get(position));
				} else {
					position %= totalCount;
					View view = listViews.get(position);
					container.removeView(view);
				}

			}

			// 实例化一个Item
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// With one page the view itself is the key object; with more pages the wrapped
				// Integer position is returned as the key, and isViewFromObject maps it back to
				// its view.
				if (totalCount <= 1) {
					container.addView(listViews.get(position), 0);
					return listViews.get(position);
				} else {
					position %= totalCount;
					View view = listViews.get(position);
					container.addView(view);

					return position;
				}
			}

			// 判断出去的view是否等于进来的view 如果为true直接复用
			@Override
			public boolean isViewFromObject(View view, Object object) {
				if (totalCount <= 1) {
					return view == object;
				} else {
					int position = 0;
					position = (Integer) object;
					position %= totalCount;
					return view == listViews.get(position);

				}
			}

			// 返回数量
			@Override
			public int getCount() {
				return listViews.size();
			}

		};
		// Each rebuild resets the indicator, currIndex and the title to the first page.
		indicator.setCount(totalCount);
		currIndex = 0;
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(listener);
		mViewPager.setCurrentItem(0);
		// The loading dialog from initData is closed here once a non-empty marquee has been
		// shown, and also by handleAction when a load ends.
		DialogUtils.cancelProgressDialog();

		MarqueeBean mBean = marqueeData.get(0);
		activityTabInfoTvTitle.setText(mBean.Title);
	}

	/**
	 * Keeps the indicator, currIndex and the title in step with the selected page; it is attached
	 * only after non-empty banner data, so totalCount is above zero when positions are wrapped.
	 */
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			indicator.setCurrentPosition(position % totalCount);
			currIndex = position % totalCount;
			MarqueeBean mBean = marqueeData.get(currIndex);
			activityTabInfoTvTitle.setText(mBean.Title);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes straight into trainingBeanData, the list the grid's adapter shows.
		TrainingBean trainingBean = trainingBeanData.get(position);

		// A category with courses opens TrainingListActivity with the whole bean as a Serializable
		// extra; a null or empty CourseList shows a notice that no courses exist.
		if (trainingBean.CourseList != null && trainingBean.CourseList.size() > 0) {
			Intent mIntent = new Intent(this, TrainingListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("TrainingBean", trainingBean);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		} else {
			this.showOneButtonDialog(getString(R.string.noteTitle), "暂无课程", this.getString(R.string.GotIt));
		}
	}
}
