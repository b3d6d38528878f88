package cn.obsaren.fosun.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.obsaren.zanduoduo.R;

import java.util.List;

/**
 * Rows of the new chat group's member list: a pick box and the member's name.
 */
public class CreateGroupAdapter extends ArrayAdapter<GroupMemberList> {

	private final int layoutId;

	public CreateGroupAdapter(Context context, List<GroupMemberList> members, int layoutId) {
		super(context, layoutId, members);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.ckbSelect = (CheckBox) convertView.findViewById(R.id.dispatch_item_select_user_ckb);
			holder.tvName = (TextView) convertView.findViewById(R.id.dispatch_item_tv_username);
			// The list's item click toggles the box, so the box must leave the touch to the row.
			holder.ckbSelect.setFocusable(false);
			holder.ckbSelect.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupMemberList member = getItem(position);
		holder.ckbSelect.setChecked(member.isChecked());
		holder.tvName.setText(member.getUserName());
		return convertView;
	}

	private static class ViewHolder {
		CheckBox ckbSelect;
		TextView tvName;
	}
}
