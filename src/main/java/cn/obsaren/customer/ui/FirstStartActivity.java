/*
 * A two-page intro shown through a ViewPager whose pages are inflated in initView. Page changes
 * move the selected state between two indicator images, and the indicator row is hidden on the
 * second page. The login button on the second page opens LoginActivity and finishes this activity.
 * initView has to fill views and find mLineYuan before it calls showCurrent and sets the adapter.
 */
package cn.obsaren.customer.ui;

import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.zanduoduo.R;

import java.util.ArrayList;

public class FirstStartActivity extends BaseActivity {

	private ViewPager mViewPager;
	private LinearLayout mLineYuan;
	@Override
	protected void initWhat() {
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_first_start;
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
	}

	@Override
	protected void initView() {
		
		// Pages are inflated without a parent; the adapter adds them to the pager when they are
		// shown.
		LayoutInflater mInflater = LayoutInflater.from(this);  
		views = new ArrayList<View>();
		
		View layout1 = mInflater.inflate(R.layout.start_bg1, null);
		views.add(layout1);
		View layout2 = mInflater.inflate(R.layout.start_bg2, null);
		views.add(layout2);
		mLineYuan = (LinearLayout) findViewById(R.id.line_yuan);
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		// The listener is set before the adapter, so the very first page change already updates
		// the indicators.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListner());
		layout2.findViewById(R.id.line_start_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// finish() after starting login keeps Back from returning to the intro.
				jumpActivity(LoginActivity.class);
				finish();
			}
		});
		// Indicator index i matches page i. showCurrent(0) runs only after mLineYuan was found
		// above, because it uses that view.
		imageViews = new ImageView[2];
		imageViews[0] = (ImageView) findViewById(R.id.page0);
		imageViews[1] = (ImageView) findViewById(R.id.page1);
		showCurrent(0);
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	protected void afterViewInit() {
	}

	
	
	/**
	 * PagerAdapter
	 */
	PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the page's View itself, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		// The view is only detached from the pager; it stays in the list, so instantiateItem can
		// add the same instance back.
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	};

	/**
	 * Replaced on every initView call. The adapter reads it, so it must be
	 * filled before setAdapter.
	 */
	private ArrayList<View> views;// Tab页面列表

	@Override
	public void handleAction(Message msg) {
	}
	
	class MyOnPageChangeListner implements OnPageChangeListener{

		@Override
		public void onPageSelected(int page) {
			showCurrent(page);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
	}
	private ImageView[] imageViews;
	/**
	 * Index 0 shows the indicator row and selects page0. Index 1 hides the row and selects page1.
	 * Any index outside 0..1 throws ArrayIndexOutOfBoundsException at the last line.
	 */
	void showCurrent(int currentIndex) {
		mLineYuan.setVisibility(View.VISIBLE);
		if(currentIndex == 1)
			mLineYuan.setVisibility(View.GONE);
		if (imageViews != null) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setSelected(false);
			}
		}
		imageViews[currentIndex].setSelected(true);

	}
}
