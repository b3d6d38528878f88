/*
 * Order status filter entries built from a fixed map of five codes to labels: 0, 100, 500, 600 and
 * 900. getStatusList turns the map into beans sorted by code, and getOrderStatusByValue maps a
 * label back to its code. isChecked is per-bean state for selection and starts false.
 */
package cn.obsaren.customer.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class OrderStatusBean {

	public boolean isChecked;
	public int status;
	public String statusValue;

	/**
	 * Builds a new map on each call, so callers may change the result without affecting later
	 * calls.
	 */
	public static HashMap<Integer, String> getStausMap() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(0, "全部");
		map.put(100, "未审核");
		map.put(500, "未发货");
		map.put(600, "已发货");
		map.put(900, "审核不通过");
		return map;
	}

	public static ArrayList<OrderStatusBean> getStatusList() {
		ArrayList<OrderStatusBean> mList = new ArrayList<OrderStatusBean>();
		HashMap<Integer, String> statusMap = getStausMap();
		for(Map.Entry<Integer, String> entry : statusMap.entrySet()){
			OrderStatusBean bean = new OrderStatusBean();
			bean.status = entry.getKey();
			bean.statusValue = entry.getValue();
			mList.add(bean);
		}
		// HashMap iteration order is not defined, so sorting is needed to get 0, 100, 500, 600,
		// 900 in that order.
		Collections.sort(mList, new Comparator<OrderStatusBean>() {
			@Override
			public int compare(OrderStatusBean lhs, OrderStatusBean rhs) {
				return lhs.status>rhs.status?1:lhs.status <rhs.status?-1:0;
			}
		});
		return mList;
	}
	
	/**
	 * value must be non-null. The search is linear over five entries; e.g. 已发货 gives 600, and a
	 * label matching none gives the default 100.
	 */
	public static int getOrderStatusByValue(String value){
		int status = 100;
		HashMap<Integer, String> statusMap = getStausMap();
		for(Map.Entry<Integer, String> entry : statusMap.entrySet()){
			if(value.equals(entry.getValue())){
				status = entry.getKey();
				break;
			}
		}
		return status;
	}
}
