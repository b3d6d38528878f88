/*
 * Full-screen pager of images loaded from a list of URLs. It opens at a chosen position and, on
 * back, hands the last viewed position back to its caller. The caller must put the URL list under
 * "urlList" as a serializable extra; "urlIndex" is optional and defaults to 0.
 */
package cn.obsaren.fosun.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.obsaren.fosun.ui.widget.image.GalleryViewPager;
import cn.obsaren.fosun.ui.widget.image.UrlPagerAdapter;
import cn.obsaren.zanduoduo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：显示进入各种属性图片
 * 
 */
public class CommonImageViewpagerActivity extends Activity {

	private UrlPagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_common_imageviewpager);
		Bundle bundle = getIntent().getExtras();
		@SuppressWarnings("unchecked")
		List<String> urlList = (ArrayList<String>) bundle.getSerializable("urlList");
		final int defaultIndex = bundle.getInt("urlIndex", 0);
		mPagerAdapter = new UrlPagerAdapter(this, this, urlList);
		GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.common_image_viewpager);
		// Keeps up to 20 pages on each side of the current one alive, so paging back and forth
		// does not rebuild nearby images.
		mViewPager.setOffscreenPageLimit(20);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(defaultIndex);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes with RESULT_OK and the adapter's current position under "urlIndex", the
		// same key read on input. Other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			final Intent intent = new Intent();
			intent.putExtra("urlIndex", mPagerAdapter.getCurrentPosition());
			setResult(RESULT_OK, intent);
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
