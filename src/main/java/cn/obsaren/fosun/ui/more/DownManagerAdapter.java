/*
 * Binds each CourseBean to a download row, reusing row views through a ViewHolder stored as the
 * view's tag. A row's state comes from three bean fields. percentage picks the number text and
 * whether the action icon flickers, IsDownloading picks the down or pause icon, and isDownloaded
 * equal to "1" hides the progress area and shows a detail icon. A flag set through setShowCheck
 * shows a check icon on each row. Tapping the icon flips the bean's Ischecked and redraws.
 */
package cn.obsaren.fosun.ui.more;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.CourseBean;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.DataConversion;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DownManagerAdapter extends ArrayAdapter<CourseBean> {

	public class ViewHolder {

		public TextView mtvName;
		public TextView mtvType;

		public TextView mtvNumber;

		public ProgressBar progressBar;

		public ImageView mivAction;

		public RelativeLayout progressRl1;

		public RelativeLayout progressRl2;

		public ImageView mcheck;

	}

	Activity mActivity;
	boolean isShowCheck;

	/**
	 * mListData is the same list the ArrayAdapter reads, so changes made by the activity show on
	 * the next notifyDataSetChanged.
	 */
	public DownManagerAdapter(Activity activity, ListView mListView, List<CourseBean> mListData, boolean isShowCheck) {
		super(activity, 0, mListData);
		mActivity = activity;
		this.isShowCheck = isShowCheck;
		this.mListData = mListData;
	}

	List<CourseBean> mListData;

	/**
	 * Working field holding the bean of the row currently being bound in getView.
	 */
	CourseBean mBean;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once for each new row; recycled rows reuse the holder kept in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_item_down_manager, null);

			holder.mtvName = (TextView) convertView.findViewById(R.id.item_tv_title);

			holder.mtvType = (TextView) convertView.findViewById(R.id.item_tv_type);

			holder.mtvNumber = (TextView) convertView.findViewById(R.id.item_tv_number);

			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

			holder.mivAction = (ImageView) convertView.findViewById(R.id.item_iv_action);

			holder.progressRl1 = (RelativeLayout) convertView.findViewById(R.id.listview_item_down_manger_rl_progress1);
			holder.progressRl2 = (RelativeLayout) convertView.findViewById(R.id.listview_item_down_manger_rl_progress2);

			holder.mcheck = (ImageView) convertView.findViewById(R.id.listview_downmanage_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh listener on every bind ties the check icon to the bean now at this position, not
		// the one the recycled row showed before.
		holder.mcheck.setOnClickListener(new CheckboxClick(getItem(position)));
		mBean = getItem(position);

		if (mBean != null) {
			holder.mtvName.setText(mBean.CourseName);
			holder.mtvType.setText(mBean.ChapterTitle);
			// The percentage is parsed with 0 as the fallback, and the result feeds both the bar
			// and the text.
			int progress = DataConversion.parseInt(mBean.percentage, 0);
			holder.mtvNumber.setText(progress + "%");

			holder.progressBar.setProgress(progress);
			// Stops any flicker left over from a recycled row before deciding whether this row
			// flickers.
			holder.mivAction.clearAnimation();
			// Example: "45" shows "45%" and flickers, while "0" and "100" fall through to the
			// later checks.
			if (StringUtils.isNotBlank(mBean.percentage) && !"100".equals(mBean.percentage) && !"0".equals(mBean.percentage)) { // 下载中
				holder.mtvNumber.setVisibility(View.VISIBLE);
				holder.mtvNumber.setText(mBean.percentage + "%");
				setFlickerAnimation(holder.mivAction);
			} else if ("1".equals(mBean.isDownloaded)) { // 下载完
				holder.mtvNumber.setVisibility(View.VISIBLE);
				holder.mtvNumber.setTextColor(mActivity.getResources().getColor(R.color.training_FILISH));
			} else if (StringUtils.isNotBlank(mBean.percentage) && !mBean.IsDownloading) { // 待下载
				holder.mtvNumber.setVisibility(View.VISIBLE);
				holder.mtvNumber.setTextColor(mActivity.getResources().getColor(R.color.training_LOADING));
			} else {
				holder.mtvNumber.setVisibility(View.GONE);
			}
			if (mBean.IsDownloading) {
				holder.mivAction.setImageResource(R.drawable.down_icon);
			} else {
				holder.mivAction.setImageResource(R.drawable.pause_icon);
			}
			// For downloaded rows, the detail icon replaces the icon chosen just above.
			if ("1".equals(mBean.isDownloaded)) {
				holder.progressRl1.setVisibility(View.GONE);
				holder.progressRl2.setVisibility(View.GONE);
				holder.mivAction.setImageResource(R.drawable.click_detail);
			} else {
				holder.progressRl1.setVisibility(View.VISIBLE);
				holder.progressRl2.setVisibility(View.VISIBLE);
			}

			if (isShowCheck) {
				holder.mcheck.setVisibility(View.VISIBLE);
				if (mBean.Ischecked) {
					holder.mcheck.setImageResource(R.drawable.gou);
				} else {
					holder.mcheck.setImageResource(R.drawable.uncheck_icon);
				}
			} else {
				holder.mcheck.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	/**
	 * 闪动动画
	 */
	private void setFlickerAnimation(ImageView iv_chat_head) {
		// Fades alpha from 1 to 0 over 1000 ms and back again, repeating forever, so one full
		// blink takes two seconds.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(1000);// 设置动画持续时间
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		iv_chat_head.setAnimation(animation);
	}

	/**
	 * Does not redraw by itself; callers follow it with notifyDataSetChanged.
	 */
	public void setShowCheck(boolean isShowCheck) {
		this.isShowCheck = isShowCheck;
	}

	public class CheckboxClick implements View.OnClickListener {

		private CourseBean courseBean;

		public CheckboxClick(CourseBean courseBean) {
			this.courseBean = courseBean;
		}

		@Override
		public void onClick(View view) {
			// Toggling the bean itself keeps the choice when rows are recycled; the redraw swaps
			// between the gou and uncheck_icon images.
			courseBean.Ischecked = !courseBean.Ischecked;
			notifyDataSetChanged();
		}

	}
}
