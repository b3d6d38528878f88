/*
 * Shows one row per MonthOrder with the month ID, the order count and two amounts formatted by
 * StringUtil.createTwoDigits. The list given to the constructor is kept by reference, so its size
 * drives getCount and getView reads each row's item straight from it. Rows are recycled through a
 * ViewHolder stored as the row view's tag.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.customer.entity.MonthOrder;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class DetailOrderAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    /**
     * Kept by reference, not copied, and it must be non-null because getCount calls size on it.
     */
    private List<MonthOrder> mList;

    public DetailOrderAdapter(Context context, List<MonthOrder> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MonthOrder, because getView reads items straight
        // from mList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use of a row, the layout is inflated once and its four TextViews are cached in
        // a holder set as the tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_detail_orders, null);
            holder.date = (TextView) convertView
                    .findViewById(R.id.month);
            holder.ordersNum = (TextView) convertView
            		.findViewById(R.id.orders_num);
            holder.memeberIncome = (TextView) convertView
            		.findViewById(R.id.member_income);
            holder.collectIncome = (TextView) convertView
            		.findViewById(R.id.collect_income);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MonthOrder item = mList.get(position);
        // Concatenating with an empty string turns the values into text. All four fields are
        // rewritten on every bind, so a recycled row keeps nothing from its earlier position.
        holder.date.setText("" + item.getMonthID());
        holder.ordersNum.setText("" + item.getOrderCount());
        holder.memeberIncome.setText(StringUtil.createTwoDigits(item.getOrderAmount()));
        holder.collectIncome.setText(StringUtil.createTwoDigits(item.getOrderMonthIncome()));

        return convertView;
    }

    private static final class ViewHolder {
        public TextView date;
        public TextView ordersNum;
        public TextView memeberIncome;
        public TextView collectIncome;
    }
}
