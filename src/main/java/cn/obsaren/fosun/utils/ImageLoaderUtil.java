/*
 * Displays images through the Universal Image Loader singleton, choosing plain or rounded-corner
 * options. Every displayImageByUrl overload funnels into the four-argument one, and ImageLoader
 * must be initialised before any call.
 */
package cn.obsaren.fosun.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderUtil
{

	/**
	 * Built on first use and then reused for all unrounded loads.
	 */
	private static DisplayImageOptions mDefaultOptions;

	public static DisplayImageOptions getHeadRoundedImageOptions(int cornerRadiusPixels)
	{

		// A new options object per call, since the radius varies; images are cached in memory and
		// on disk, decoded as RGB_565 at 2 bytes per pixel, and subsampled by an integer factor.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		return options;
	}

	public static DisplayImageOptions getDefaultImageOptions()
	{
		if (mDefaultOptions == null)
		{
			mDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}
		return mDefaultOptions;
	}

	public static void displayImageByUrl(ImageView iv, String url)
	{
		displayImageByUrl(iv, url, null);
	}

	public static void displayImageByUrl(ImageView iv, String url, int radiux)
	{
		displayImageByUrl(iv, url, null, radiux);
	}

	public static void displayImageByUrl(ImageView iv, String url, ImageLoadingListener listener)
	{
		displayImageByUrl(iv, url, listener, 0);
	}

	public static void displayImageByUrl(ImageView iv, String url, ImageLoadingListener listener, int radiux)
	{
		ImageLoader loader = ImageLoader.getInstance();

		// Radius 0 means square corners; any other value is taken as dp and converted to pixels
		// with the view's context.
		if (radiux == 0)
			loader.displayImage(url, iv, getDefaultImageOptions(), listener);
		else
			loader.displayImage(url, iv, getHeadRoundedImageOptions(DensityUtil.dip2px(iv.getContext(), radiux)), listener);
	}
}
