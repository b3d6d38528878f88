/*
 * Binds shopping-cart items to list rows and turns taps on each row's minus, add, select and
 * delete controls into changes to the shared item list, followed by a redraw and a call back to
 * the owning cart screen. Each row's current position is stored as the tag of its controls, so one
 * click handler serves every row. A tap on the row image opens the product detail screen for that
 * item. Because notifyDataSetChanged also calls refrashView, every change made here refreshes the
 * activity as well.
 */
package cn.obsaren.fosun.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.fosun.entity.ShoppingCarEntity;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.product.ProductdetailActivity;
import cn.obsaren.fosun.ui.shopping.ShoppingCartActivity;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class ShoppingCartAdapter extends AdapterBase<ShoppingCarEntity.CartItem> implements View.OnClickListener{

	private ShoppingCartActivity mActivity;
	private String customerId;
	
	public ShoppingCartAdapter(ShoppingCartActivity activity,List<ShoppingCarEntity.CartItem> infoList) {
		super();
		this.mActivity = activity;
		// Read once when the adapter is built, so later session changes do not reach the
		// detail-screen links built below.
		this.customerId = SessionApp.getInstance_2().getCustomerId();
		setList(infoList);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after the base redraw, so the activity refreshes against the already updated list.
		mActivity.refrashView();
	}
	
	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.shopping_car_in_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.minus = (TextView) convertView.findViewById(R.id.minus);
			holder.add = (TextView) convertView.findViewById(R.id.add);
			holder.selectFlag = (ImageView) convertView.findViewById(R.id.select_flag);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.image = (ImageView) convertView.findViewById(R.id.shopping_car_item_img);
			
			holder.minus.setOnClickListener(this);
			holder.add.setOnClickListener(this);
			holder.selectFlag.setOnClickListener(this);
			holder.delete.setOnClickListener(this);
			// The holder is copied to a final local so the listener can capture it, and the
			// position is read from the tag when the image is tapped rather than fixed here.
			final ViewHolder rowHolder = holder;
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete tag is rewritten on every bind, so after recycling it still gives
					// this row's current position.
					ShoppingCarEntity.CartItem cartItem=mList.get((Integer) rowHolder.delete.getTag());
					//传入Id
					String targetContent = "customerid=" + customerId + "$itemid=" + cartItem.getItemId();
					Intent intent = new Intent(mActivity, ProductdetailActivity.class);
					intent.putExtra("targetContent", targetContent);
					intent.putExtra("style","product");
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Recycled rows carry old tags, so the positions must be reset on each bind before any tap
		// can use them.
		holder.minus.setTag(position);
		holder.add.setTag(position);
		holder.selectFlag.setTag(position);
		holder.delete.setTag(position);
		
		ShoppingCarEntity.CartItem bean = mList.get(position);
		// A null item leaves whatever a recycled row showed before.
		if (bean != null) {
			ImageLoaderUtil.displayImageByUrl(holder.image, bean.getImageUrl());
			holder.name.setText(bean.getItemName());
			holder.price.setText("\uffe5"+ StringUtil.fmtMicrometer(String.valueOf(bean.getSalesPrice())));
			holder.count.setText(String.valueOf(bean.getQty()));
			if (bean.isSelected()) {
				holder.selectFlag.setImageResource(R.drawable.shopping_car_yes);
			} else {
				holder.selectFlag.setImageResource(R.drawable.shopping_car_no);
			}
			
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag was set in getExView, so it gives the row this control belongs to.
		int position = (Integer) v.getTag();
		int count = mList.get(position).getQty();
		ShoppingCarEntity.CartItem bean = mList.get(position);
		switch (v.getId()) {
		case R.id.minus:
			// Quantity never drops below 1: at 2 it becomes 1 and the update is sent, at 1 nothing
			// happens.
			if(count > 1){
				mList.get(position).setQty(--count);
				notifyDataSetChanged();
				mActivity.updateShoppingCart(bean.getSkuId(),count);
			}
			break;
		case R.id.add:
			// No upper limit is checked here. The local count and the redraw come before
			// updateShoppingCart is called.
			mList.get(position).setQty(++count);
			notifyDataSetChanged();
			mActivity.updateShoppingCart(bean.getSkuId(),count);
			break;

		case R.id.select_flag:
			// Selection changes only locally. The activity learns of it through the refresh in
			// notifyDataSetChanged.
			if (bean.isSelected()) {
				bean.setSelected(false);
			} else {
				bean.setSelected(true);
			}
			notifyDataSetChanged();
			break;
		case R.id.delete:
			// The item was fetched before removal, so its SKU id is still available for
			// deleteShoppingCart.
			mList.remove(bean);
			notifyDataSetChanged();
			mActivity.deleteShoppingCart(bean.getSkuId());
			break;
		}
	}
	
	
	/**
	 * Caches the row's child views and is kept as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView name;
		TextView price;
		TextView count;
		TextView minus;
		TextView add;
		ImageView selectFlag;
		ImageView delete;
		ImageView image;
	}
	
}
