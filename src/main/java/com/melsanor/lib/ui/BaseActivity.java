package com.melsanor.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;

import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.ui.behavior.BaseBehavior;
import com.melsanor.lib.ui.behavior.IBaseBehavior;
import com.melsanor.lib.ui.behavior.ILocationBehavior;
import com.melsanor.lib.ui.behavior.IMMBehavior;
import com.melsanor.lib.ui.behavior.INetBehavior;
import com.melsanor.lib.ui.behavior.MMBehavior;
import com.melsanor.lib.ui.behavior.NetBehavior;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.commons.io.IOUtils;

/**
 * The screens' base: it lays out getLayoutId(), builds the behaviors (base first, NetBehavior
 * reads its Handler), then calls initWhat, initData, initView and afterViewInit in that order.
 */
public abstract class BaseActivity extends FragmentActivity implements IWXActivity {

	protected IBaseBehavior baseBehavior;
	protected INetBehavior netBehavior;
	protected IMMBehavior mmBehavior;
	private static final int PHOTO_SIDE = 1024;
	private static final Object PAGE_DOWNLOADS = new Object();
	private static final String PHOTO_PATH = "photoPath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(getLayoutId());
		initBaseBehavior();
		initNetBehavior();
		initMMBehavior();
		// A screen rebuilt while the camera app was open gets back the path the photo goes to.
		if (savedInstanceState != null && mmBehavior != null) {
			mmBehavior.setPhotoPath(savedInstanceState.getString(PHOTO_PATH));
		}
		initWhat();
		initData();
		initView();
		afterViewInit();
	}

	protected abstract void initWhat();

	protected abstract int getLayoutId();

	protected abstract int getTitleType();

	protected abstract int getTitleLayout();

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void afterViewInit();

	@Override
	protected void onResume() {
		super.onResume();
		resumeShow();
	}

	protected void resumeShow() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mmBehavior != null) {
			outState.putString(PHOTO_PATH, mmBehavior.getPhotoPath());
		}
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@Override
	public void initNetBehavior() {
		netBehavior = new NetBehavior(this);
	}

	@Override
	public void initBaseBehavior() {
		baseBehavior = new BaseBehavior(this);
	}

	@Override
	public void initLocationBehavior() {
	}

	@Override
	public void initMMBehavior() {
		mmBehavior = new MMBehavior(this);
	}

	@Override
	public INetBehavior getNetBehavior() {
		return netBehavior;
	}

	@Override
	public IBaseBehavior getBaseBehavior() {
		return baseBehavior;
	}

	@Override
	public ILocationBehavior getLocationBehavior() {
		return null;
	}

	@Override
	public IMMBehavior getMMBehavior() {
		return mmBehavior;
	}

	@Override
	public boolean handleCommonAction(Message msg) {
		return false;
	}

	@Override
	public void handleTimeoutException() {
	}

	@Override
	public void handleLocateException() {
	}

	@Override
	public void showDefaultPage() {
	}

	@Override
	public void handleJsonParseException() {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || mmBehavior == null) {
			return;
		}
		if (requestCode == IMMBehavior.REQUEST_CAMERA) {
			String path = mmBehavior.getPhotoPath();
			onCaptureFinish(path, decodeBitmap(path, PHOTO_SIDE));
		} else if (requestCode == IMMBehavior.REQUEST_GALLERY && data != null && data.getData() != null) {
			onPicturenPichFinish(data.getData());
		}
	}

	/** The camera saved a photo at filePath; image is it scaled down, or null. */
	protected void onCaptureFinish(String filePath, Bitmap image) {
	}

	/** A picture was picked in the gallery. */
	protected void onPicturenPichFinish(Uri uri) {
	}

	/**
	 * Runs fetch on a new thread, one fetch at a time across the screens (a packaged page's
	 * download and unzip), then show on the UI thread unless the screen is closing by then.
	 */
	protected void fetchThenShow(final Runnable fetch, final Runnable show) {
		new Thread() {
			public void run() {
				synchronized (PAGE_DOWNLOADS) {
					fetch.run();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							show.run();
						}
					}
				});
			}
		}.start();
	}

	/** The picture at path, scaled so that its longer side is at most maxSide; null if unreadable. */
	public Bitmap decodeBitmap(String path, int maxSide) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds, maxSide);
		return BitmapFactory.decodeFile(path, options);
	}

	public Bitmap decodeBitmap(Uri uri, int maxSide) throws FileNotFoundException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			IOUtils.closeQuietly(in);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds, maxSide);
		in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	private static int sampleSize(BitmapFactory.Options bounds, int maxSide) {
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		return sample;
	}

	/** A one-button message dialog. */
	public void showOneButtonDialog(String title, String message, String button) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	public void hideKeyborad() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/** 12.5 → "12.50". */
	public String standaredAmount(double amount) {
		return new DecimalFormat("0.00").format(amount);
	}

	/** The string resource with its %1$s, %2$s … filled from args. */
	public String stringReplace(int strId, Object... args) {
		return getString(strId, args);
	}

	/** The string resource with its %1$s filled by value, shown in the colour colorId. */
	public CharSequence textcolorReplace(int strId, int colorId, String value) {
		String text = getString(strId);
		int start = text.indexOf("%1$s");
		SpannableStringBuilder builder = new SpannableStringBuilder(text.replace("%1$s", value));
		if (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), start,
					start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
