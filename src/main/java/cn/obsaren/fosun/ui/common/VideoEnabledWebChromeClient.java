/*
 * A WebChromeClient for full-screen video. onShowCustomView keeps the player view and its
 * callback, hides the page view and fills videoFrame with the player; onHideCustomView reverses
 * these steps and tells WebView the player is gone.
 */
package cn.obsaren.fosun.ui.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video in videoFrame in place of nonVideoView, and puts the page back
 * when the video closes.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	private final View nonVideoView;
	private final ViewGroup videoFrame;
	private final View loadingView;
	private View videoView;
	private CustomViewCallback videoCallback;

	public VideoEnabledWebChromeClient(Activity activity, View nonVideoView, ViewGroup videoFrame, View loadingView,
			VideoEnabledWebView webView) {
		this.nonVideoView = nonVideoView;
		this.videoFrame = videoFrame;
		this.loadingView = loadingView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoCallback = callback;
		nonVideoView.setVisibility(View.INVISIBLE);
		videoFrame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoFrame.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// Returns early on a hide with no matching show, which would otherwise use null fields.
		if (videoView == null) {
			return;
		}
		videoFrame.removeView(videoView);
		videoFrame.setVisibility(View.INVISIBLE);
		nonVideoView.setVisibility(View.VISIBLE);
		// The callback tells WebView the player is closed; clearing videoView after it makes a
		// second hide do nothing.
		videoCallback.onCustomViewHidden();
		videoView = null;
	}

	@Override
	public View getVideoLoadingProgressView() {
		// WebView shows this view while a video loads; it is whatever view the constructor was
		// given, null included.
		return loadingView;
	}
}
