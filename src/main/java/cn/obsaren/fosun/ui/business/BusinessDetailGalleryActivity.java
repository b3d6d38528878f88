/*
 * A full-screen picture pager for one solution. initData reads the solution id from the intent,
 * afterViewInit requests up to COUNT marquee items for it, and handleAction turns the reply into a
 * list of image addresses for the pager's adapter. The request's what code comes from the base
 * behaviour in initWhat, and handleAction matches against it.
 */
package cn.obsaren.fosun.ui.business;

import android.os.Message;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.MarqueeBean;
import cn.obsaren.fosun.ui.widget.image.GalleryViewPager;
import cn.obsaren.fosun.ui.widget.image.UrlPagerAdapter;
import cn.obsaren.fosun.utils.GsonUtils;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a solution's banner (extra BusinessId), full screen, swiped and zoomed.
 */
public class BusinessDetailGalleryActivity extends BaseActivity {

	/** As many pictures as BusinessDetailActivity's banner shows. */
	private static final int COUNT = 5;
	public static int WHAT_GET_MARQUEEBEAN_LIST;

	private String businessId;
	private GalleryViewPager mViewPager;

	@Override
	protected void initWhat() {
		WHAT_GET_MARQUEEBEAN_LIST = baseBehavior.nextWhat();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.acti_common_imageviewpager;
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
		// Read through getSerializableExtra and cast to String; a missing extra leaves businessId
		// null.
		businessId = (String) getIntent().getSerializableExtra(BusinessDetailActivity.BUSINESS_ID);
	}

	@Override
	protected void initView() {
		mViewPager = (GalleryViewPager) findViewById(R.id.common_image_viewpager);
	}

	@Override
	protected void afterViewInit() {
		netBehavior.startGet4String(URLUtils.getBusinessMarqueeList(COUNT, businessId), WHAT_GET_MARQUEEBEAN_LIST);
	}

	@Override
	public void handleAction(Message msg) {
		// A reply with no body is ignored, and the pager is left without an adapter.
		if (msg.what == WHAT_GET_MARQUEEBEAN_LIST && msg.obj != null) {
			CWFResponse<MarqueeBean> response = GsonUtils.convertCWFresponse((String) msg.obj,
					new TypeToken<CWFResponse<MarqueeBean>>() {
					});
			List<String> urls = new ArrayList<String>();
			// A reply that fails to parse or has no list still gets an adapter, with no pages.
			if (response != null && response.getList1() != null) {
				for (MarqueeBean item : response.getList1()) {
					// Pages keep the reply's order, and a null ImageURL goes into the list as it
					// is.
					urls.add(item.ImageURL);
				}
			}
			mViewPager.setAdapter(new UrlPagerAdapter(this, this, urls));
		}
	}
}
