/*
 * Binds CourseBean items to list rows that show the course name and chapter count, reusing each
 * row's views through a ViewHolder stored in the view tag. The list it is given is shared with
 * TrainingListActivity. Each row's delete button removes its course from the DataService cache and
 * from that shared list, then redraws the list.
 */
package cn.obsaren.fosun.ui.training;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CourseBean;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class TrainingListAdapter extends ArrayAdapter<CourseBean> {

	CourseBean mBean;
	Activity mActivity;
	List<CourseBean> mListData;
	public TrainingListAdapter(Activity act, ListView lv,
			List<CourseBean> listArray) {
		super(act, 0, listArray);
		this.mActivity = act;
		this.mListData = listArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.listview_item_training, null);
			holder.mtvName = (TextView) convertView
					.findViewById(R.id.item_tv_title);
			holder.mtvNumber = (TextView) convertView
					.findViewById(R.id.item_tv_number);
			holder.mBtnDel = (Button) convertView
					.findViewById(R.id.listview_item_training_del);
			holder.mRltext=(RelativeLayout) convertView
					.findViewById(R.id.listview_item_training_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind resets the row to its text state, since a recycled view may still show a
		// delete button revealed by a long press on another course.
		mBean = getItem(position);
		if (mBean != null) {
			holder.mtvName.setText(mBean.CourseName);
			holder.mtvNumber.setText("章节:" + mBean.ChapterNumber);
			holder.mBtnDel.setVisibility(View.GONE);
			holder.mRltext.setVisibility(View.VISIBLE);
			// A new DelTrain captures this position's bean, because the mBean field is overwritten
			// on every getView call.
			holder.mBtnDel.setOnClickListener(new DelTrain(mBean,this,mListData));
		}
		return convertView;
	}

	public class ViewHolder {
		public Button mBtnDel;
		public RelativeLayout mRltext;
		public TextView mtvName;
		public TextView mtvNumber;
	}

	public class DelTrain implements View.OnClickListener {
		CourseBean courseBean;
		TrainingListAdapter trainingListAdapter;
		private List<CourseBean> mListData;

		public DelTrain(CourseBean courseBean,TrainingListAdapter trainingListAdapter,List<CourseBean> mListData) {
			this.courseBean = courseBean;
			this.trainingListAdapter=trainingListAdapter;
			this.mListData = mListData;
		}

		@Override
		public void onClick(View v) {
			// 根据课程ID删除数据缓存
			DataService.getInstance().deleteCourse(courseBean.CourseID);
			// Removes the bean by equals from the same list the activity holds, so the row
			// disappears after notifyDataSetChanged without the list being refilled.
			mListData.remove(courseBean);
			trainingListAdapter.notifyDataSetChanged();
		}

	}
}
