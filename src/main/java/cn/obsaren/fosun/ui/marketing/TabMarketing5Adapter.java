/*
 * Renders the flattened rows of the fifth marketing tab, reusing recycled views through a holder
 * stored as the view tag. Each row shows its own name, shows its group name only when ShowTitle is
 * set, and shows the separator line only when ShowLine is unset.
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

public class TabMarketing5Adapter extends ArrayAdapter<BusinessBean> {
	
	/**
	 * Holds the item bound by the latest getView call and is reassigned on every call.
	 */
	BusinessBean mBean;
	int view;
	Activity mActivity;
	
	public TabMarketing5Adapter(Activity activity, ListView lv,
			List<BusinessBean> list) {
		super(activity, 0, list);
		this.mActivity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled; the holder caches its three lookups for
		// later reuse.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.listview_item_marketing5, null);
			holder.msubTvName = (TextView) convertView
					.findViewById(R.id.listview_item_marketing5_tv_sub_title);
			holder.mtvName = (TextView) convertView
                    .findViewById(R.id.listview_item_marketing5_tv_title);
            holder.mtvLine = (TextView) convertView
                    .findViewById(R.id.listview_item_marketing5_tv_line);

            convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		mBean = getItem(position);
		if (mBean != null) {
            // Both branches set visibility, because a recycled view may still carry the state of
            // another row.
            if(mBean.ShowTitle) {
                holder.mtvName.setVisibility(View.VISIBLE);
            } else {
                holder.mtvName.setVisibility(View.GONE);
            }

            if (!mBean.ShowLine) {
                holder.mtvLine.setVisibility(View.VISIBLE);
            } else {
                holder.mtvLine.setVisibility(View.GONE);
            }

			holder.msubTvName.setText(mBean.BusinessName);
			holder.mtvName.setText(mBean.ItemName);
        }
		return convertView;
	}

	public class ViewHolder{
		public TextView msubTvName;
		public TextView mtvName;
        public TextView mtvLine;
	}

}
