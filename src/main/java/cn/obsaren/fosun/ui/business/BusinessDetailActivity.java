/*
 * Shows the detail screen for one business: four summary rows, a collapsible "more" section and a
 * looping image pager. The id and name come from the launching intent, and getBusinessData
 * requests the business list. handleAction tells replies apart by the what ids assigned in
 * initWhat. The business reply fills the rows and then sends the marquee request, whose reply
 * builds the pager through showMarquee. businessList gates the row clicks. totalCount selects the
 * plain or endless adapter mode, and canStart, isRun and isDown decide whether mHandler keeps
 * advancing the pager every sleepTime milliseconds.
 */
package cn.obsaren.fosun.ui.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.InfoBean;
import cn.obsaren.customer.entity.MarqueeBean;
import cn.obsaren.customer.view.CustomIndicator;
import cn.obsaren.fosun.ui.common.LogicWebViewActivity;
import cn.obsaren.fosun.ui.info.InfoWebViewActivity;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.ui.widget.ScrollViewExtend;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BusinessDetailActivity
 * @Description:商品详情页
 */
public class BusinessDetailActivity extends BaseActivity  implements OnClickListener{
	public static final String BUSINESS_ID = "BusinessId";
	public static final String BUSINESS_NAME = "BusinessName";

	/**
	 * Filled by initWhat from baseBehavior.nextWhat. The fields are static, so every instance of
	 * this screen shares the most recently assigned values.
	 */
	public static int WHAT_GET_INFO_LIST;
	public static int WHAT_GET_MARQUEEBEAN_LIST;

	private ViewPager mViewPager;
	private LinearLayout mLayScrollviewInner;

	private List<View> listViews; //ViewPager的资源view
	/**
	 * Number of marquee entries from the server. At 1 or below the adapter shows pages one to one;
	 * above 1 it loops without end.
	 */
	private int totalCount ; //总数量
	private PagerAdapter adapter;

	private CustomIndicator indicator;
	private List<InfoBean> data;

	private String businessId;
	private String businessName;

	private TextView info1Tv;
	private TextView info2Tv;
	private TextView info3Tv;
	private TextView info4Tv;

	private LinearLayout mLayItem1;
	private LinearLayout mLayItem2;
	private LinearLayout mLayItem3;
	private LinearLayout mLayItem4;
	private LinearLayout mLayMore;
	private RelativeLayout mLayMoreInfo;
	private LinearLayout mLayMore1;
	private LinearLayout mLayMore2;

	private BusinessBean businessBean;
	private List<BusinessBean> businessList;
	private TextView moreTv;
	/**
	 * Starts false, so the "more" section begins collapsed and the first tap expands it.
	 */
	private boolean isExtend;

	private ScrollViewExtend activityScrollExtend;

	private List<MarqueeBean> marqueeData;

	private RelativeLayout mIncludeLayLeft;
	private RelativeLayout mIncludeLayRight;
	private TextView mIncludeTvTitle;

	@Override
	protected void initWhat() {
		WHAT_GET_INFO_LIST = baseBehavior.nextWhat();
		WHAT_GET_MARQUEEBEAN_LIST = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_business_detail;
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
		// Both extras are null when the launching intent did not set them.
		businessId = getIntent().getStringExtra(BUSINESS_ID);
		businessName = getIntent().getStringExtra(BUSINESS_NAME);
		listViews = new ArrayList<View>();
	}

	private void initTitleView() {
		mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
		mIncludeLayLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
		mIncludeLayRight.setVisibility(View.INVISIBLE);
		mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
		mIncludeTvTitle.setText(businessName);
	}

