/*
 * Shows monthly income rows: the month id, then the collect, order and total amounts, each
 * formatted by StringUtil.createTwoDigits. Views are recycled through a ViewHolder kept in the row
 * tag. The constructor stores the caller's list itself, so the adapter shows whatever that list
 * holds when it redraws.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.customer.entity.MonthAmount;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class DetailIncomeAdapter extends BaseAdapter {
	
	private List<MonthAmount> mList;
	private LayoutInflater mInflater;
	
	public DetailIncomeAdapter(Context context,List<MonthAmount> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
    }
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position rather than the MonthAmount entry.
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
			convertView = mInflater.inflate(R.layout.item_detail_income, null);
			holder.date = (TextView)convertView.findViewById(R.id.month);
			holder.orderIncome = (TextView)convertView.findViewById(R.id.order_income);
			holder.collectIncome = (TextView)convertView.findViewById(R.id.collect_income);
			holder.totalIncome = (TextView)convertView.findViewById(R.id.total_income);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
        }
		
		MonthAmount monthAmount = mList.get(position);
		// The month id is shown as it is, turned into text by concatenation.
		holder.date.setText(monthAmount.getMonthID()+"");
		holder.collectIncome.setText(StringUtil.createTwoDigits(monthAmount.getCollectAmount()));
		holder.orderIncome.setText(StringUtil.createTwoDigits(monthAmount.getOrderAmount()));
		// All three amounts come straight from the entry; the total is not recomputed from the
		// other two.
		holder.totalIncome.setText(StringUtil.createTwoDigits(monthAmount.getTotalAmount()));
		return convertView;
	}
	
	private static final class ViewHolder{
        public TextView date;
        public TextView orderIncome;
        public TextView collectIncome;
        public TextView totalIncome;
	}

}
