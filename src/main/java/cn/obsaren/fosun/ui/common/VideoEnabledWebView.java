package cn.obsaren.fosun.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/** A WebView with script on, whose full-screen video VideoEnabledWebChromeClient shows. */
public class VideoEnabledWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public VideoEnabledWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
