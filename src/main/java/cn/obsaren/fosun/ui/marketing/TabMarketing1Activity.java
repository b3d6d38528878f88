/*
 * Shows, after the base class handles the response, the ZipURL of the first business entry in the
 * web view, or an empty URL when the list is null or empty.
 */
package cn.obsaren.fosun.ui.marketing;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.customer.entity.CWFResponse;

import java.util.List;

/**
 * 营销宝典-内容管理界面 继承TabMarketingWebViewActivity类，重写handleCallBack方法，根据列表下表 取得URL链接
 * 
 */
public class TabMarketing1Activity extends TabMarketingWebViewActivity {

	@Override
	protected void handleCallBack(CWFResponse<BusinessBean> jsonData) {
		super.handleCallBack(jsonData);
		List<BusinessBean> data = jsonData.getList1();
		webUrl = data != null && data.size() > 0 ? data.get(0).ZipURL : "";
		showWebView();
	}
}
