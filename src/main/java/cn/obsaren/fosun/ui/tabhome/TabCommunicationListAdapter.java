package cn.obsaren.fosun.ui.tabhome;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.fosun.adapter.ArrayListAdapter;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

/**
 * The group conversations: picture, name, last message with its sender and time, unread count.
 */
public class TabCommunicationListAdapter extends ArrayListAdapter<GroupBean> {

	public TabCommunicationListAdapter(Activity activity, ListView listView, List<GroupBean> groups) {
		super(activity, R.layout.tab_communication_item, groups);
	}

	@Override
	public void fillView(ViewGroup viewGroup, View convertView, GroupBean group, int position) {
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
	}
}
