/*
 * Lists payment methods as rows with a logo, a name, a description and a radio button. The only
 * row checked is the one whose position equals index.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.obsaren.fosun.entity.PayInfoEntity;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.ImageViewUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.zanduoduo.R;

import java.util.List;

/**
 * 支付适配器
 */
public class PayAdapter extends AdapterBase<PayInfoEntity> {

	private Context mcomtext;
	/**
	 * Starts at 0, so the first row is checked until setIndex is called. setIndex only stores the
	 * value, so the radio buttons change only when the rows are built again.
	 */
	private int index = 0; // 当前所选中的支付方式

	public PayAdapter(Context context, List<PayInfoEntity> list) {
		this.mcomtext = context;
		setList(list);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row is built
		// from scratch.
		View view = LayoutInflater.from(mcomtext).inflate(R.layout.list_pay_item, null);
		final PayInfoEntity bean = mList.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.img_icon);
		ImageLoaderUtil.displayImageByUrl(image, getItem(position).getLogoUrl());
		ImageViewUtil.setImageSrcId(view, R.id.img_icon, bean.getDefaultResId());
		TextViewUtil.setText(view, R.id.txt_name, bean.getPaymentTypeName());
		TextViewUtil.setText(view, R.id.txt_description, bean.getPaymentDesc());
		// 设置单选框的状态
		final RadioButton rbCheck = (RadioButton) view.findViewById(R.id.rb_check);

		// The checked state is set in both branches, so exactly the row at index shows as checked
		// and every other row is unchecked.
		if (position == index) {
			rbCheck.setChecked(true);
		} else {
			rbCheck.setChecked(false);
		}
		return view;
	}
}
