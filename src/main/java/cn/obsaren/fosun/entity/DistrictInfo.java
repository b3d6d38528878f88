package cn.obsaren.fosun.entity;

/**
 * A district (county) of the city CityId.
 */
public class DistrictInfo {

	private String DistrictID;
	private String DistrictName;
	private String CityId;

	public String getDistrictID() {
		return DistrictID;
	}

	public String getDistrictName() {
		return DistrictName;
	}

	public String getCityId() {
		return CityId;
	}
}
