/*
 * Binds each EventApplyUser to a grid cell with a rounded-corner avatar and a visible name, and
 * reuses recycled cells through a ViewHolder stored in the cell's tag; EventsApplyUserListActivity
 * uses it.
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

public class EventsApplyUserListAdpter extends ArrayAdapter<EventApplyUser>{

	private Activity mActivity;
	/**
	 * Each getView call overwrites this, and it is only read within that call.
	 */
	private EventApplyUser mBean;

	public EventsApplyUserListAdpter(Activity activity, GridView mListView, List<EventApplyUser> mListData) {
		super(activity, 0, mListData);
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New cells are inflated and their child views looked up once; recycled cells reuse the
		// holder from the tag.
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
			// Uses displayImageRoundCorner where EventSignupAdapter uses displayImage, and unlike
			// there the name label stays visible.
			ImageManager.from(mActivity).displayImageRoundCorner(holder.mivImage, mBean.UserImageUrl, R.drawable.default_user);
			holder.mivName.setText(mBean.UserName);
		}
		return convertView;
	}
	
	public class ViewHolder {
		public TextView mivName;
		public ImageView mivImage;
	}

}
