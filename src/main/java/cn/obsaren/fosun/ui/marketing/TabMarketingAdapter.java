/*
 * Renders each business entry as a one-line row showing its BusinessName, keeping the text view in
 * a holder on the view tag so recycled rows skip the lookup.
 */
package cn.obsaren.fosun.ui.marketing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class TabMarketingAdapter extends ArrayAdapter<BusinessBean> {
	
	BusinessBean mBean;
	int view;
	Activity mActivity;
	
	public TabMarketingAdapter(Activity activity, ListView lv,
			List<BusinessBean> list) {
		super(activity, 0, list);
		this.mActivity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled view is offered.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.listview_item_marketing3, null);
			holder.mtvName = (TextView) convertView
					.findViewById(R.id.listview_item_marketing3_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mBean = getItem(position);
		// A null item leaves whatever text the recycled view already shows.
		if (mBean != null) {
			holder.mtvName.setText(mBean.BusinessName);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView mtvName;
	}

}
