/*
 * A web page screen. initView turns on JavaScript and DOM storage, sets a WebViewClient so links
 * open in this view, and adds a chrome client that copies each page title into the header;
 * afterViewInit then loads the url extra. The header's left button and the Back key both step back
 * through the history and close the screen only when there is none. Subclasses can override getUrl
 * and isSharable; a sharable page shows a share button that passes the current title and address.
 */
package cn.obsaren.fosun.ui.base;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.obsaren.fosun.utils.ShareUtil;
import cn.obsaren.zanduoduo.R;

/**
 * A page of the web site, opened from its "url" extra; Back walks back through the pages first.
 */
public class EasyWebViewActivity extends BaseActivity implements View.OnClickListener {

	protected WebView webview;
	private TextView title;

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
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
		findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
		title = (TextView) findViewById(R.id.activity_header_tv_center);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		// Without a WebViewClient, links would leave this view for an outside browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				title.setText(pageTitle);
			}
		});
		if (isSharable()) {
			TextView share = (TextView) findViewById(R.id.text_right);
			share.setText("分享");
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(this);
		}
	}

	@Override
	protected void afterViewInit() {
		webview.loadUrl(getUrl());
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	/** Whether the header offers to share the page. */
	protected boolean isSharable() {
		return false;
	}

	@Override
	public void handleAction(Message msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_header_rl_left:
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				terminate(v);
			}
			break;
		case R.id.text_right:
			// Shares the address now shown, which after navigation can differ from the url extra,
			// and passes empty text for the other two fields.
			ShareUtil.showShare(this, title.getText().toString(), "", "", webview.getUrl());
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back so the screen stays open; with no history, the default
		// handling runs and closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