	@Override
	protected void initView() {
		initTitleView();

		// 处理机型：屏幕高度不足800时隐藏标语
		Display display = getWindowManager().getDefaultDisplay();
		// getHeight is in pixels, so a screen 780 pixels tall hides the slogan and an 800 pixel
		// screen keeps it.
		if (display.getHeight() < 800) {
			findViewById(R.id.info_slogan).setVisibility(View.GONE);

		}
		mLayScrollviewInner = (LinearLayout)findViewById(R.id.scrollview_inner);
		mViewPager = (ViewPager)findViewById(R.id.activity_tab_info_viewpager);
		indicator = (CustomIndicator)findViewById(R.id.indicator);

		info1Tv = (TextView)findViewById(R.id.activity_info1_tv);
		info2Tv = (TextView)findViewById(R.id.activity_info2_tv);
		info3Tv = (TextView)findViewById(R.id.activity_info3_tv);
		info4Tv = (TextView)findViewById(R.id.activity_info4_tv);

		mLayItem1 = (LinearLayout)findViewById(R.id.activity_info1_layout);
		mLayItem1.setOnClickListener(this);
		mLayItem2 = (LinearLayout)findViewById(R.id.activity_info2_layout);
		mLayItem2.setOnClickListener(this);
		mLayItem3 = (LinearLayout)findViewById(R.id.activity_info3_layout);
		mLayItem3.setOnClickListener(this);
		mLayItem4 = (LinearLayout)findViewById(R.id.activity_info4_layout);
		mLayItem4.setOnClickListener(this);
		moreTv = (TextView)findViewById(R.id.activity_more_tv);
		mLayMoreInfo = (RelativeLayout)findViewById(R.id.activity_more_info);
		mLayMoreInfo.setOnClickListener(this);
		mLayMore = (LinearLayout)findViewById(R.id.activity_more_layout);
		mLayMore1 = (LinearLayout)findViewById(R.id.activity_more1_layout);
		mLayMore2 = (LinearLayout)findViewById(R.id.activity_more2_layout);
		mLayMore1.setOnClickListener(this);
		mLayMore2.setOnClickListener(this);

		activityScrollExtend = (ScrollViewExtend) findViewById(R.id.activity_scroll_extend);
	}

