/*
 * Shows the partner recruitment web page for the session's customer, with a header button that
 * shares it. initView configures the WebView and loads the page with the customer id. A tap on the
 * right header button starts a GET, and its reply arrives in handleAction under WHAT_PARTER. There
 * the share link's placeholders are filled with the customer and user ids before the share sheet
 * opens.
 */
package cn.obsaren.customer.ui;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.fosun.entity.WeiXinInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.utils.ShareUtil;
import cn.obsaren.fosun.utils.URLUtils;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.melsanor.lib.util.DialogUtils;

public class ParterWebActivity extends BaseActivity implements View.OnClickListener{
	WebView webview;
	ImageView iv;
    TextView mtitle;
	/**
	 * Message code that ties the share-info request to its handleAction case.
	 */
	private static final int WHAT_PARTER = 103;
	@Override
	protected void initWhat() {
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_parter;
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
		((ImageView) findViewById(R.id.image_left_button)).setOnClickListener(this);
		
		mtitle = (TextView) findViewById(R.id.activity_header_tv_center);
        iv = (ImageView) findViewById(R.id.image_right_button);
        iv.setVisibility(View.VISIBLE);
        mtitle.setText("招募合伙人");
		
		webview=(WebView) findViewById(R.id.webview);
		setWebviewClient();
		// Only the customer id is passed in the page URL.
		String url = Configuration.getProperty("shop_url") + "/HtmlApps/html/public/allsales/recruitPartners.html?customerId=" + SessionApp.getInstance().getCustomerId();
		webview.loadUrl(url);
		iv.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		
	}

	/**
	 * The progress dialog is cancelled for every message. A null body or missing share data ends
	 * without sharing.
	 */
	@Override
	public void handleAction(Message msg) {
		DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        if (result != null) {
            switch (msg.what) {
            case WHAT_PARTER://招募合伙人分享
            	Gson gs = new Gson();
	           	WeiXinInfo info = gs.fromJson(result,WeiXinInfo.class);
	           	if (info == null || info.getData() == null || info.getData().getShareInfo() == null) {
	           		break;
	           	}
	           	String desc = info.getData().getShareInfo().getDesc();
	            String title = info.getData().getShareInfo().getTitle();
	            String image = info.getData().getShareInfo().getImage();
	            String link = info.getData().getShareInfo().getLink();
	            // Placeholders {0} and {1} in the share link become the customer id and the user
	            // id. For a link ending in ?c={0}&u={1} with customer 42 and user 7, the shared
	            // link ends in ?c=42&u=7.
	            String slink = link.replace("{0}", SessionApp.getInstance().getCustomerId()).replace("{1}", SessionApp.getInstance().getUserId_2());
				ShareUtil.showShare(getActivity(), title, desc, image, slink);	
            	break;
            }
        }
	}
	
	private void setWebviewClient() {
		
		webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        // Pages load from the network without the cache, and JavaScript and DOM storage are
        // enabled for the page's scripts.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.requestFocus();
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setSupportZoom(false);
	    webview.getSettings().setBuiltInZoomControls(false);
	    
	    webview.setWebViewClient(new MyWebViewClient());
	}
	
	/**
	 * Returning true after loading the URL keeps every link navigation inside this WebView instead
	 * of handing it to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left_button://后退
			terminate(v);
			break;
		case R.id.image_right_button:
			String url = URLUtils.weixinUrlJSON(8);
            // The progress dialog appears only if startGet4String reports that the request
            // started; handleAction closes it.
            if (netBehavior.startGet4String(url, WHAT_PARTER)) {
                DialogUtils.showProgressDialog(this, "正在加载...");
            }
			break;
		}
		
	}
}
