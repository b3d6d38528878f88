package cn.obsaren.fosun.ui.order;

import cn.obsaren.fosun.ui.base.EasyWebViewActivity;

/**
 * The events page: "url", and "isShare" whether it can be shared.
 */
public class EventWebViewActivity extends EasyWebViewActivity {

	@Override
	protected boolean isSharable() {
		return getIntent().getBooleanExtra("isShare", false);
	}
}
