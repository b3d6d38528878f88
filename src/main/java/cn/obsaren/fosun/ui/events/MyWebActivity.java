package cn.obsaren.fosun.ui.events;

import cn.obsaren.fosun.ui.base.EasyWebViewActivity;

/**
 * A sales page (customer management, statistics, orders): "url", "show" whether it can be shared
 * (default yes), "flag" which page it is.
 */
public class MyWebActivity extends EasyWebViewActivity {

	@Override
	protected boolean isSharable() {
		return getIntent().getBooleanExtra("show", true);
	}
}
