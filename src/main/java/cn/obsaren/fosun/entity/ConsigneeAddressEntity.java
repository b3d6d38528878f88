/*
 * Holds one delivery address: contact name and phone, city id and name, district, province, street
 * address and a default flag. It can be serialized or turned into a key-value map. The nested
 * ConsigneeAddressData wraps a list of these records.
 */
package cn.obsaren.fosun.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ConsigneeAddressEntity implements Serializable{
    
	/**
	 * A fixed id keeps serialized instances readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 9150563808838252729L;
	
	private String vipAddressID;
	private String vipid;
	private String linkMan;
	private String linkTel;
	private String cityID;
	private String districtName;
	private String address;
	/**
	 * Stored as an int rather than a boolean. entity2Map puts it into the map as a boxed Integer.
	 */
	private int isDefault;
	private String province;//省份
	private String cityName;//市
	
	
	public String getVipAddressID() {
		return vipAddressID;
	}
	public void setVipAddressID(String vipAddressID) {
		this.vipAddressID = vipAddressID;
	}
	public String getVipid() {
		return vipid;
	}
	public void setVipid(String vipid) {
		this.vipid = vipid;
	}
	public String getLinkMan() {
		return linkMan;
	}
	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getLinkTel() {
		return linkTel;
	}
	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}
	public int getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	
	@Override
	public String toString() {
		// Lists all ten fields, null ones printed as "null".
		return "ConsigneeAddressEntity [vipAddressID=" + vipAddressID
				+ ", vipid=" + vipid + ", linkMan=" + linkMan + ", linkTel="
				+ linkTel + ", cityID=" + cityID + ", districtName="
				+ districtName + ", address=" + address + ", province="
				+ province + ", cityName=" + cityName + ", isDefault="
				+ isDefault + "]";
	}
	/**
	 * Builds a new map on each call, with keys spelled exactly as the fields. Null fields are
	 * still put, with null values, so every key is always present. Changing the map does not
	 * change this record.
	 */
	public HashMap<String, Object> entity2Map(){
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("vipAddressID", vipAddressID);
		map.put("vipid", vipid);
		map.put("linkMan", linkMan);
		map.put("linkTel", linkTel);
		map.put("cityID", cityID);
		map.put("districtName", districtName);
		map.put("address", address);
		map.put("isDefault", isDefault);
		map.put("province", province);
		map.put("cityName", cityName);
		return map;
	}
	
	
	/**
	 * Wrapper for a list of addresses. itemList stays null until set.
	 */
	public static class ConsigneeAddressData{
		private List<ConsigneeAddressEntity> itemList;

		public List<ConsigneeAddressEntity> getItemList() {
			return itemList;
		}

		public void setItemList(List<ConsigneeAddressEntity> itemList) {
			this.itemList = itemList;
		}
		
		
	}
	
	
}
