/*
 * Lists the sub-entries (list1) of the third business entry. Each tap opens WebViewActivity with
 * that sub-entry's ZipURL under a fixed title. The base class fills mListData from data and
 * supplies mListView.
 */
package cn.obsaren.fosun.ui.marketing;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.fosun.ui.common.WebViewActivity;
import cn.obsaren.zanduoduo.R;

/**
 * 营销宝典-培训管理界面
 * 
 */
public class TabMarketing3Activity extends TabMarketingBaseActivity {

	/** 布局ID */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_tabmarketing3;
	}

	@Override
	public void setMarkingData(CWFResponse<BusinessBean> jsonData) {
		// With fewer than three entries, or no list at all, data becomes null.
		data = jsonData.getList1() != null && jsonData.getList1().size() > 2 ? jsonData
				.getList1().get(2).list1
				: null;

	}

	@Override
	protected void setAdpter() {
		mAdapter = new TabMarketingAdapter(this, mListView, mListData);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void setListView() {
		mListView.setDivider(null);
		// No divider line; each row is separated by a 10-pixel gap instead.
		mListView.setDividerHeight(10);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("webUrl", mListData.get(position).ZipURL);
		intent.putExtra("webTitle", "不打扰营销");
		startActivity(intent);

	}
}
