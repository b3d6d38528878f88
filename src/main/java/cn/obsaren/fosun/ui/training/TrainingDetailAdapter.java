/*
 * ArrayAdapter that draws one row per chapter, reusing recycled row views through a ViewHolder
 * stored as each view's tag. Each row shows the chapter title and one of two icon pairs: check
 * plus detail icon when isDownloaded is "1", otherwise uncheck plus download icon. The resource id
 * 0 passed to the superclass is never used for inflation, because getView inflates its own layout.
 */
package cn.obsaren.fosun.ui.training;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.CourseBean;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.DataConversion;

import java.util.List;

/**
 * 培训详情章节列表适配器
 */
public class TrainingDetailAdapter extends ArrayAdapter<CourseBean> {

	Activity mActivity;
	CourseBean mBean;
	public TrainingDetailAdapter(Activity activity, ListView mListView,
			List<CourseBean> mListData) {
		super(activity, 0, mListData);

		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.listview_item_training_detail, null);
			holder.mtvSelectedIcon = (ImageView) convertView.findViewById(R.id.item_iv_complete_icon);
			holder.mtvName = (TextView) convertView
					.findViewById(R.id.item_tv_title);
			holder.mtvNumber = (TextView) convertView
					.findViewById(R.id.item_tv_number);
			holder.mtvIcon = (ImageView) convertView
					.findViewById(R.id.item_iv_action);
			
			// The tag lets a recycled view skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mBean = getItem(position);
		if (null != mBean) {
			
			holder.mtvName.setText(mBean.ChapterTitle);

			DataConversion.parseInt(mBean.ChapterID, 0);
			
			
			// Both icons are set in each branch because a recycled row still carries the drawables
			// of the chapter it showed before.
			if ("1".equals(mBean.isDownloaded)) {
				holder.mtvSelectedIcon.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.gou));
				holder.mtvIcon.setImageDrawable(mActivity.getResources()
						.getDrawable(R.drawable.click_detail));
			} else {
				holder.mtvIcon.setImageDrawable(mActivity.getResources()
						.getDrawable(R.drawable.down_icon));
				holder.mtvSelectedIcon.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.uncheck_icon));
			}
		}
		return convertView;
	}

	/**
	 * 列表项Holder类
	 */
	public class ViewHolder {

		public ImageView mtvIcon;
		public TextView mtvName;
		public TextView mtvNumber;
		public ImageView mtvSelectedIcon;

	}

}
