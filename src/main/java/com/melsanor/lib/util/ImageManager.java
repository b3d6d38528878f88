/*
 * A lazily created singleton that initialises the shared Universal Image Loader once, with its
 * default configuration, then asks it to load URLs into ImageViews. Both display methods cache in
 * memory and on disk; only displayImage sets placeholder images.
 */
package com.melsanor.lib.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows a picture from the network in an ImageView, with a placeholder until it arrives.
 */
public class ImageManager {

	private static ImageManager instance;

	private ImageManager(Context context) {
		// A loader already initialised elsewhere is left as it is, since initialising it twice is
		// not wanted.
		if (!ImageLoader.getInstance().isInited()) {
			// Built on the application context, so the configuration is not tied to the screen
			// that first asked.
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static ImageManager from(Context context) {
		if (instance == null) {
			instance = new ImageManager(context);
		}
		return instance;
	}

	public void displayImage(ImageView imageView, String url, int defaultResId) {
		// defaultResId is shown while loading, on failure and for an empty URL alike.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultResId).showImageOnFail(defaultResId)
				.showImageForEmptyUri(defaultResId).cacheInMemory().cacheOnDisc().build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** The picture with its corners rounded by radius pixels. */
	public void displayImageRoundCorner(ImageView imageView, String url, int radius) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
