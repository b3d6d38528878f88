/*
 * Binds each SubOrder of an order to a product row showing its image, name, quantity and price.
 * RecentOrdersAdapter creates one of these per order to fill the nested product list. It uses the
 * same row layout and view ids as DetailOrderProductAdapter but reads a single image URL from the
 * item itself. Rows recycle through a ViewHolder stored in the view's tag, and every field is
 * rewritten on each bind.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.customer.entity.OrdersEntity.SubOrder;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class OrderProductAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    /**
     * Kept by reference and must be non-null, since getCount calls size on it. When
     * RecentOrdersAdapter builds this adapter, this is the order's detail list.
     */
    private List<SubOrder> mList;

    public OrderProductAdapter(Context context, List<SubOrder> list) {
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
        // Inflates the shared product row layout only when there is no view to recycle, and caches
        // its four views in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_recent_order_product, null);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.order_product_img);
            holder.name = (TextView) convertView
            		.findViewById(R.id.order_product_name);
            holder.num = (TextView) convertView
            		.findViewById(R.id.order_product_num);
            holder.price = (TextView) convertView
            		.findViewById(R.id.order_product_price);
            

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SubOrder item = mList.get(position);
        // The image is loaded only for a non-empty URL. Otherwise the ImageView is cleared.
        holder.img.setImageDrawable(null);
        if(!StringUtil.isEmpty(item.getImageUrl())) {
        	ImageLoaderUtil.displayImageByUrl(holder.img, item.getImageUrl());
        }
        holder.name.setText(item.getItemName());
        // The quantity is appended exactly as returned, with no int cast as in the detail adapter.
        holder.num.setText("数量：" + item.getQty());
        // The price label reads ￥, then the price formatted by createTwoDigits, then 元.
        holder.price.setText("￥" + StringUtil.createTwoDigits(item.getSalesPrice()) + "元");

        return convertView;
    }

    private static final class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView num;
        public TextView price;
    }
}
