/*
 * Row adapter for UserTag items that converts each item to a UserBean and shows its avatar, name
 * pair and company line. It passes the caller's list to ArrayAdapter, which keeps that list as its
 * data, so changes the caller makes become visible after notifyDataSetChanged.
 */
package cn.obsaren.fosun.ui.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.ConvertBeanByResponseUtil;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.customer.entity.UserTag;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.ImageManager;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<UserTag> {
	Activity mActivity;
	UserTag mBean;

	public UserListAdapter(Activity activity, ListView mListView, List<UserTag> mListData) {
		// Resource id 0 is acceptable here because getView inflates its own layout.
		super(activity, 0, mListData);
		mActivity = activity;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_item_userlist, null);
			holder.mivImage = (ImageView) convertView.findViewById(R.id.listview_userlist_iv_image);
			holder.mivPrompt = (ImageView) convertView.findViewById(R.id.listview_userlist_iv_prompt);
			holder.mtvName = (TextView) convertView.findViewById(R.id.listview_userlist_tv_Name);
			holder.mtvJobTitle = (TextView) convertView.findViewById(R.id.listview_userlist_tv_job);
			holder.mtvVersion = (TextView) convertView.findViewById(R.id.listview_userlist_tv_version);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The mBean field is reused for each row being bound.
		mBean = getItem(position);
		if (mBean != null) {
			// Text and avatar come from the converted UserBean, not from the UserTag fields
			// directly.
			UserBean mBean2 = ConvertBeanByResponseUtil.getUserBean2(mBean);
			// Example: Name "Wang" and EName "Tony" are shown as "Wang | Tony".
			holder.mtvName.setText(mBean2.Name + " | "+mBean2.EName);
			ImageManager.from(mActivity).displayImage(holder.mivImage, mBean2.AvatarUrl, R.drawable.default_user);
			holder.mivPrompt.setVisibility(View.GONE);
			// Company, department and position are joined with single spaces.
			holder.mtvJobTitle.setText(mBean2.Company + " "+mBean2.Deptment + " "+mBean2.Position);
			}
		return convertView;
	}

	public class ViewHolder {
		public ImageView mivImage;
		public ImageView mivPrompt;
		public TextView mtvName;
		public TextView mtvJobTitle;
		public TextView mtvVersion;
	}
}
