/*
 * Adapter that shows each InfoBean as one list row with its title and a relative update time.
 * getView inflates the row layout only when no recycled view is passed in. It keeps the two
 * TextViews in a ViewHolder stored as the view's tag, so a reused row skips the findViewById
 * lookups.
 */
package cn.obsaren.fosun.ui.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.InfoBean;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.DateUtils;

import java.util.List;

public class InfoListAdapter extends ArrayAdapter<InfoBean> {
	Activity mActivity;
	InfoBean mBean;

	public InfoListAdapter(Activity activity, ListView mListView,
			List<InfoBean> mListData) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses
		// ArrayAdapter's default one.
		super(activity, 0, mListData);
		this.mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.listview_item_information, null);
			holder.mtvName = (TextView) convertView
					.findViewById(R.id.listview_information_tv_titleName);
			holder.mtvTime = (TextView) convertView
					.findViewById(R.id.listview_information_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mBean = getItem(position);
		if (mBean != null) {
			holder.mtvName.setText(mBean.Titile);
			// LastUpdateTime must hold a decimal long; parseLong throws NumberFormatException on
			// anything else, including null or an empty string.
			holder.mtvTime.setText(DateUtils.getDate2NowNoTime(Long
					.parseLong(mBean.LastUpdateTime)));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView mtvName;
		public TextView mtvTime;
	}
}
