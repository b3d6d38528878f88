/*
 * Lists orders, each row showing the number, date, status, total quantity and a two-color total
 * price. Each row also has a nested list of the order's products, built by a fresh
 * OrderProductAdapter. The type passed to the constructor is fixed for the adapter's life: it
 * picks the action button's text or hides the button. It is also sent with the order ID to
 * DetailOrderActivity when a row is tapped. Rows recycle through a ViewHolder kept in the view's
 * tag.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.obsaren.customer.entity.OrdersEntity.Order;
import cn.obsaren.fosun.ui.order.DetailOrderActivity;
import cn.obsaren.fosun.ui.widget.MyListView;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class RecentOrdersAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    private List<Order> mList;
    /**
     * Order group. Values 1 and 2 each select a button label, any other value hides the button,
     * and the value is also sent as the groupType extra.
     */
    private int type;
    private Context mContext;

    public RecentOrdersAdapter(Context context, List<Order> list, int type) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list is treated as having no rows.
        return mList == null ? 0 : mList.size();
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
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates the order row once and caches its text views, pay button and nested product
            // list in the holder.
            convertView = mInflater.inflate(R.layout.item_recent_orders, null);
            holder.orderNumber = (TextView) convertView
                    .findViewById(R.id.order_number);
            holder.orderDate = (TextView) convertView
            		.findViewById(R.id.order_date);
            holder.orderStatus = (TextView) convertView
            		.findViewById(R.id.order_status);
            holder.orderCount = (TextView) convertView
            		.findViewById(R.id.product_num);
            holder.orderPrice = (TextView) convertView
            		.findViewById(R.id.order_money);
            holder.payBtn = (Button) convertView
            		.findViewById(R.id.order_pay_btn);
            holder.products = (MyListView)convertView
            		.findViewById(R.id.products);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Order order = mList.get(position);
        holder.orderNumber.setText("订单编号：" + order.getOrderNO());
        holder.orderDate.setText("订单时间：" + order.getOrderDate());
        holder.orderStatus.setText(order.getOrderStatusDesc());
        holder.orderCount.setText("共计" + order.getTotalQty() + "件商品");
        holder.orderPrice.setText("总价：￥"
                + StringUtil.createTwoDigits(order.getTotalAmount()));
        // A new nested adapter is made on every bind, so a recycled row shows the products of its
        // current order.
        OrderProductAdapter adapter = new OrderProductAdapter(mInflater.getContext(), order.getOrderDetails());
        holder.products.setAdapter(adapter);

        // The price text is rebuilt as spans: characters 0 to 2 are the three-character 总价： label
        // and get one color, and everything from index 3 on gets the other. For 总价：￥12.50 the
        // first span covers 总价： and the second covers ￥12.50. Index 3 holds only while the label
        // stays exactly three characters.
        SpannableStringBuilder builder = new SpannableStringBuilder(holder.orderPrice.getText().toString());
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.parseColor("#333333"));
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.parseColor("#fe7c23"));
        builder.setSpan(redSpan1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan2, 3, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.orderPrice.setText(builder);
        
        // 1: 待付款, 2: 待收货, 其他类型隐藏按钮
        if(type == 1) {
        	holder.payBtn.setText("付款");
        } else if(type == 2) {
        	holder.payBtn.setText("确认收货");
        } else {
        	// Because type is fixed per adapter, every row takes the same branch, so a hidden
        	// button is never rebound into a visible branch.
        	holder.payBtn.setVisibility(View.GONE);
        }

        // The listener is set again on each bind and captures this row's order, so a recycled row
        // opens the order it now shows. orderId and groupType are the extras given to
        // DetailOrderActivity.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, DetailOrderActivity.class);
				it.putExtra("orderId", order.getOrderID());
				it.putExtra("groupType", type);
				mContext.startActivity(it);
			}
		});
        return convertView;
    }

    private static final class ViewHolder {
        public TextView orderNumber;
        public TextView orderDate;
        public TextView orderStatus;
        public TextView orderCount;
        public TextView orderPrice;
        public MyListView products;
        public Button payBtn;
    }
}
