/*
 * Binds each EventApplyUser in a list to a grid cell holding an avatar and a name label, and
 * reuses recycled cells through a ViewHolder kept in the cell's tag.
 */
package cn.obsaren.fosun.ui.events;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.customer.entity.EventApplyUser;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.ImageManager;

import java.util.List;

/**
 * 活动报名-已报名用户适配器
 *
 */
public class EventSignupAdapter extends ArrayAdapter<EventApplyUser> {

	private Activity mActivity;
	/**
	 * Each getView call overwrites this, so it only holds the item of the latest call.
	 */
	private EventApplyUser mBean;

	public EventSignupAdapter(Activity activity, GridView mListView, List<EventApplyUser> mListData) {
		super(activity, 0, mListData);
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled cell is available, so a new one is inflated and its
		// child views are looked up once and stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.view_gardview_apply_user_layout, null);

			holder.mivImage = (ImageView) convertView.findViewById(R.id.view_gardview_apply_user_iv_avatar);
			holder.mivName = (TextView) convertView.findViewById(R.id.view_gardview_apply_user_tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mBean = getItem(position);
		if (mBean != null) {
			ImageManager.from(mActivity).displayImage(holder.mivImage, mBean.UserImageUrl, R.drawable.default_user);
			holder.mivName.setText(mBean.UserName);
			// INVISIBLE keeps the label's space in the layout, so cells keep the same height as
			// when names are shown; the text is still set on it.
			holder.mivName.setVisibility(View.INVISIBLE);//不显示已报名用户的名称
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView mivName;
		public ImageView mivImage;
	}

}
