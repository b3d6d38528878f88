/*
 * Lists the sub-orders of one order detail, each row showing the first product image, the item
 * name, a quantity label and a price in yuan. Rows reuse a ViewHolder kept in the view's tag.
 * Every bound field, the image included, is set again on each getView, so a recycled row shows
 * only its current item. The image is fetched through ImageLoaderUtil from the first entry of the
 * item's image list.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.customer.entity.DetailOrderEntity.DeatilSubOrder;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class DetailOrderProductAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    /**
     * Kept by reference and must be non-null, since getCount calls size on it.
     */
    private List<DeatilSubOrder> mList;

    public DetailOrderProductAdapter(Context context, List<DeatilSubOrder> list) {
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
        // A row is inflated only when there is no view to recycle. Its image and three text views
        // are then cached in the holder so later binds skip findViewById.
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

        final DeatilSubOrder item = mList.get(position);
        // Only the first image is used. A null or empty image list, or an empty URL, leaves the
        // ImageView cleared.
        holder.img.setImageDrawable(null);
        if(item.getImageInfos() != null && item.getImageInfos().size() > 0) {
	        String imgUrl = item.getImageInfos().get(0).getImageUrl();
	        if(!StringUtil.isEmpty(imgUrl)) {
	        	ImageLoaderUtil.displayImageByUrl(holder.img, item.getImageInfos().get(0).getImageUrl());
	        }
        }
        holder.name.setText(item.getItemName());
        // The int cast makes the label show a whole number, dropping any fractional part of the
        // quantity.
        holder.num.setText("数量：" + (int)item.getQty());
        // The formatted price is wrapped in the ￥ prefix and 元 suffix, so the label reads ￥, then
        // the price, then 元.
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
