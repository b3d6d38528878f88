/*
 * Sets the URL to the second business entry's ZipURL, or empty with fewer than two entries, and
 * shows it before passing the response to the base class.
 */
package cn.obsaren.fosun.ui.marketing;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.customer.entity.CWFResponse;

import java.util.List;

/**
 * 营销宝典-业务解决方案界面 继承TabMarketingWebViewActivity类，重写handleCallBack方法，根据列表下表 取得URL链接
 * 
 */
public class TabMarketing2Activity extends TabMarketingWebViewActivity {

	@Override
	protected void handleCallBack(CWFResponse<BusinessBean> jsonData) {
		List<BusinessBean> data = jsonData.getList1();
		webUrl = data != null && data.size() > 1 ? data.get(1).ZipURL : "";
		showWebView();
		super.handleCallBack(jsonData);

	}
}
