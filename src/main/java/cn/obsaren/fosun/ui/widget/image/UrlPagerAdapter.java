/*
 * Shows one picture per url as the pages of a GalleryViewPager, inflating image_pager_item and
 * passing its TouchImageView and url to ImageLoaderUtil. Each page view is its own key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view. setPrimaryItem
 * records the visible position and puts that page's image view on the pager's mCurrentView.
 */
package cn.obsaren.fosun.ui.widget.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.zanduoduo.R;

/**
 * The pictures at the urls, one a page of a GalleryViewPager.
 */
public class UrlPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> urls;
	/**
	 * Holds the last position passed to setPrimaryItem; it is 0 before the first call.
	 */
	private int currentPosition;

	public UrlPagerAdapter(Context context, Activity activity, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.image_pager_item, container, false);
		ImageLoaderUtil.displayImageByUrl((TouchImageView) page.findViewById(R.id.url_image), urls.get(position));
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		currentPosition = position;
		((GalleryViewPager) container).mCurrentView = (TouchImageView) ((View) object).findViewById(R.id.url_image);
	}
}
