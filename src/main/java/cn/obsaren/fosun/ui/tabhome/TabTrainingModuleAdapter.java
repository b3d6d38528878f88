/*
 * Binds each TrainingBean to one grid cell from view_train_item, showing its category name and
 * course number. The list given to the constructor is held by the base ArrayAdapter, so in-place
 * changes the caller makes appear after notifyDataSetChanged.
 */
package cn.obsaren.fosun.ui.tabhome;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.obsaren.customer.entity.TrainingBean;
import cn.obsaren.zanduoduo.R;

import java.util.List;

/**
 * 描述：培训Home结果信息列表
 */
public class TabTrainingModuleAdapter extends ArrayAdapter<TrainingBean> {

	private Activity mActivity;
	private TrainingBean mBean;
	private List<TrainingBean> trainingBeanData;

	public TabTrainingModuleAdapter(Activity activity, List<TrainingBean> trainingBeanData) {
		super(activity, 0, trainingBeanData);
		this.mActivity = activity;
		this.trainingBeanData = trainingBeanData;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A cell is inflated only when no recycled view is given; the ViewHolder stored in its tag
		// saves the two lookups on reuse.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.view_train_item, null);
			holder.mivCourseMoudleName = (TextView) convertView.findViewById(R.id.view_train_item_module_name);
			holder.mivCourseNum = (TextView) convertView.findViewById(R.id.view_train_item_module_num);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		mBean = this.getItem(position);

		// A null item leaves the cell with whatever text a recycled view last showed.
		if (mBean != null) {
			holder.mivCourseMoudleName.setText(mBean.TrainingCategoryName);
			holder.mivCourseNum.setText(mBean.CourseNumber);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView mivCourseMoudleName, mivCourseNum;
	}

}
