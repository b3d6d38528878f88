/*
 * Gson wrapper that reads the storeList array into a list of StoreDetailInfo.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreDetailInfoList {
	/**
	 * The field name differs from the key, so the field can be renamed while the key stays
	 * storeList.
	 */
	@SerializedName(value = "storeList")
	private List<StoreDetailInfo> infoList;

	public List<StoreDetailInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<StoreDetailInfo> infoList) {
		this.infoList = infoList;
	}

	@Override
	public String toString() {
		return "StoreDetailInfoList{" +
				"infoList=" + infoList +
				'}';
	}
}
