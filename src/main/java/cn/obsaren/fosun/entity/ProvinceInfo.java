package cn.obsaren.fosun.entity;

/**
 * A province: its id (CityId), name (CityName) and, for the address form, its province code.
 */
public class ProvinceInfo {

	private String CityId;
	private String CityName;
	private String Province;

	public String getCityId() {
		return CityId;
	}

	public String getCityName() {
		return CityName;
	}

	public String getProvince() {
		return Province;
	}
}
