/*
 * Holds one process-wide map from a key to a ShoppingCarOutInfo group. When an item in one group
 * is selected, it clears the selected flag on every other group in the map. getInstance creates
 * the single instance on its first call, and callers fill the map through getHashMap.
 */
package cn.obsaren.fosun.adapter;

import cn.obsaren.fosun.entity.MallItemInfo;
import cn.obsaren.fosun.entity.ShoppingCarOutInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShoppingCarOutHelper {
	
	private static ShoppingCarOutHelper instance;
	/**
	 * Returned directly by getHashMap, so callers add and remove groups on this same map.
	 */
	private Map<String, ShoppingCarOutInfo> hashMap = new HashMap<String, ShoppingCarOutInfo>();

	private ShoppingCarOutHelper() {}
	
	public static ShoppingCarOutHelper getInstance() {
		if(instance == null) {
			instance = new ShoppingCarOutHelper();
		}
		return instance;
	}
	
	public Map<String, ShoppingCarOutInfo> getHashMap() {
		return hashMap;
	}

	public void notifyDataSelect(String key, MallItemInfo mallItemBean) {
		// Only a selected item triggers the reset, and only the other groups' own flags change;
		// their items are left as they are. Example: with keys A and B and a selected item in A, B
		// is set unselected and A is untouched.
		if(mallItemBean.isSelected()) {
			Set<Map.Entry<String, ShoppingCarOutInfo>> entries = hashMap.entrySet();
			for (Map.Entry<String, ShoppingCarOutInfo> entry : entries) {
				String k = entry.getKey();
				ShoppingCarOutInfo v = entry.getValue();
				if(!k.equals(key)) {
					v.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Finds the entry for key and, for each selected item in it, clears the other groups. A key
	 * not in the map, or a group with a null or empty list, changes nothing.
	 */
	public void notifyDataSelect(String key) {
		Set<Map.Entry<String, ShoppingCarOutInfo>> entries = hashMap.entrySet();
		for (Map.Entry<String, ShoppingCarOutInfo> entry : entries) {
			String k = entry.getKey();
			ShoppingCarOutInfo v = entry.getValue();
			if(k.equals(key)) {
				List<MallItemInfo> mList = v.getList();
				if(mList != null && mList.size() > 0) {
					for (MallItemInfo bean : mList) {
						if(bean.isSelected()) {
							notifyDataSelect(k, bean);
						}
					}
				}
			}
		}
	}
}
