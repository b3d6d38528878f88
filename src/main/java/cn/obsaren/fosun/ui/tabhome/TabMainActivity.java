/*
 * Hosts three tabs (order, communication, more) in a TabHost, each backed by its own activity, and
 * slides a bar image under the selected tab. initView adds the tabs with their class names as tags
 * and sizes the bar to a third of the display width. It also installs a listener that maps a tag
 * back to an index for setTabShow. afterViewInit then selects the first tab, or the communication
 * tab once when SessionApp.intent2communication is set. currIndex holds the last shown tab so that
 * the next animation starts from its position.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.content.Intent;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseTabHostActivity;

public class TabMainActivity extends BaseTabHostActivity {

	private final int COUNT = 3;

	private final int TAB_ONE_INDEX = 0;
	/**
	 * Each tag must equal the class name given to addTab, because addTab uses cls.getName() as the
	 * tab id.
	 */
	private final String TAG_ORDER = "cn.obsaren.fosun.ui.tabhome.TabOrderActivity";
	private final int TAB_TWO_INDEX = 1;
	private final String TAG_COMMUNICATION = "cn.obsaren.fosun.ui.tabhome.TabCommunicationActivity";
	private final int TAB_THREE_INDEX = 2;
	private final String TAG_MORE = "cn.obsaren.fosun.ui.tabhome.TabMoreActivity";
	private int currIndex = TAB_ONE_INDEX;
	private int zero = 0;
	private int one;
	private int two;
	private int three;
	private TabHost mTabHost;
	private ImageView mTabImg;

	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_maintabs;
	}

	@Override
	protected int getTitleType() {
		return 1;		//0不需要标题界面 1需要标题界面
	}

	@Override
	protected int getTitleLayout() {
		return 0;

	}
	
	@Override
    protected void initData() {

    }

	/**
	 * Inflates the indicator layout and uses the activity's full class name as the tab tag, which
	 * onTabChanged then matches against the TAG_ constants.
	 */
	private void addTab(int layout, Class cls) {
		View view = LayoutInflater.from(this).inflate(layout, null);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(cls.getName()).setIndicator(view);
		tabSpec.setContent(new Intent(this, cls));
		mTabHost.addTab(tabSpec);
	}

	@Override
	protected void initView() {
		mTabHost = getTabHost();
		addTab(R.layout.common_bottombar_tab_order, TabOrderActivity.class);
		addTab(R.layout.common_bottombar_tab_chat, TabCommunicationActivity.class);
		addTab(R.layout.common_bottombar_tab_more, TabMoreActivity.class);
		Display currDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = currDisplay.getWidth();
		int displayHeight = currDisplay.getHeight();
		// For a 1080 px wide display, one = 360, two = 720 and three = 1080: the x offsets the bar
		// slides between.
		one = displayWidth / COUNT; // 设置水平动画平移大小
		two = one * 2;
		three = one * 3;
		mTabImg = (ImageView) findViewById(R.id.activity_tab_iv_bar);
		ViewGroup.LayoutParams params = mTabImg.getLayoutParams(); // 获取图片的布局参数
		params.width = one; // 设置布局参数的宽度
		mTabImg.setLayoutParams(params); // 设置图片的新布局参数

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equalsIgnoreCase(TAG_ORDER)) {
					setTabShow(TAB_ONE_INDEX);
				} else if (tabId.equalsIgnoreCase(TAG_COMMUNICATION)) {
					setTabShow(TAB_TWO_INDEX);
				} else if (tabId.equalsIgnoreCase(TAG_MORE)) {
					setTabShow(TAB_THREE_INDEX);
				}
			}
		});
	}

	@Override
	protected void afterViewInit() {
		if (SessionApp.intent2communication) {// 直接显示沟通页
			mTabHost.setCurrentTab(TAB_TWO_INDEX);
			// Cleared after use, so later launches open the first tab unless the flag is set
			// again.
			SessionApp.intent2communication = false;
		} else {
			mTabHost.setCurrentTab(TAB_ONE_INDEX);
		}
	}

	@Override
	public void handleAction(Message msg) {
		
	}

	@Override
	public void handleJsonParseException() {
		
	}

	/**
	 * 底部动画
	 * 
	 * @param tabIndex
	 */
	private void setTabShow(int tabIndex) {
		Animation animation = null;
		switch (tabIndex) {
		case TAB_ONE_INDEX:
			if (currIndex == TAB_ONE_INDEX) {
				animation = new TranslateAnimation(zero, zero, 0f, 0f);
			} else if (currIndex == TAB_TWO_INDEX) {
				animation = new TranslateAnimation(one, zero, 0f, 0f);
			} else if (currIndex == TAB_THREE_INDEX) {
				animation = new TranslateAnimation(two, zero, 0f, 0f);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(three, zero, 0f, 0f);
			}
			break;
		case TAB_TWO_INDEX:
			if (currIndex == TAB_ONE_INDEX) {
				animation = new TranslateAnimation(zero, one, 0f, 0f);
			} else if (currIndex == TAB_TWO_INDEX) {
				animation = new TranslateAnimation(zero, one, 0f, 0f);
			} else if (currIndex == TAB_THREE_INDEX) {
				animation = new TranslateAnimation(two, one, 0f, 0f);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(three, one, 0f, 0f);
			}
			break;
		case TAB_THREE_INDEX:
			if (currIndex == TAB_ONE_INDEX) {
				animation = new TranslateAnimation(zero, two, 0f, 0f);
			} else if (currIndex == TAB_TWO_INDEX) {
				animation = new TranslateAnimation(one, two, 0f, 0f);
			} else if (currIndex == TAB_THREE_INDEX) {
				animation = new TranslateAnimation(zero, two, 0f, 0f);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(three, two, 0f, 0f);
			}
			break;
		default:
			break;
		}
		// currIndex is updated before the animation starts, so the next call slides from this
		// tab's offset.
		currIndex = tabIndex;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		// The bar slides for 300 ms.
		animation.setDuration(300);
		mTabImg.startAnimation(animation);
	}
	
}
