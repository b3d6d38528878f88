/*
 * Shows a list of UserBean rows with an avatar, a name, a selection icon and a joined company,
 * department and position line, and lets the list be narrowed by a search string. The filter keeps
 * a snapshot of the full list taken on its first run and builds each result from that snapshot. It
 * then swaps the result into mListData, which getCount, getItem and getView all read, so the rows
 * shown always follow the last published filter. Tapping an avatar opens UserDetailActivity for
 * that row's user.
 */
package cn.obsaren.fosun.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.ui.user.UserDetailActivity;
import cn.obsaren.fosun.utils.CommonUtil;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupUserListAdapter extends ArrayAdapter<UserBean> implements
		Filterable {
	Activity mActivity;
	List<UserBean> mListData;

	public GroupUserListAdapter(Activity activity, ListView mListView,
			List<UserBean> mListData) {
		super(activity, 0, mListData);
		this.mActivity = activity;
		this.mListData = mListData;
	}

	private ItemFilter mFilter = new ItemFilter();

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private final Object mLock = new Object();
	/**
	 * Full list copied from mListData on the first filter run and reused by every later run, so a
	 * narrower search can always widen again; later changes to the caller's list are not picked
	 * up.
	 */
	ArrayList<UserBean> mOriginalValues;

	/** Filters users by name, department or position, ignoring case. */
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<UserBean>(mListData);
				}
			}

			// An empty or null search returns a fresh copy of the whole snapshot rather than the
			// snapshot itself, so publishing it never lets mListData share the snapshot.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<UserBean> list;
				synchronized (mLock) {
					list = new ArrayList<UserBean>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString();

				final ArrayList<UserBean> values = mOriginalValues;
				final int count = values.size();

				final ArrayList<UserBean> newValues = new ArrayList<UserBean>(
						count);

				for (int i = 0; i < count; i++) {
					final UserBean value = values.get(i);

					// Matches a substring anywhere, not only a prefix, in any of the three fields:
					// searching "ale" keeps a user whose Deptment is "Sales".
					if (StringUtils.containsIgnoreCase(value.Name, prefixString)||StringUtils.containsIgnoreCase(value.Deptment, prefixString)
							||StringUtils.containsIgnoreCase(value.Position, prefixString)) {
						newValues.add(value);
					}

				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// From here on the adapter reads this list instead of the list handed to the
			// constructor.
			mListData = (ArrayList<UserBean>) results.values;
			// With no matches the list view is told its data is invalid rather than just changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.listview_item_group_userlist, null);
			holder.fistAlphaTextView = (TextView) convertView
					.findViewById(R.id.tai_first_alpha);
			holder.mivImage = (ImageView) convertView
					.findViewById(R.id.listview_userlist_iv_image);
			holder.mivIfSelected = (ImageView) convertView
					.findViewById(R.id.listview_userlist_iv_ifselected);
			holder.mtvName = (TextView) convertView
					.findViewById(R.id.listview_userlist_tv_Name);
			holder.mtvJobTitle = (TextView) convertView
					.findViewById(R.id.listview_userlist_tv_job);
			holder.mtvTime = (TextView) convertView
					.findViewById(R.id.listview_userlist_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The shared mBean field is overwritten on every call, so it only holds the row currently
		// being bound.
		mBean = mListData.get(position);

		if (mBean != null) {
			final String currentAlpha = "" + subNameFirst(mBean.Name);
			holder.mtvName.setTextColor(0xff333333);
			// Any isActivation value other than 1 shows the name in light gray with a suffix
			// appended.
			if (mBean.isActivation == 1) {
				holder.mtvName.setText(mBean.Name);
			} else {
				holder.mtvName.setTextColor(Color.LTGRAY);
				holder.mtvName.setText(mBean.Name + "[未激活]");
			}
			ImageManager.from(mActivity).displayImage(holder.mivImage,
					mBean.AvatarUrl, R.drawable.default_user);

			final int fPosition = position;
			holder.mivImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Intent i = new Intent(mActivity, UserDetailActivity.class);
					// The user is looked up when the avatar is tapped, not when the row is bound,
					// so it comes from whatever mListData holds at that moment.
					i.putExtra("userid", mListData.get(fPosition).Id);
					mActivity.startActivity(i);
				}
			});

			String previewStr = "";
			// The header letter would show only when it differs from the previous row's letter;
			// the first row compares against an empty string.
			if (position >= 1) {
				UserBean info = getItem(position - 1);
				if (info != null) {
					previewStr = "" + subNameFirst(info.Name);
				}
			}
			if (!previewStr.equals(currentAlpha)) {
				holder.fistAlphaTextView.setVisibility(View.VISIBLE);
				holder.fistAlphaTextView.setText(currentAlpha);
			} else {
				holder.fistAlphaTextView.setVisibility(View.GONE);
			}
			// The alphabet section header is always hidden in this list
			holder.fistAlphaTextView.setVisibility(View.GONE);
			// A row that cannot be checked always gets the gray icon, whatever isChecked says.
			if (mBean.isChecked && mBean.checkAble) {
				holder.mivIfSelected
						.setImageResource(R.drawable.icon_add_user_selected);
			} else if (!mBean.checkAble) {
				holder.mivIfSelected
						.setImageResource(R.drawable.icon_add_user_gray);
			} else {
				holder.mivIfSelected
						.setImageResource(R.drawable.icon_add_user_unselected);
			}

			// Joins the non-empty parts with "-": Company "A", Deptment "Sales", empty Position
			// gives "A-Sales"; null Company, empty Deptment, Position "Lead" gives "Lead".
			String company = mBean.Company == null ? "" : mBean.Company;
			if (!TextUtils.isEmpty(mBean.Deptment)) {
				if (company.length() == 0) {
					company += mBean.Deptment;
				} else {
					company += "-" + mBean.Deptment;
				}
			}
			if (!TextUtils.isEmpty(mBean.Position)) {
				if (company.length() == 0) {
					company += mBean.Position;
				} else {
					company += "-" + mBean.Position;
				}
			}
			holder.mtvJobTitle.setText(company);

			holder.mtvTime.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Count and items come from mListData, so they follow the filtered list rather than the list
	 * the superclass was given.
	 */
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public UserBean getItem(int arg0) {
		return mListData.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	UserBean mBean;

	/**
	 * Passes the first character through CommonUtil.charToPinYin and keeps the first upper-case
	 * letter of the result; a blank name, or any exception during conversion, gives an empty
	 * string.
	 */
	private String subNameFirst(String name) {
		try {
			if (StringUtils.isNotBlank(name) && name.length() > 0) {
				return CommonUtil.charToPinYin(name.substring(0, 1))
						.toUpperCase().substring(0, 1);
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	public class ViewHolder {
		public TextView fistAlphaTextView;

		public ImageView mivImage;
		public TextView mtvName;
		public TextView mtvJobTitle;
		public TextView mtvTime;
		public ImageView mivIfSelected;
	}

}
