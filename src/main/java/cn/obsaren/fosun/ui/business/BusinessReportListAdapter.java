/*
 * Binds a list of BusinessBean items to rows inflated from listview_item_business_report, writing
 * each item's BusinessName into the title text view. A ViewHolder is stored in each row's tag so
 * recycled rows skip the findViewById lookups. The item list is the one given to the constructor,
 * which ArrayAdapter uses for getCount and getItem.
 */
package cn.obsaren.fosun.ui.business;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.zanduoduo.R;

import java.util.List;

public class BusinessReportListAdapter extends ArrayAdapter<BusinessBean>{
	Activity mActivity;
	/**
	 * Overwritten on every getView call, so it only holds the item most recently bound.
	 */
	BusinessBean mBean;
	
	
	public BusinessReportListAdapter(final Activity activity, ListView listView, final List<BusinessBean> lst) {
		// Resource id 0 is never inflated by ArrayAdapter itself, because getView is overridden
		// and inflates its own layout.
		super(activity, 0, lst);
		mActivity = activity;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView == null)
		{
			mViewHolder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_item_business_report, null);
			mViewHolder.mtvName = (TextView)convertView.findViewById(R.id.listview_information_tv_titleName);
			mViewHolder.mtvTime = (TextView)convertView.findViewById(R.id.listview_information_tv_time);
			convertView.setTag(mViewHolder);
		} 
		else {
			//Get the ViewHolder back to get fast UI access in the defined viewHolder
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		//获取列表中当前选项的实体类
		mBean = getItem(position);
		// A null item leaves the name view holding whatever text the recycled row last showed.
		if(mBean != null)
		{
			mViewHolder.mtvName.setText(mBean.BusinessName);
		}
		return convertView;
	}
	
	
	public class ViewHolder {
		public TextView mtvName, mtvTime;
	}

}
