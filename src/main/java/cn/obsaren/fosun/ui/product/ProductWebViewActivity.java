package cn.obsaren.fosun.ui.product;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.EasyWebViewActivity;
import cn.obsaren.fosun.utils.JumpActivityUtil;

/**
 * The store: the page in "url", or the store's home page of this sales person. Its links go
 * through JumpActivityUtil: a product link (link://product$detail$customerid=…$itemid=…) opens
 * the product, share and copy links act on it, any other page opens in a new store screen.
 */
public class ProductWebViewActivity extends EasyWebViewActivity {

	private static final String DETAIL = "$detail$";

	@Override
	protected void initView() {
		super.initView();
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (JumpActivityUtil.jump(ProductWebViewActivity.this, url) != null) {
					Intent intent = new Intent(ProductWebViewActivity.this, ProductdetailActivity.class);
					intent.putExtra("targetContent", url.substring(url.indexOf(DETAIL) + DETAIL.length()));
					startActivity(intent);
				}
				return true;
			}
		});
	}

	@Override
	protected String getUrl() {
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			return url;
		}
		return Configuration.getProperty("root_url") + "/HtmlApps/html/public/shop/index.html?customerId="
				+ SessionApp.getInstance_2().getCustomerId() + "&salesUserId="
				+ SessionApp.getInstance_2().getUserId_2() + "&openId=app&channelId=" + SessionApp.ChannelId;
	}
}
