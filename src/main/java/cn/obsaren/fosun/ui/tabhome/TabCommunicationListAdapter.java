package cn.obsaren.fosun.ui.tabhome;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

/**
 * The group conversations: picture, name, last message with its sender and time, unread count.
 */
public class TabCommunicationListAdapter extends BaseAdapter {

	private Activity activity;
	private List<GroupBean> groups;

	public TabCommunicationListAdapter(Activity activity, ListView listView, List<GroupBean> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public GroupBean getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.tab_communication_item, parent, false);
		}
		GroupBean group = groups.get(position);
		if (!StringUtil.isEmpty(group.GroupImage)) {
			ImageLoaderUtil.displayImageByUrl((ImageView) convertView.findViewById(R.id.group_image), group.GroupImage);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(group.GroupName);
		TextView last = (TextView) convertView.findViewById(R.id.group_last_msg);
		last.setText(group.lastMsg == null ? "" : group.lastMsgBy + "：" + group.lastMsg);
		TextView time = (TextView) convertView.findViewById(R.id.group_time);
		time.setText(group.lastTime == null ? ""
				: new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(group.lastTime) * 1000)));
		TextView unread = (TextView) convertView.findViewById(R.id.group_unread);
		unread.setVisibility(group.NewMsgCount > 0 ? View.VISIBLE : View.GONE);
		unread.setText(String.valueOf(group.NewMsgCount));
		return convertView;
	}
}
