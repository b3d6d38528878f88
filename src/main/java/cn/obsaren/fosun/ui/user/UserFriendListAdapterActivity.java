/*
 * Binds a list of chat users to rows that show avatar, name and company, and puts an
 * initial-letter header above a row whenever its name's initial differs from the row before. Row
 * data is read from mListData, which the nested filter replaces with a narrowed or restored copy.
 * getCount, getItem and getView all read that field, so they stay in step after filtering. The
 * first filter pass snapshots the unfiltered list into mOriginalValues, and every later search
 * matches against that snapshot rather than the current results.
 */
package cn.obsaren.fosun.ui.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.PirvateCharUser;
import cn.obsaren.fosun.utils.CommonUtil;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserFriendListAdapterActivity extends ArrayAdapter<PirvateCharUser> implements Filterable{
	Activity mActivity;
	/**
	 * Current rows; this starts as the caller's list and is reassigned by publishResults.
	 */
	List<PirvateCharUser> mListData;
	/**
	 * Scratch reference to the row being bound in getView.
	 */
	PirvateCharUser mBean;

	private ItemFilter mFilter = new ItemFilter();
	/**
	 * Full list captured on the first filter run; it stays null until then.
	 */
	ArrayList<PirvateCharUser> mOriginalValues;
	/**
	 * Guards the copies into and out of mOriginalValues, because performFiltering runs off the UI
	 * thread.
	 */
	private final Object mLock = new Object();
	public UserFriendListAdapterActivity(Activity activity, ListView mListView, List<PirvateCharUser> mListData) {
		super(activity, 0, mListData);
		mActivity = activity;
		this.mListData = mListData;
	}
	@Override
	public Filter getFilter() {
		return this.mFilter;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_item_group_userlist, null);
			holder.fistAlphaTextView = (TextView) convertView.findViewById(R.id.tai_first_alpha);
			holder.mivImage = (ImageView) convertView.findViewById(R.id.listview_userlist_iv_image);
			holder.mivIfSelected = (ImageView) convertView.findViewById(R.id.listview_userlist_iv_ifselected);
			holder.mtvName = (TextView) convertView.findViewById(R.id.listview_userlist_tv_Name);
			holder.mtvJobTitle = (TextView) convertView.findViewById(R.id.listview_userlist_tv_job);
			holder.mtvTime = (TextView) convertView.findViewById(R.id.listview_userlist_tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads mListData directly, the same source getCount uses, so positions match the filtered
		// list.
		mBean = mListData.get(position);
		if (mBean != null) {
			String tempStr = subNameFirst(mBean.userName);
			String tempPreview = "";
			// Row 0 keeps an empty previous initial, so it gets a header unless its own initial is
			// also empty.
			if(position>=1){
				PirvateCharUser temp = getItem(position-1);
				if(temp!=null)
					tempPreview = subNameFirst(temp.userName);
			}
			holder.mtvName.setText(mBean.userName);
			ImageManager.from(mActivity).displayImage(holder.mivImage, mBean.userImageUrl,R.drawable.default_user);

			// 首字母与上一项不同时显示分组字母
			if(!tempPreview.equals(tempStr)){
				holder.fistAlphaTextView.setVisibility(View.VISIBLE);
				holder.fistAlphaTextView.setText(tempStr);
			}else{
				holder.fistAlphaTextView.setVisibility(View.GONE);
				}
			// The selection mark and time are never shown in this list.
			holder.mivIfSelected.setVisibility(View.GONE);
			holder.mtvTime.setVisibility(View.GONE);
			holder.mtvJobTitle.setText(mBean.company);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public PirvateCharUser getItem(int position) {
		return mListData.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift whenever the filter changes the list.
		return position;
	}
	public class ViewHolder {
		public TextView fistAlphaTextView;

		public ImageView mivImage;
		public ImageView mivIfSelected;
		public TextView mtvName;
		public TextView mtvTime;
		public TextView mtvJobTitle;
	}

	/**
	 * Returns the upper-cased first character of CommonUtil.charToPinYin applied to the name's
	 * first character. It returns an empty string for a null or blank name, or when any step
	 * throws.
	 */
	private String subNameFirst(String name) {
		String result = "";
		try {
			if (StringUtils.isNotBlank(name) && name.length() > 0) {
				result = CommonUtil.charToPinYin(name.substring(0, 1).toString()).toUpperCase().substring(0, 1);
			}
		} catch (Exception e) {
		}
		return result;

	}
	private class ItemFilter extends Filter {
		@Override
		protected Filter.FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The list is snapshotted once so that clearing the search can bring back every row.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<PirvateCharUser>(mListData);
				}
			}

			// A null or empty query yields a fresh copy of the full snapshot.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<PirvateCharUser> list;
				synchronized (mLock) {
					list = new ArrayList<PirvateCharUser>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString();

				final ArrayList<PirvateCharUser> values = mOriginalValues;
				final int count = values.size();

				final ArrayList<PirvateCharUser> newValues = new ArrayList<PirvateCharUser>(count);

				for (int i = 0; i < count; i++) {
					final PirvateCharUser value = values.get(i);
					// This is a case-insensitive substring match, not a prefix test: "li" matches
					// both "Li Ming" and "Julie". A null userName never matches.
					if (StringUtils.containsIgnoreCase(value.userName, prefixString)) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread. An empty result invalidates the view; otherwise the list
			// refreshes in place.
			mListData = (ArrayList<PirvateCharUser>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
