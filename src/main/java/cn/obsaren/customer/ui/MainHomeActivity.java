/*
 * Home screen with four bottom tabs, each an icon and a label inside a LinearLayout, that switch
 * the fragment shown in R.id.ict_contente. initView binds the views, picks up fragments already
 * attached under the tags "tab_direct", "tab_service", "tab_study" and "tab_me", and then clicks
 * the first tab. Each tab click resets all icons and labels to the unselected look. It then hides
 * every existing fragment and adds or shows the chosen one in a single transaction. A fragment is
 * created when its tab is first selected and is only hidden afterwards, so it is kept between
 * switches.
 */
package cn.obsaren.customer.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;

public class MainHomeActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout direct_layout, service_layout, study_layout, me_layout;
	private ImageView image1, image2, image3, image4;
	private TextView text1, text2, text3, text4;

	private FragmentManager fragmentManager;
	/**
	 * Null until that tab is first selected, unless the manager already holds a fragment under its
	 * tag.
	 */
	private DircterFragment df;
	private ServiceFragment sf;
	private StudyFragment stf;
	private MeFragment mf;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {

		return R.layout.activity_main_home;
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
		init();
		fragmentManager = getFragmentManager();
		// Looking up by tag keeps fragments that the FragmentManager restored, such as after a
		// rotation, from being added a second time.
		df = (DircterFragment) fragmentManager.findFragmentByTag("tab_direct");
		sf = (ServiceFragment) fragmentManager.findFragmentByTag("tab_service");
		stf = (StudyFragment) fragmentManager.findFragmentByTag("tab_study");
		mf = (MeFragment) fragmentManager.findFragmentByTag("tab_me");
		// performClick goes through onClick and selects tab 0, so the screen never opens with an
		// empty content area.
		direct_layout.performClick();
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {

	}

	private void init() {
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);

		direct_layout = (LinearLayout) findViewById(R.id.direct_layout);
		service_layout = (LinearLayout) findViewById(R.id.service_layout);
		study_layout = (LinearLayout) findViewById(R.id.study_layout);
		me_layout = (LinearLayout) findViewById(R.id.me_layout);

		direct_layout.setOnClickListener(this);
		service_layout.setOnClickListener(this);
		study_layout.setOnClickListener(this);
		me_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Maps each tab layout to an index from 0 to 3 for setTabSelection; other ids are ignored.
		switch (v.getId()) {
		case R.id.direct_layout:
			setTabSelection(0);
			break;
		case R.id.service_layout:
			setTabSelection(1);
			break;
		case R.id.study_layout:
			setTabSelection(2);
			break;
		case R.id.me_layout:
			setTabSelection(3);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示tab
	 */
	private void setTabSelection(int i) {
		// Resetting first lets the switch below paint only the chosen tab with bons_color.
		resetBtn();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every fragment first leaves only the one shown in this transaction visible.
		hideFragments(transaction);
		switch (i) {
		case 0:
			image1.setImageDrawable(getResources().getDrawable(R.drawable.directyes));
			text1.setTextColor(getResources().getColor(R.color.bons_color));
			// The first selection creates the fragment and adds it with its tag, and later
			// selections only show it; the tag is what initView uses to find it again.
			if (df == null) {
				df = new DircterFragment();
				transaction.add(R.id.ict_contente, df, "tab_direct");
			} else {
				transaction.show(df);
			}
			break;

		case 1:
			image2.setImageDrawable(getResources().getDrawable(R.drawable.serviceyes));
			text2.setTextColor(getResources().getColor(R.color.bons_color));
			if (sf == null) {
				sf = new ServiceFragment();
				transaction.add(R.id.ict_contente, sf, "tab_service");
			} else {
				transaction.show(sf);
			}
			break;

		case 2:
			image3.setImageDrawable(getResources().getDrawable(R.drawable.studyyes));
			text3.setTextColor(getResources().getColor(R.color.bons_color));
			if (stf == null) {
				stf = new StudyFragment();
				transaction.add(R.id.ict_contente, stf, "tab_study");
			} else {
				transaction.show(stf);
			}
			break;

		case 3:
			image4.setImageDrawable(getResources().getDrawable(R.drawable.meyes));
			text4.setTextColor(getResources().getColor(R.color.bons_color));
			if (mf == null) {
				mf = new MeFragment();
				transaction.add(R.id.ict_contente, mf, "tab_me");
			} else {
				transaction.show(mf);
			}
			break;

		}
		// The hide, add and show steps all take effect together on commit.
		transaction.commit();
	}

	/**
	 * 隐藏fragment
	 */
	private void hideFragments(FragmentTransaction ft) {
		// Null checks skip tabs whose fragment has never been created.
		if (df != null) {
			ft.hide(df);
		}
		if (sf != null) {
			ft.hide(sf);
		}
		if (stf != null) {
			ft.hide(stf);
		}
		if (mf != null) {
			ft.hide(mf);
		}
	}

	/**
	 * 初始化按钮状态
	 */
	private void resetBtn() {
		// Unselected look: the "no" drawables and black from the library's color resources.
		image1.setImageDrawable(getResources().getDrawable(R.drawable.directno));
		text1.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));

		image2.setImageDrawable(getResources().getDrawable(R.drawable.serviceno));
		text2.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));

		image3.setImageDrawable(getResources().getDrawable(R.drawable.studyno));
		text3.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));

		image4.setImageDrawable(getResources().getDrawable(R.drawable.meno));
		text4.setTextColor(getResources().getColor(com.melsanor.lib.ui.R.color.black));
	}

}
