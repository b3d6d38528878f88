/*
 * Holds province, city and district lists as one region data set. The accessors do no checks, so
 * any list stays null until set.
 */
package cn.obsaren.fosun.entity;

import java.util.List;

public class AddressListData {
	
	private List<ProvinceInfo> Provinces;
	private List<CityInfo> Cities;
	private List<DistrictInfo> Districts;
	public List<ProvinceInfo> getProvinces() {
		return Provinces;
	}
	public void setProvinces(List<ProvinceInfo> provinces) {
		Provinces = provinces;
	}
	public List<CityInfo> getCities() {
		return Cities;
	}
	public void setCities(List<CityInfo> cities) {
		Cities = cities;
	}
	public List<DistrictInfo> getDistricts() {
		return Districts;
	}
	public void setDistricts(List<DistrictInfo> districts) {
		Districts = districts;
	}
	
}
