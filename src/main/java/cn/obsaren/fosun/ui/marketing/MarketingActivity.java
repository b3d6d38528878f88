/*
 * Hosts five tab activities in a TabHost, each with its own indicator layout, and slides a bar
 * image under the selected tab. initView adds the tabs and splits the screen width into five slot
 * offsets. The tab-change listener maps each tab tag (a class name) to an index. setTabShow then
 * animates the bar from the slot in currIndex to the new slot and records the new index.
 */
package cn.obsaren.fosun.ui.marketing;

import android.content.Intent;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseTabHostActivity;

/**
 * 营销宝典界面
 * 
 */
public class MarketingActivity extends BaseTabHostActivity implements
		View.OnClickListener {

	/**
	 * X offsets in pixels of slots 1 to 4, set in initView; with a width of 1080, one=216,
	 * two=432, three=648 and four=864.
	 */
	private int one;
	private int two;
	private int three;
	private int four;

	/**
	 * Must equal the number of addTab calls, since the width is divided by it to size each slot.
	 */
	private final int COUNT = 5;

	private final int TAB_INFO_INDEX = 0;
	/**
	 * Each TAG must equal the class name that addTab uses as the tab spec tag, or onTabChanged
	 * matches no branch.
	 */
	private final String TAG_INFO = "cn.obsaren.fosun.ui.marketing.TabMarketing1Activity";

	private final int TAB_BUSINESS_INDEX = 1;
	private final String TAG_BUSINESS = "cn.obsaren.fosun.ui.marketing.TabMarketing2Activity";

	private final int TAB_TRAINING_INDEX = 2;
	private final String TAG_TRAINING = "cn.obsaren.fosun.ui.marketing.TabMarketing3Activity";

	private final int TAB_COMMUNICATION_INDEX = 3;
	private final String TAG_COMMUNICATION = "cn.obsaren.fosun.ui.marketing.TabMarketing4Activity";

	private final int TAB_MORE_INDEX = 4;
	private final String TAG_MORE = "cn.obsaren.fosun.ui.marketing.TabMarketing5Activity";

	private TabHost mTabHost;

	/**
	 * Slot where the bar now rests; it starts at 0, the first tab.
	 */
	private int currIndex = 0;
	private int zero = 0;
	
	

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_marketing;
	}

	@Override
	protected int getTitleType() {
		return 1;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected void initData() {
	}

	/**
	 * 添加一个Tab
	 * 
	 */
	private void addTab(int index, Class<?> cls) {
		// The first argument is the indicator's layout resource id, not a tab position.
		View view = LayoutInflater.from(this).inflate(index, null);
		// The tag is the fully qualified class name, which onTabChanged compares with the TAG
		// constants.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(cls.getName()).setIndicator(view);
		tabSpec.setContent(new Intent(this, cls));
		mTabHost.addTab(tabSpec);
	}

	@Override
	protected void initView() {
		mTabHost = getTabHost();

		// 添加Tab
		addTab(R.layout.marketing_bottombar_tab_item1,
				TabMarketing1Activity.class);
		addTab(R.layout.marketing_bottombar_tab_item2,
				TabMarketing2Activity.class);
		addTab(R.layout.marketing_bottombar_tab_item3,
				TabMarketing3Activity.class);
		addTab(R.layout.marketing_bottombar_tab_item4,
				TabMarketing4Activity.class);
		addTab(R.layout.marketing_bottombar_tab_item5,
				TabMarketing5Activity.class);
		
		
        Display currDisplay = getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率  
        int displayWidth = currDisplay.getWidth();
        currDisplay.getHeight();
        // Integer division drops the remainder; a width of 1082 still gives one=216.
        one = displayWidth/COUNT; //设置水平动画平移大小  
        two = one*2;  
        three = one*3;
        four = one*4;
        

		// 监听切换Tab
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String s) {
				// A case-insensitive match; a tag that matches none leaves the bar and currIndex
				// unchanged.
				if (s
						.equalsIgnoreCase(TAG_INFO)) {
					setTabShow(TAB_INFO_INDEX);
				} else if (s
						.equalsIgnoreCase(TAG_BUSINESS)) {
					setTabShow(TAB_BUSINESS_INDEX);
				} else if (s
						.equalsIgnoreCase(TAG_TRAINING)) {
					setTabShow(TAB_TRAINING_INDEX);
				} else if (s
						.equalsIgnoreCase(TAG_COMMUNICATION)) {
					setTabShow(TAB_COMMUNICATION_INDEX);
				} else if (s
						.equalsIgnoreCase(TAG_MORE)) {
					setTabShow(TAB_MORE_INDEX);
				} 
			}
		});

	}

	/**
	 * 设置移动动画
	 * 
	 * @param index
	 */
	private void setTabShow(int index) {
		// Callers pass only the five tab indices. For most pairs, from-X is the offset of the
		// currIndex slot and to-X is that of the target; moving from tab 1 to tab 3 on a
		// 1080-pixel screen gives TranslateAnimation(216, 648, 0, 0).
		Animation animation = null;
		switch (index) {
		case TAB_INFO_INDEX:
			if(currIndex == TAB_INFO_INDEX){
				  animation = new TranslateAnimation(0, 0, 0, 0);  
			}else if(currIndex == TAB_BUSINESS_INDEX){
				  animation = new TranslateAnimation(one, 0, 0, 0);
			}else if(currIndex == TAB_TRAINING_INDEX){
			      animation = new TranslateAnimation(two, 0, 0, 0);  
			}else if(currIndex == TAB_COMMUNICATION_INDEX){
				  animation = new TranslateAnimation(three, 0, 0, 0);
			}else if(currIndex == TAB_MORE_INDEX){
				  animation = new TranslateAnimation(four, 0, 0, 0);
			}
			break;
		case TAB_BUSINESS_INDEX:
			if(currIndex == TAB_INFO_INDEX){
				  animation = new TranslateAnimation(zero, one, 0, 0);  
			}else if(currIndex == TAB_BUSINESS_INDEX){
				  animation = new TranslateAnimation(0, one, 0, 0);
			}else if(currIndex == TAB_TRAINING_INDEX){
				  animation = new TranslateAnimation(two, one, 0, 0);  
			}else if(currIndex == TAB_COMMUNICATION_INDEX){
				  animation = new TranslateAnimation(three, one, 0, 0);
			}else if(currIndex == TAB_MORE_INDEX){
				  animation = new TranslateAnimation(four, one, 0, 0);
			}
			break;
		case TAB_TRAINING_INDEX:
			if(currIndex == TAB_INFO_INDEX){
				  animation = new TranslateAnimation(zero, two, 0, 0);  
			}else if(currIndex == TAB_BUSINESS_INDEX){
				  animation = new TranslateAnimation(one, two, 0, 0);
			}else if(currIndex == TAB_TRAINING_INDEX){
				  animation = new TranslateAnimation(0, two, 0, 0);  
			}else if(currIndex == TAB_COMMUNICATION_INDEX){
				  animation = new TranslateAnimation(three, two, 0, 0);
			}else if(currIndex == TAB_MORE_INDEX){
				  animation = new TranslateAnimation(four, two, 0, 0);
			}
			break;
		case TAB_COMMUNICATION_INDEX:
			if(currIndex == TAB_INFO_INDEX){
				  animation = new TranslateAnimation(zero, three, 0, 0);  
			}else if(currIndex == TAB_BUSINESS_INDEX){
				  animation = new TranslateAnimation(one, three, 0, 0);
			}else if(currIndex == TAB_TRAINING_INDEX){
				  animation = new TranslateAnimation(two, three, 0, 0);  
			}else if(currIndex == TAB_COMMUNICATION_INDEX){
				  animation = new TranslateAnimation(three, three, 0, 0);
			}else if(currIndex == TAB_MORE_INDEX){
				  animation = new TranslateAnimation(four, three, 0, 0);
			}
			break;
		case TAB_MORE_INDEX:
			if(currIndex == TAB_INFO_INDEX){
				  animation = new TranslateAnimation(zero, four, 0, 0);  
			}else if(currIndex == TAB_BUSINESS_INDEX){
				  animation = new TranslateAnimation(one, four, 0, 0);
			}else if(currIndex == TAB_TRAINING_INDEX){
				  animation = new TranslateAnimation(two, four, 0, 0);  
			}else if(currIndex == TAB_COMMUNICATION_INDEX){
				  animation = new TranslateAnimation(three, four, 0, 0);
			}else if(currIndex == TAB_MORE_INDEX){
				  animation = new TranslateAnimation(0, four, 0, 0);
			}
			break;
		}
		// Recorded before the animation starts, so the next tab change begins from this slot.
		currIndex = index;  
        // The animation moves only the drawing and never the view's layout position, so the next
        // animation's start must come from currIndex.
        animation.setFillAfter(true);//True:图片停在动画结束位置  
        animation.setDuration(300);
        findViewById(R.id.activity_tab_iv_bar).startAnimation(animation);
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void handleJsonParseException() {
	}

}
