package cn.obsaren.fosun.ui.product;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.EasyWebViewActivity;

/**
 * The store: the page in "url", or the store's home page of this sales person.
 */
public class ProductWebViewActivity extends EasyWebViewActivity {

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
