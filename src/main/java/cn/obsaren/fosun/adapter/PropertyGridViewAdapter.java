/*
 * Shows one property option per grid cell and keeps a single selected position, index, which it
 * highlights and turns into a chosen SKU id and property name. Subclasses are told about clicks
 * through onItemClick. When there is no further property step, toSetSelectSku is called from the
 * constructor with the default choice.
 */
package cn.obsaren.fosun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obsaren.fosun.entity.PropListEntity;
import cn.obsaren.fosun.entity.Sku;
import cn.obsaren.zanduoduo.R;

import java.util.List;

/**
 * 选择属性的gridView适配器
 */
public abstract class PropertyGridViewAdapter extends AdapterBase<PropListEntity> {
	private Context mcomtext;

	private int index = 0; // 当前点击的项的索引

	protected int propStepNumber;// 纯属分割线key
	protected boolean hasNextProp;// 当前key是否有下一个Key
	protected Sku clickSku;// 点击后获取的sku
	protected String skupropName;// 点击后选中的skupropName

	public PropertyGridViewAdapter(Context mcomtext, List<PropListEntity> list, String defaluPropId,
			boolean hasNextProp, int propStepNumber) {
		this.setList(list);
		this.mcomtext = mcomtext;
		this.hasNextProp = hasNextProp;
		clickSku = new Sku();
		this.propStepNumber = propStepNumber;
		// get index
		for (int i = 0; i < list.size(); i++) {
			if (defaluPropId.equals(list.get(i).getProp1DetailId())) {
				index = i;
			}
		}
		// With no further property step the default choice is final, so the SKU id and name are
		// filled now, and the list must then be non-empty. toSetSelectSku runs inside this
		// constructor, before the subclass's own field initializers have run.
		if (!hasNextProp) {
			clickSku.setSkuId(mList.get(index).getSkuId());
			// A null detail name is stored as an empty string.
			skupropName = mList.get(index).getProp1DetailName() == null ? ""
					: mList.get(index).getProp1DetailName();

			toSetSelectSku();
		}
	}

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mcomtext).inflate(R.layout.property_grid_item, null);
		final TextView name = (TextView) view.findViewById(R.id.name);
		final PropListEntity bean = mList.get(position);
		name.setText(bean.getProp1DetailName());
		// The position travels in the tag so the click listener can read back which cell was
		// tapped.
		name.setTag(position);
		
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = (Integer) v.getTag();
				clickSku.setSkuId(mList.get(index).getSkuId());
				skupropName = name.getText().toString();

				onItemClick(mList.get(index));
				// Redraws all cells so the highlight moves from the old index to the clicked one.
				notifyDataSetChanged();
			}
		});

		if (position == index) { // 设置当前点击项的背景
			name.setBackgroundColor(mcomtext.getResources().getColor(R.color.color_orange));
			name.setTextColor(Color.parseColor("#ffffff"));
		} else {
			name.setBackgroundResource(R.drawable.border_bg);
			name.setTextColor(Color.parseColor("#999999"));
		}

		return view;
	}

	/**
	 * 子项的点击事件
	 */
	protected abstract void onItemClick(PropListEntity prop);

	protected abstract void toSetSelectSku();

}
