/*
 * Lists collectors as a ranking: each row shows the rank, the collector's name and the value
 * returned by getGetVipCount. The first three ranks each get their own circle background and text
 * colour, and every later rank shares a grey style. Rows reuse their views through a ViewHolder
 * kept in the view tag. The list passed to the constructor is used directly, so the adapter
 * reflects that list whenever it redraws.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.customer.entity.Collector;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class CollectListAdapter extends BaseAdapter {
	
	private List<Collector> mList;
	private LayoutInflater mInflater;
	
	public CollectListAdapter(Context context,List<Collector> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
    }
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the Collector; callers that need the entry must read it from
		// the list themselves.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(null == convertView){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_collector_list, null);
			holder.grade = (TextView)convertView.findViewById(R.id.collector_grade);
			holder.name = (TextView)convertView.findViewById(R.id.collector_name);
			holder.num = (TextView)convertView.findViewById(R.id.collector_num);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
        }
		
		// Ranks are one-based: position 0 shows "1", position 3 shows "4".
		holder.grade.setText(String.valueOf(position+1));
		
		// Every branch sets both the background and the colour, so a recycled row from a top-three
		// position does not keep its old style.
		if(position == 0){
			holder.grade.setBackgroundResource(R.drawable.shape_35_dp_circle_1);
			holder.grade.setTextColor(Color.parseColor("#db0000"));
		}else if(position == 1){
			holder.grade.setBackgroundResource(R.drawable.shape_35_dp_circle_2);
			holder.grade.setTextColor(Color.parseColor("#f53c00"));
		}else if(position == 2){
			holder.grade.setBackgroundResource(R.drawable.shape_35_dp_circle_3);
			holder.grade.setTextColor(Color.parseColor("#faa300"));
		}else {
			holder.grade.setBackgroundResource(R.drawable.shape_35_dp_circle_4);
			holder.grade.setTextColor(Color.parseColor("#c1c1c1"));
		}
		
		Collector collector = mList.get(position);
		holder.name.setText(collector.getName());
		// Converted to a string by concatenation before being set.
		holder.num.setText(collector.getGetVipCount()+"");
		return convertView;
	}
	
	private static final class ViewHolder{
        public TextView grade;
        public TextView name;
        public TextView num;
	}

}
