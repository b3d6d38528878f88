/*
 * Renders each EventVote as a list row showing its title and a status label, whose text and
 * background depend on VoteFlag. Recycled rows are reused through a ViewHolder kept in the row's
 * tag.
 */
package cn.obsaren.fosun.ui.events;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.EventVote;
import cn.obsaren.zanduoduo.R;

import java.util.List;

/**
 * 活动投票列表
 *
 */
public class EventVoteListAdpter extends ArrayAdapter<EventVote> {

	Activity mActivity;
	/**
	 * Each getView call overwrites this, so it only holds the item of the latest call.
	 */
	EventVote mBean;

	public EventVoteListAdpter(Activity activity, ListView mListView, List<EventVote> mListData) {
		super(activity, 0, mListData);
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views looked up only when no recycled row is
		// supplied.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_item_vote, null);

			holder.mivTitle = (TextView) convertView.findViewById(R.id.listview_item_vote_tv_title);
			holder.mtvStatus = (TextView) convertView.findViewById(R.id.listview_item_vote_tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mBean = getItem(position);
		if (mBean != null) {
			holder.mivTitle.setText(mBean.VoteTitle);
			// With the constant first, a null VoteFlag falls into the else branch, so only the
			// exact string "0" gets the not-voted text and gray background; "1" or any other value
			// gets the voted text and orange background.
			if ("0".equals(mBean.VoteFlag)) {
				holder.mtvStatus.setText("未投票");
				holder.mtvStatus.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.vote_btn_gray));
			} else {
				holder.mtvStatus.setText("已投票");
				holder.mtvStatus.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.vote_btn_orange));
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView mivTitle;
		public TextView mtvStatus;
	}

}
