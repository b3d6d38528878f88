/*
 * Shows a ranked list of IncomeMember entries: each row has a rank badge, the member's name and an
 * amount formatted by StringUtil.createTwoDigits. The rank comes from the row's position, not from
 * the data, so the order of the list passed in is the order of the ranks shown. Rows recycle
 * through a ViewHolder stored in the view's tag.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.customer.entity.IncomeMember;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class IncomeListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    /**
     * Kept by reference and must be non-null, since getCount calls size on it.
     */
    private List<IncomeMember> mList;

    public IncomeListAdapter(Context context, List<IncomeMember> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the three text views only for a new row. Recycled rows take the
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_income_list, null);
            holder.grade = (TextView) convertView
                    .findViewById(R.id.income_grade);
            holder.name = (TextView) convertView
            		.findViewById(R.id.income_name);
            holder.num = (TextView) convertView
            		.findViewById(R.id.income_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The rank is position plus one, so position 0 shows 1 and position 4 shows 5.
        holder.grade.setText(String.valueOf(position + 1));
        // The first three ranks each get their own circle background and text color, and every
        // later rank shares the fourth style. Both properties are set in every branch, so a
        // recycled row that once showed rank 1 loses that styling when it is rebound to rank 7.
        if(position == 0) {
        	holder.grade.setBackgroundResource(R.drawable.shape_35_dp_circle_1);
        	holder.grade.setTextColor(Color.parseColor("#e53420"));
        } else if(position == 1) {
        	holder.grade.setBackgroundResource(R.drawable.shape_35_dp_circle_2);
        	holder.grade.setTextColor(Color.parseColor("#ff7201"));
        } else if(position == 2) {
        	holder.grade.setBackgroundResource(R.drawable.shape_35_dp_circle_3);
        	holder.grade.setTextColor(Color.parseColor("#ffbb00"));
        } else {
        	holder.grade.setBackgroundResource(R.drawable.shape_35_dp_circle_4);
        	holder.grade.setTextColor(Color.parseColor("#d8d8d8"));
        }

        final IncomeMember item = mList.get(position);
        holder.name.setText(item.getName());
        holder.num.setText(StringUtil.createTwoDigits(item.getAmount()));

        return convertView;
    }

    private static final class ViewHolder {
        public TextView grade;
        public TextView name;
        public TextView num;
    }
}