	@Override
	protected void afterViewInit() {
		getBusinessData();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 advances one page, and message 1 only re-arms the timer. Either one
				// schedules the next tick only while isRun is true and isDown is false, so onPause
				// ends the chain.
				switch (msg.what) {
					case 0: //自动滚动的逻辑。
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
						if (isRun && !isDown){
							mHandler.sendEmptyMessageDelayed(0, sleepTime);
						}
						break;
					case 1:
						if (isRun && !isDown){
							mHandler.sendEmptyMessageDelayed(0, sleepTime);
						}
						break;
				}
			}
		};
	}

	@Override
	public void handleAction(Message msg) {
		int what = msg.what;
		// Every reply closes the progress dialog, whichever request it answers.
		DialogUtils.cancelProgressDialog();
		String response = (String) msg.obj;
		if (what == WHAT_GET_INFO_LIST) {
			try {
				CWFResponse<BusinessBean> cwfResponse = GsonUtils.convertCWFresponse(response, new TypeToken<CWFResponse<BusinessBean>>(){});
				List<BusinessBean> targetBeanList = cwfResponse.getList1();
				// A null or empty list throws here and the catch below prints it. businessList
				// then stays null and the marquee request is never sent.
				businessBean = targetBeanList.get(0);
				businessList = targetBeanList;
				// The marquee request is sent only after business data has arrived, which chains
				// the two requests in that order.
				getMarqueeData();
				initResource();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (what == WHAT_GET_MARQUEEBEAN_LIST) {
			try {
				CWFResponse<MarqueeBean> cwfResponse = GsonUtils.convertCWFresponse(response, new TypeToken<CWFResponse<MarqueeBean>>(){});

				// A reply with no content leaves the pager unbuilt and the auto-scroll never
				// starts.
				if (cwfResponse == null ||cwfResponse.content == null) {
					return;
				}

				if (cwfResponse.getList1() != null) {
					marqueeData = cwfResponse.getList1();
					totalCount = marqueeData!=null?marqueeData.size():0;
					showMarquee();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initResource() {
		if (businessList != null) {
			// Rows are filled from entries 0 to 3 in list order. A list shorter than four throws,
			// and the catch in handleAction prints the error.
			info1Tv.setText(businessList.get(0).Summary);
			info2Tv.setText(businessList.get(1).Summary);
			info3Tv.setText(businessList.get(2).Summary);
			info4Tv.setText(businessList.get(3).Summary);
		}
	}

	private void getMarqueeData() {
		String url = URLUtils.getBusinessMarqueeList(5, businessId);
		netBehavior.startGet4String(url, WHAT_GET_MARQUEEBEAN_LIST);
	}

	@Override
	public void onClick(View v) {

		// Until business data has arrived, taps on the rows are ignored. The expand toggle still
		// works because it needs no data.
		if (businessList == null && !v.equals(mLayMoreInfo)) {
			return;
		}
		if (v.equals(mLayItem1)) {
			Intent intent = new Intent(this , LogicWebViewActivity.class);
			// Appending "" turns a null ZipURL into the text "null" instead of passing null.
			intent.putExtra("URL", businessList.get(0).ZipURL + "");
			intent.putExtra("TITLE", businessList.get(0).BusinessName);
			startActivity(intent);
		} else if (v.equals(mLayItem2)) {
			Intent intent = new Intent(this , LogicWebViewActivity.class);
			intent.putExtra("URL", businessList.get(1).ZipURL + "");
			intent.putExtra("TITLE", businessList.get(1).BusinessName);
			startActivity(intent);
		} else if (v.equals(mLayItem3)) {
			Intent intent = new Intent(this , LogicWebViewActivity.class);
			intent.putExtra("URL", businessList.get(2).ZipURL + "");
			intent.putExtra("TITLE", businessList.get(2).BusinessName);
			startActivity(intent);
		} else if (v.equals(mLayItem4)) {
			Intent intent = new Intent(this , LogicWebViewActivity.class);
			intent.putExtra("URL", businessList.get(3).ZipURL + "");
			intent.putExtra("TITLE", businessList.get(3).BusinessName);
			startActivity(intent);
		} else if (v.equals(mLayMoreInfo)) {
			// Expanding also scrolls to the bottom so the newly shown rows come into view.
			isExtend = !isExtend;
			if (!isExtend) {
				moreTv.setText("∨");
				mLayMore.setVisibility(View.GONE);
			} else {
				moreTv.setText("∧");
				mLayMore.setVisibility(View.VISIBLE);
				scrollToBottom(activityScrollExtend, mLayScrollviewInner);
			}

		} else if (v.equals(mLayMore1)) {
			Intent intent = new Intent(this, BusinessReportActivity.class);
			Bundle mBundle = new Bundle();
			// Entry 4 is sent whole, as a Serializable, to the report screen, while entry 5 opens
			// as a web page.
			mBundle.putSerializable("BusinessBean", businessList.get(4));
			intent.putExtras(mBundle);
			startActivity(intent);
		} else if (v.equals(mLayMore2)) {
			Intent intent = new Intent(this , LogicWebViewActivity.class);
			intent.putExtra("URL", businessList.get(5).ZipURL + "");
			intent.putExtra("TITLE", businessList.get(5).BusinessName);
			startActivity(intent);
		}
	}

	private void showMarquee() {
		if (marqueeData == null || marqueeData.size() == 0){
			return;
		}
		// Clearing first keeps a repeated marquee reply from adding a second set of pages.
		listViews.clear();

		// Two entries are inflated twice, so the looping pager never needs one view at two adjacent positions.
		List<MarqueeBean> pageData = new ArrayList<MarqueeBean>(marqueeData);
		// With entries A and B the views become A, B, A, B. totalCount stays 2, so the indicator
		// still shows two positions.
		if (pageData.size() == 2) {
			pageData.addAll(marqueeData);
		}
		for (MarqueeBean item : pageData) {
			ViewHolder holder = new ViewHolder();
			View view = getLayoutInflater().inflate(R.layout.view_info_home_video, null);
			holder.video_relay = (RelativeLayout) view.findViewById(R.id.view_newhome_video_layout);
			holder.video_image = (ImageView) view.findViewById(R.id.view_newhome_video_photo);
			holder.video_text = (TextView) view .findViewById(R.id.view_newhome_video_tv);
			holder.video_relay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BusinessDetailActivity.this,BusinessDetailGalleryActivity.class);
                    Bundle mBundle = new Bundle();
                    // Every page opens the same gallery with the business loaded earlier, whatever
                    // page was tapped.
                    mBundle.putSerializable("BusinessBean", businessBean);
                    mBundle.putSerializable("BusinessId", businessId);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            });
			ImageManager.from(this).displayImage(holder.video_image, item.ImageURL, R.drawable.defaultloadingimage_2x);
			holder.video_text.setText(item.Title);
			listViews.add(view);
		}

        /* 填充ViewPager的数据适配器 */
        adapter = new PagerAdapter() {
			/**
			 * 移除一个给定位置的页面。适配器有责任从容器中删除这个视图。这是为了确保在finishUpdate(viewGroup)返回时视图能够被移除。
			 */
			public void destroyItem(ViewGroup container, int position, Object object) {
				// In plain mode the position is the list index. In looping mode the position is
				// reduced modulo the number of views, the same way instantiateItem maps it.
				if (totalCount<= 1) {
					((ViewPager) container).removeView(listViews.get(position));
				} else {
					int index = position % listViews.size();
					View view = listViews.get(index);
					container.removeView(view);
				}
			}

			/**
			 * 为给定的位置创建页面。适配器有责任添加视图到容器中。这是为了确保在finishUpdate(viewGroup)返回时视图能够被添加。
			 */
			public Object instantiateItem(ViewGroup container, int position) {
				if (totalCount <= 1) {
					((ViewPager) container).addView(listViews.get(position), 0);
					return listViews.get(position);
				} else {
					int index = position % listViews.size();
					View view = listViews.get(index);
					container.addView(view);
					// Returns the Integer position as the page key, and isViewFromObject decodes
					// that key.
					return position;
				}
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// With two or more pages, instantiateItem returns the Integer position instead of
				// the view. This check has to decode the same key, for example position 5 %
				// 3 pages = index 2.
				if (totalCount <= 1) {
					return view == object;
				} else {
					int index = (Integer) object % listViews.size();
					return view == listViews.get(index);
				}
			}

			@Override
			public int getCount() {
				// A count of Integer.MAX_VALUE makes forward swiping and auto-advance effectively
				// endless.
				return totalCount <= 1 ? listViews.size() : Integer.MAX_VALUE;
			}
		};
		indicator.setCount(totalCount);

		mViewPager.setAdapter(adapter);
		// 设置一个监听器，当ViewPager中的页面改变时调用
		mViewPager.setOnPageChangeListener(listener);
		// Starting at 0 means the pager can only loop forward. There is no page before the first.
		mViewPager.setCurrentItem(0); //初始位置设为 0

		DialogUtils.cancelProgressDialog();
		// canStart lets onResume restart the timer once the pager exists, and the first tick comes
		// sleepTime later.
		canStart = true;
		mHandler.sendEmptyMessageDelayed(0, sleepTime);
	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 */
	private OnPageChangeListener listener = new OnPageChangeListener() {
		/**
		 * 当新的页面被滚动时调用
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 此方法是在状态改变的时候调用。其中，arg0这个参数有三种状态（0，1，2）。arg0为1时表示正在滑动，
		 * arg0为2时表示滑动完毕了，arg0为0时表示什么都没做
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * 此方法是页面跳转完后得到调用 arg0是你当前选中的页面的Position（位置编号）。
		 */
		@Override
		public void onPageSelected(int arg0) {
			// Maps the endless position back to an entry. For example, position 7 with 3 entries
			// shows dot 1, and position 3 in the doubled two-entry case also gives 1, which is
			// entry B.
			indicator.setCurrentPosition(arg0 % totalCount);
			currIndex = arg0 % totalCount;
		}
	};

	private Handler mHandler; //调度器
	private int currIndex = 0;
	/**
	 * Delay in milliseconds between automatic page turns.
	 */
	private int sleepTime = 4000; //4s
	private boolean canStart = false;
	public boolean isRun = false;
	public boolean isDown = false;

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
		// isRun was just set, so this depends only on canStart. Before showMarquee has run,
		// resuming does not start the timer.
		if (isRun && canStart){
			mHandler.sendEmptyMessageDelayed(0, sleepTime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRun = false;
		if (mHandler!=null) {
			// A null token removes every pending tick, so the pager does not advance while the
			// screen is paused.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public static void scrollToBottom(final View scroll, final View inner) {
		// Posting runs the scroll later on this thread's looper instead of right away. For
		// example, inner 1500 and scroll 1000 give an offset of 500, and a shorter inner view
		// clamps to 0.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0) {
					offset = 0;
				}
				scroll.scrollTo(0, offset);
			}
		});
	}

	private void getBusinessData() {
		String url = URLUtils.getBusinessListJson("3", "", "", 1, "", businessId, "2");
		// The progress dialog appears only when the request was actually started, and handleAction
		// closes it when a reply arrives.
		if (netBehavior.startGet4String(url, WHAT_GET_INFO_LIST)) {
			DialogUtils.showProgressDialog(getActivity(),getString(R.string.loadingTitle));
		}
	}

	public class ClickToUserDetail implements View.OnClickListener {
		private int location;

		/**
		 * location indexes data, and the click opens InfoWebViewActivity without adding any extras
		 * to the intent.
		 */
		public ClickToUserDetail(int location) {
			this.location = location;
		}

		@Override
		public void onClick(View v) {
			InfoBean infoBean = data.get(location);
			Intent intent = new Intent( BusinessDetailActivity.this,InfoWebViewActivity.class);
			startActivity(intent);
		}
	}

    /**
     * Holds the three views of one marquee page, filled while showMarquee builds that page.
     */
    public class ViewHolder{
		RelativeLayout video_relay;
		ImageView video_image;
		TextView video_text;
	}

	public class InfoViewHolder{
		TextView infoName;
	}
}
